/*
 * Runs a background loop that paces redraw requests for a LiquidGLSurfaceView. Each pass sleeps
 * out the rest of a frame budget derived from FPS_LIMITER, then asks the view to render if drawing
 * is enabled. The loop repeats until end() clears the run flag, and drawing stays off until
 * enableDraw() is called.
 */
package com.melnotec.GL;

public class GLThreadRendererManager extends Thread
{
    private boolean mProcessRun;
    private boolean mProcessDraw;
    private final LiquidGLSurfaceView mGLSurfaceView;
    /**
     * Target passes per second; 1000 / FPS_LIMITER is integer division, so 40 gives a 25 ms budget
     * and 30 gives 33 ms.
     */
    private long FPS_LIMITER = 40L;


    GLThreadRendererManager(LiquidGLSurfaceView view)
    {
        super();
        mGLSurfaceView = view;

        mProcessRun=true;
    }

    public void disableDraw() {
        this.mProcessDraw = false;
    }

    public void enableDraw() {
        this.mProcessDraw = true;
    }

    public void end() {
        mProcessRun=false;
    }

    void processRun() {
        mProcessRun=true;
    }

    @Override
    public void run() {
        long lastTime = System.currentTimeMillis();
        while (mProcessRun) {
            long Time = System.currentTimeMillis();
            // Sleeps only for what is left of the budget: at 40 per second with 10 ms already gone
            // it sleeps 15 ms, and an interrupt just cuts the sleep short.
            if (Time - lastTime < (1000 / FPS_LIMITER)) {
                try {
                    Thread.sleep((1000 / FPS_LIMITER) - (Time - lastTime));
                } catch (InterruptedException ignored) {

                }
            }
            if (mProcessDraw) {
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.requestRender();
                }
            }

            lastTime = System.currentTimeMillis();
        }

    }


    void setFPSLimiter(long _FPSLimiter) {
        this.FPS_LIMITER = _FPSLimiter;
    }
}
