/*
 * Holds the scene list together with the frame timing and beat state that the scenes and the Lua
 * script read. Each Update call records whether the renderer's beat detector saw a kick, snare or
 * hat and passes those flags to the LED output. It then advances the tween manager by the time
 * since the previous call and ends a running transition once it has lasted the renderer's
 * transitionTime. Textures are loaded from files or bitmaps and handed to Lua. Album covers are
 * fetched in the background; a result is set as dynamic bitmap 2 and also applied to the cover
 * fragment when one exists.
 */
package com.melnotec.GL;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;

import com.melnotec.GL.Scenes.BaseScene;
import com.melnotec.GL.Scenes.Scene1;
import com.melnotec.GL.Scenes.Scene10;
import com.melnotec.GL.Scenes.Scene11;
import com.melnotec.GL.Scenes.Scene2;
import com.melnotec.GL.Scenes.Scene3;
import com.melnotec.GL.Scenes.Scene4;
import com.melnotec.GL.Scenes.Scene7;
import com.melnotec.GL.Scenes.Scene8;
import com.melnotec.GL.Scenes.TextScene;
import com.melnotec.GL.utils.TextureHelper;
import com.melnotec.utils.LuaRunner;

import app.artwork.AlbumArtTask;
import app.artwork.ArtResult;
import app.artwork.FetchResultListener;

import aurelienribon.tweenengine.TweenManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

public class ScenesManager implements FetchResultListener {


    private final LuaRunner LuaMainScript;
    private final GLRenderer mRenderer;
    private final Context mContext;
    private int[] DynamicTexture=null;
    public TweenManager manager;
    /**
     * -1 means timing has not started; the next Update then takes the current time as its base
     * instead of advancing tweens, and StartTransition resets it the same way.
     */
    public long lastMillis = -1;
    /**
     * Milliseconds between the last two timed Update calls.
     */
    public long TweenStep = 0;
    private final List<BaseScene> scenes;

    private boolean startTransition=false;
    private long transitionStartTimeMillis=-1;
    public long transitionTimeMillis=-1;

    /**
     * Update-style ticks counted by DynamicChangeBeatSensitivity; reset every 50 calls together
     * with KickCounter.
     */
    private int UpdateCounter=0;
    private int KickCounter=0;
    private int isHat;
    private int isSnare;
    private int iKick;
    public float mDensity;
    public long elapsedMillis;
    private final DisplayMetrics metrics;
    private AsyncTask<Void, Void, ArtResult> CoverLocalDownloader;


    public ScenesManager(Context context,LuaRunner L,GLRenderer Renderer) {
        mContext=context;
        LuaMainScript=L;
        mRenderer=Renderer;
        mDensity=LiquidApplication.density;
        metrics = Resources.getSystem().getDisplayMetrics();
        manager=new TweenManager();
        scenes=new ArrayList<>();
        scenes.add(new TextScene(context,L,mRenderer,this));
        scenes.add(new Scene1(context, L, mRenderer, this));
        scenes.add(new Scene2(context,L,mRenderer,this));
        scenes.add(new Scene3(context,L,mRenderer,this));
        scenes.add(new Scene4(context,L,mRenderer,this));
        scenes.add(new Scene7(context,L,mRenderer,this));
        scenes.add(new Scene8(context,L,mRenderer,this));
        scenes.add(new Scene10(context,L,mRenderer,this));
        // Scene11 is added only when glesVersion is 3 or more, so the list holds 8 or 9 scenes.
        if (MediaRepository.glesVersion >= 3) {
            scenes.add(new Scene11(context, L, mRenderer, this));
        }

    }


    /**
     * Releases each scene, empties the list, and kills and drops the tween manager, so manager is
     * null afterwards.
     */
    public void CleanAllScenes()
    {
        for (BaseScene scene : scenes)
            scene.ReleaseScene();
        scenes.clear();

        manager.killAll();
        manager = null;
    }

    public void DynamicChangeBeatSensitivity() {

        GLRenderer renderer=mRenderer;

        if (renderer == null)
            return;
        int BPM;

        try {
            // Adds the kick flag from the latest Update, so this is meant to follow Update. After
            // 50 calls the kick share is scaled by 600: 5 kicks in 50 calls gives 5 / 50 * 600 =
            // 60. The result is clamped to 10..500 and set as the detector sensitivity.
            UpdateCounter++;
            KickCounter+=iKick;

            if (UpdateCounter >= 50) {

                BPM = (int) ((float) this.KickCounter / this.UpdateCounter * 600.0f);
                if(BPM<10)BPM=10;
                if(BPM>500)BPM=500;

                renderer.beat.setSensitivity(BPM);
                KickCounter = 0;
                UpdateCounter=0;
            }
        } catch (Exception ignored) {
        }
    }

    @Keep
    public void GetFuncs() {
        Method[] allMethods = this.getClass().getDeclaredMethods();
        LuaMainScript.callObjectsVoid("print","-------------------------------------------------------------------");
        for (Method m : allMethods) {
            LuaMainScript.callObjectsVoid("print",m.toString());
        }
        LuaMainScript.callObjectsVoid("print","-------------------------------------------------------------------");
    }

