/*
 * A GLSurfaceView that draws only on request and relies on a GLThreadRendererManager thread to
 * issue those requests at a set rate. onResume builds a new pacing thread, hands it to the
 * renderer, installs the touch handlers and starts the thread; onPause removes the handlers and
 * stops that thread, so each resume gets a fresh one. Left and right swipes are queued onto the GL
 * thread and passed to the Lua script as scene changes. While the host activity is not in full
 * screen, drawing is clipped to a circle rebuilt in onMeasure or onNewMeasuring.
 */
package com.melnotec.GL;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;

import com.melnotec.Fragments.GLFragment;
import com.melnotec.utils.LuaRunner;
import com.melnotec.utils.SwipeTouchListener;

import de.hdodenhof.circleimageview.CircleImageViewTransparent;

import java.lang.reflect.Method;

import app.util.MainActivity;
import app.util.MediaRepository;

public class LiquidGLSurfaceView extends GLSurfaceView implements CircleImageViewTransparent.NewMeasuringListener {

    private final Context context;
    public GLRenderer mRenderer;
    /**
     * Set in the constructor when the context is a MainActivity, then replaced by addListeners and
     * cleared by removeListener.
     */
    private glFullScreenListener StateListener;
    public GLThreadRendererManager mThreadManager;
    private LuaRunner LuaMainScript=null;
    private GLFragment parentFragment;
    /**
     * Circle inscribed in the current view size; rebuilt on every measure and applied in
     * dispatchDraw.
     */
    private final Path clipPath = new Path();

    public LiquidGLSurfaceView(Context context) {
        this(context, null);
    }

    public LiquidGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // The cast requires MainActivity to implement glFullScreenListener; any other context
        // leaves the listener null.
        if(context instanceof MainActivity) {
            StateListener  = (glFullScreenListener) context;
        }
        setZOrderOnTop(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addListeners() {
        // This cast means addListeners, and so onResume, needs a MainActivity context.
        setGlFullScreenListener((MainActivity) context);
        setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeRight() {
                if (mRenderer == null) return;
                // queueEvent runs the Lua call on the GL rendering thread; the swipe is ignored
                // until a renderer has been set.
                queueEvent(new Runnable() {
                    public void run() {
                        synchronized(this) {
                            LuaMainScript.callObjectsVoid("getNextScene",null);
                        }
                    }});
            }
            @Override
            public void onSwipeLeft() {
                if (mRenderer == null) return;
                queueEvent(new Runnable() {
                    public void run() {
                        synchronized(this) {
                            LuaMainScript.callObjectsVoid("getPrevScene",null);
                        }
                    }});

            }
            @Override
            public void onSwipeTop() {
                ((MainActivity)context).hideSlidePanel();
            }
            @Override
            public void onSwipeBottom() {
                ((MainActivity)context).collapseSlidePanel();
            }
            @Override
            public void onDownB() {
                // The fragment is optional; touches before SetParent do nothing here.
                if(LiquidGLSurfaceView.this.parentFragment!=null)
                    LiquidGLSurfaceView.this.parentFragment.manageButtons();

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void removeListener() {
        this.setOnTouchListener(null);
        setGlFullScreenListener(null);
    }

    private void setGlFullScreenListener(glFullScreenListener listener) {
        StateListener = listener;
    }

    /**
     * Prints each method declared by this class between two separator lines through Lua's print;
     * SetLua must have been called first.
     */
    public void GetFuncs() {
        Method[] allMethods = this.getClass().getDeclaredMethods();
        LuaMainScript.callObjectsVoid("print","-------------------------------------------------------------------");
        for (Method m : allMethods) {
            LuaMainScript.callObjectsVoid("print",m.toString());
        }
        LuaMainScript.callObjectsVoid("print","-------------------------------------------------------------------");
    }

    /**
     * A Thread can be started only once, so each resume needs a new manager.
     */
    public void InitThread() {
        mThreadManager = new GLThreadRendererManager(this);
    }


    public void SetLua(LuaRunner L) {
        LuaMainScript = L;

    }

    public void SetParent(GLFragment Fragment) {
        parentFragment = Fragment;
    }

    /**
     * Set fps value
     */
    public void changeFPSValue(final int fpsValue, final boolean drawEnabled) {
        if (mRenderer == null) return;
        // This runs on the GL thread, so the priority change applies to that thread rather than
        // the caller: background priority while drawing, lowest while drawing is off.
        queueEvent(() -> {
            mThreadManager.setFPSLimiter(fpsValue);
            if (drawEnabled) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                mThreadManager.enableDraw();
            } else {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                mThreadManager.disableDraw();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping is skipped in full screen so the whole surface shows.
        if (context instanceof MainActivity && !((MainActivity) context).isFullScreenActive())
            canvas.clipPath(clipPath);

        super.dispatchDraw(canvas);
    }

    public glFullScreenListener getGLListener() {

        return StateListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is taken straight from the specs whatever their mode. For 400 by 300, the
        // shifts give a centre at (200, 150) and a radius of min(200, 150) = 150.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);
        clipPath.reset();
        clipPath.addCircle(w  >> 1, h  >> 1, Math.min(w  >> 1, h  >> 1), Path.Direction.CW);
    }

    @Override
    public void onNewMeasuring(int w, int h) {

        // Same as onMeasure, but with a size reported by the CircleImageViewTransparent callback.
        setMeasuredDimension(w, h);
        clipPath.reset();
        clipPath.addCircle(w  >> 1, h  >> 1, Math.min(w  >> 1, h  >> 1), Path.Direction.CW);
    }

    @Override
    public void onPause() {
        // Handlers are removed first so no new swipes queue work. Drawing is then disabled and the
        // loop told to stop, and the interrupt wakes it from its sleep so it need not wait out the
        // frame budget.
        removeListener();
        mThreadManager.disableDraw();
        mThreadManager.end();
        mThreadManager.interrupt();
        super.onPause();
    }

    @Override
    public void onResume() {

    super.onResume();

        // Recover old settings
        int fpsValue = MediaRepository.getInstance().getOptionInt(context, "fpsValue");

        InitThread();

        // mRenderer must already be set through setRenderer before the first resume.
        mRenderer.SetThreadRenderer(mThreadManager);

        addListeners();

        mThreadManager.setFPSLimiter(fpsValue);
        mThreadManager.enableDraw();
        try {

            // If start throws, the run flag is set again, the error is printed and resume carries
            // on.
            mThreadManager.start();
        } catch (Exception e) {
            mThreadManager.processRun();
            e.printStackTrace();
        }
        mRenderer.CallRunnable();

    }

    public void setRenderer(GLRenderer r) {
        super.setRenderer(r);
        // Frames are drawn only when requestRender is called, which the pacing thread does.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        mRenderer = r;
    }

    public interface glFullScreenListener {
        void onGlBtnFullScreen(boolean State);
    }

}
