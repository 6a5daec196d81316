/*
 * Cast remote-display service that shows a GL presentation on the cast display. The presentation
 * inflates a surface view, starts a Lua script runner, builds a GLRenderer around it and starts
 * the view's render thread. The public renderer setters forward values and skip the call while the
 * renderer is null. Dismissal stops drawing, releases the visualizer and scenes, closes the script
 * and destroys the renderer.
 */
package com.melnotec.cast;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.cast.CastPresentation;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.LiquidGLSurfaceView;
import com.melnotec.GL.utils.MultiSampleConfigChooser;
import com.melnotec.R;
import com.melnotec.utils.LuaRunner;

import java.util.List;

import app.util.MediaRepository;

public class PresentationService extends CastRemoteDisplayLocalService {

    private GLRenderer mGLRenderer;
    private CastPresentation mPresentation;
    private Context mContext;
    private LiquidGLSurfaceView castScreenSurfaceView;
    private LuaRunner LuaMainScript;
    private boolean mEnableAA = false;

    /**
     * Teardown order matters: the render thread stops first, then the visualizer and scenes are
     * released while mGLRenderer is still set, because closeScript clears that field; the local
     * copy keeps the renderer so it can still be destroyed afterwards.
     */
    private void CleanUp(){
        // An exception here, such as a null surface view, is printed and teardown continues.
        try {
            castScreenSurfaceView.mThreadManager.disableDraw();
            castScreenSurfaceView.mThreadManager.end();
        } catch (Exception e){
            e.printStackTrace();
        }
        StopVis();
        releaseHeap();
        GLRenderer renderer = mGLRenderer;
        closeScript();
        mPresentation = null;
        if (renderer != null) {
            renderer.sceneManager = null;
            renderer.destroyRenderer();
        }
        mContext = null;
    }

    private void createPresentation(Display display) {
        // Any previous presentation is dismissed before a new one replaces it.
        dismissPresentation();
        mPresentation = new GLPresentation(this, display);
        try {
            mPresentation.show();
        } catch (WindowManager.InvalidDisplayException ex) {
            dismissPresentation();
        }
    }

    private void dismissPresentation() {
        if (mPresentation != null) {
            mPresentation.dismiss();
        }
    }

    public void RequireScript(String file){
        // Runs a script asset through the runner, so Init must already have created LuaMainScript.
        LuaMainScript.evaluateAsset(mContext, file);
    }

    public void SetTransitionTime(int ms){
        if (mGLRenderer != null) {
            mGLRenderer.setNewSceneTime(ms);
        }
    }

    public void StopVis(){
        if (mGLRenderer != null && mGLRenderer.mVisualizer != null){
            try {
                // FFT pulling is turned off before the visualizer is disabled, unhooked and
                // released; a failure is printed and the field is still cleared.
                mGLRenderer.disableFFTPulling();
                mGLRenderer.mVisualizer.setEnabled(false);
                mGLRenderer.mVisualizer.setDataCaptureListener(null, 0, false, false);
                mGLRenderer.mVisualizer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mGLRenderer.mVisualizer = null;
        }
    }

    public void closeScript(){
        if (LuaMainScript != null){
            // Closing the script also drops the renderer reference, so the renderer setters become
            // no-ops afterwards; LuaMainScript itself stays set until stopScriptThread.
            LuaMainScript.close();
            mGLRenderer = null;
        }
    }

    public void dynamicUpdateTextures(boolean x){
        if (mGLRenderer != null)
            mGLRenderer.dynamicTexture = x;
    }

    public void enableAntialias(boolean enable){
        mEnableAA = enable;
    }

    public GLRenderer getGLRenderer(){
        return mGLRenderer;
    }

    public LuaRunner getScript(){
        return LuaMainScript;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public void onCreatePresentation(Display display) {
        createPresentation(display);
    }

    @Override
    public void onDismissPresentation() {
        dismissPresentation();
        CleanUp();
    }

    public void releaseHeap(){
        if (mGLRenderer != null)
            mGLRenderer.sceneManager.CleanAllScenes();
    }

    public void setNewSceneTime(int seconds){
        if (mGLRenderer != null)
            mGLRenderer.setNewSceneTime(seconds);
    }

    public void showFPS(boolean show){
        if (mGLRenderer != null)
            mGLRenderer.enableFPS(show);
    }

    public void stopScriptThread(){
        if (LuaMainScript != null) {
            // Stops the runner's bridge and drops the reference; unlike closeScript, it leaves
            // mGLRenderer set.
            LuaMainScript.stopBridge();
            LuaMainScript = null;
        }
    }

    public void updateBeatSensitivity(int sensitivity){
        if (mGLRenderer != null)
            mGLRenderer.SetSensitivity(sensitivity);
    }

    public void updateGLTexture(String path){
        if (mGLRenderer != null)
            mGLRenderer.updateGLTexture(path);
    }

    public void updateSceneIndex(int index){
        if (mGLRenderer != null)
            mGLRenderer.updateSceneIndex(index);
    }

    public void updateSceneScriptManager(List<Integer> sceneIdentifiers){
        if (mGLRenderer != null)
            mGLRenderer.updateSceneScriptManager(sceneIdentifiers);
    }

    /**
     * Presentation on the cast display; as an inner class it writes the service's LuaMainScript,
     * mGLRenderer and castScreenSurfaceView fields.
     */
    private class GLPresentation extends CastPresentation {
        public GLPresentation(Context context, Display display) {
            super(context, display);
        }

        /**
         * Order matters here. The init script loads the required scripts and Java functions are
         * registered before MainScript.lua runs and its create is called with this presentation.
         * The renderer is built afterwards with the runner and tied to the surface view's thread
         * manager, and the bridge starts last.
         */
        public void Init(){
            LuaMainScript = new LuaRunner(mContext,"luascript/InitScripts.lua");
            LuaMainScript.callObjectsVoid("RequireScripts",mContext);
            LuaMainScript.registerJavaFunctions();
            LuaMainScript.evaluateAsset(mContext,"luascript/MainScript.lua");
            LuaMainScript.callObjectsVoid("create",this);
            mGLRenderer = new GLRenderer(mContext,LuaMainScript);
            LiquidGLSurfaceView sv = (LiquidGLSurfaceView) findViewById(R.id.surface_view);
            mGLRenderer.SetThreadRenderer(sv.mThreadManager);
            LuaMainScript.startBridge();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cast_view);
            castScreenSurfaceView = (LiquidGLSurfaceView) findViewById(R.id.surface_view);
            castScreenSurfaceView.setEGLContextClientVersion(MediaRepository.glesVersion);
            // The anti-alias flag is read only here, so enableAntialias must be called before the
            // presentation is created to take effect.
            if (mEnableAA){
                castScreenSurfaceView.setEGLConfigChooser(new MultiSampleConfigChooser());
            }
            // InitThread runs before Init, which hands sv.mThreadManager to the renderer.
            castScreenSurfaceView.InitThread();
            Init();
            castScreenSurfaceView.setRenderer(mGLRenderer);
            // render only when requested
            castScreenSurfaceView.setRenderMode(0);
            castScreenSurfaceView.changeFPSValue(60,true);
            castScreenSurfaceView.mThreadManager.enableDraw();
            castScreenSurfaceView.mThreadManager.start();
            mGLRenderer.CallRunnable();
        }

        public void sendSocketMessage(String text) {
            try {
                // Messages go to the script's dispatch; exceptions, including a null runner after
                // stopScriptThread, are printed and dropped.
                LuaMainScript.dispatch(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