    /**
     * Deletes the previous dynamic texture first, so at most one is held at a time. Lua receives
     * the caller's textureId along with the new GL texture name. The bitmap is then recycled
     * unless it is the theme's cover bitmap, so callers must not use it after this call.
     */
    void LoadTextureFromBitmapId(int textureId, Bitmap BitmapId) {
        if(DynamicTexture!=null) {
            GLES20.glDeleteTextures(1, DynamicTexture, 0);
        }
        DynamicTexture = TextureHelper.loadTextureByBitmap(BitmapId);
        if (DynamicTexture != null) {
            LuaMainScript.callObjectsVoid("SetTextureWithId", textureId,DynamicTexture[0]);
        }
        if(BitmapId!= MediaRepository.getInstance().themeManager.coverBitmap)
            BitmapId.recycle();
    }


    public void PreDrawInitScenes() {
        LuaMainScript.callObjectsVoid("PreDrawInitScenes",null);
    }



    /**
     * Calls while a transition is already running are ignored, so its start time does not move.
     * Resetting lastMillis makes the next Update restart tween timing from zero.
     */
    public void StartTransition() {
        if (!startTransition) {
            startTransition = true;
            transitionStartTimeMillis = SystemClock.uptimeMillis();
            transitionTimeMillis = 0;
            lastMillis = -1;

        }
    }





    public void Update()  {
        if(mRenderer==null) return;
        try {

            // Flags are cleared on each call, so a beat counts only for the frame in which the
            // detector reports it.
            isSnare = isHat = iKick = 0;

            if (mRenderer.beat.isKick())
                iKick = 1;

            if (mRenderer.beat.isSnare())
                isSnare = 1;

            if (mRenderer.beat.isHat())
                isHat = 1;

            //Send info to LEDs
            mRenderer.ProcessLEDs(iKick,isSnare,isHat);

            // The first call after a reset only records the base time. Later calls advance tweens
            // by the real gap: calls at 1000 and 1016 ms step 16 ms and add 16 to elapsedMillis.
            if (lastMillis > 0) {
                final long currentMillis = SystemClock.uptimeMillis();
                final long elapsedMillis = currentMillis - this.lastMillis;
                this.TweenStep = elapsedMillis;
                this.lastMillis = currentMillis;
                this.elapsedMillis += elapsedMillis;
                manager.update(elapsedMillis);
            } else {
                this.lastMillis = SystemClock.uptimeMillis();
                this.elapsedMillis = 0;
            }
            if (startTransition) {
                transitionTimeMillis = SystemClock.uptimeMillis() - transitionStartTimeMillis;
                // transitionTime is in seconds: with 2 the transition ends once more than 2000 ms
                // have passed, and Lua is notified through StopTransition.
                if (transitionTimeMillis > (mRenderer.transitionTime * 1000L)) {
                    startTransition = false;
                    LuaMainScript.callObjectsVoid("StopTransition",null);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }



    public int getHat() {
        return isHat;
    }


    public int getKick() {
        return iKick;
    }


    public int getSnare() {
        return isSnare;
    }


    void PrepareScenes(final List<String> texturesForActiveScenes) {
        LoadTextures(texturesForActiveScenes);
    }

    private void LoadTextures(List<String> list) {

        try {
            // Each file's texture is passed to Lua's SetTextures in list order; a RuntimeException
            // stops the loop, and textures loaded before it stay loaded.
            for (int i = 0; i < list.size(); i++) {
                LuaMainScript.callObjectsVoid("SetTextures",TextureHelper.loadTextureByFileName(mContext, list.get(i)));
            }

        } catch (RuntimeException ignored) {

        }


    }

    @Keep
    public void loadNewTexture(Long albumId) {
        // Only the newest request is kept: any pending fetch is cancelled first. The screen size
        // is passed as the target size, and colour change defaults to on when the context is not a
        // MainActivity.
        if (CoverLocalDownloader != null) {
            CoverLocalDownloader.cancel(true);
        }
        boolean activateChangeColors=true;
        if (mContext instanceof MainActivity) {
            activateChangeColors=((MainActivity)mContext).isUseColorBackground();
        }
        int h=metrics.heightPixels;
        int w=metrics.widthPixels;
        CoverLocalDownloader = new AlbumArtTask(mContext.getApplicationContext(), albumId,w,h, this,activateChangeColors)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void processFinish(ArtResult output) {
        // The bitmap goes to dynamic slot 2; the cover fragment is updated only when the context
        // is a MainActivity and that fragment exists.
        if (output.bitmap != null){
            mRenderer.setDynamicBitmap(2, output.bitmap);
            if( mContext instanceof MainActivity) {
               if(((MainActivity)mContext).playbackFragment.getCoverFragment()!=null)
                   ((MainActivity) mContext).playbackFragment.getCoverFragment().applyCoverResult(output, true);



            }
        }
    }

    @Override
    public void processUrlFinish(ArtResult output) {
        // Unlike processFinish, this path also accepts a null output.
        if (output != null && output.bitmap != null) {
            mRenderer.setDynamicBitmap(2, output.bitmap);
            if( mContext instanceof MainActivity){
            if(((MainActivity)mContext).playbackFragment.getCoverFragment()!=null)
            ((MainActivity)mContext).playbackFragment.getCoverFragment().applyCoverResult(output, true);
            }
        }
    }



}
