/*
 * Paints a cover bitmap that pans and zooms through random transitions from the kenburnsview
 * generator, a vertical color gradient overlay, and a 5dp shadow bar near the bottom edge.
 * setBitmap keeps a copy scaled to twice the view size, matching targetBounds, and draw advances
 * the current transition by wall-clock time on every frame via updateTransform. start, stop and
 * run drive a frame loop at about 30 fps that reposts only while both running and animationEnabled
 * are true. setBarBounds supplies the bar height that fixes where the overlay gradient fades out.
 */
package com.melnotec.UI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.util.LiquidApplication;
import app.util.MediaRepository;

public class SpinningCoverDrawable extends Drawable implements Animatable, Runnable {
    // Parameters
    private final int baseColor;
    private int width, height;

    private final float scale;

    // Paints
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    ///Control variables

    private boolean running = false,
            animationEnabled = false;

    //Transforms
    private final Matrix transform = new Matrix();
    private final RectF viewBounds = new RectF(),
            targetBounds;
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private final com.flaviofaria.kenburnsview.TransitionGenerator frameProvider = new com.flaviofaria.kenburnsview.RandomTransitionGenerator(5000L, interpolator);
    private com.flaviofaria.kenburnsview.Transition currentFrame;
    private long elapsedTime,
            lastFrameTime;
    private int barCenterX = 0;
    private float barHeight;

    private Bitmap sourceBitmap, cachedBitmap, scaledBitmap;

    public SpinningCoverDrawable(int color, int width, int height) {
        this.baseColor = color;
        this.width = width;
        this.height = height;
        scale = LiquidApplication.density;
        // Shades from fully transparent to black at alpha 85 over the first 5dp; CLAMP holds the
        // end colors beyond that range.
        final Shader linearGradient = new LinearGradient(0, 0, 0, 5f * scale, (0 << 24), (85 << 24), Shader.TileMode.CLAMP);
        barPaint.setDither(true);
        barPaint.setAntiAlias(true);
        barPaint.setShader(linearGradient);

        overlayPaint.setDither(true);
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        overlayPaint.setAntiAlias(true);
        ///////

        this.width = width;
        this.height = height;
        // barCenterX still holds its initial 0 here, so the overlay receives its shader from
        // setBarBounds.
        if (barCenterX > 0)
            overlayPaint.setShader(createGradient(color));

        Paint transformFilter = new Paint(Paint.ANTI_ALIAS_FLAG);
        transformFilter.setAntiAlias(true);
        transformFilter.setDither(true);
        targetBounds = new RectF();
        // The target area is twice the view in each dimension, the same size setBitmap scales the
        // bitmap to.
        viewBounds.set(0, 0, this.width, this.height);
        targetBounds.set(0, 0, this.width << 1, this.height << 1);

        // resetFrame reads both rects, so it can only run after they are set.
        resetFrame();
    }

    /**
     * Adds the wall-clock time since the last frame. When elapsedTime reaches currentFrame.getDuration(), a
     * new frame starts from 0.
     */
    private void updateTransform() {
        // Time passes only between draws; start and resetFrame reset lastFrameTime, so a pause
        // does not make the pan jump forward.
        long deltaTime = System.currentTimeMillis() - lastFrameTime;
        elapsedTime += deltaTime;

        final RectF current = currentFrame.getInterpolatedRect(elapsedTime);
        // Multiplies two fit ratios: with a 100x200 view, a 200x400 target and a 100x200 current
        // rect, min(2,2)*min(1,1) gives 2.
        final float scale = Math.min(targetBounds.width() / current.width(), targetBounds.height() / current.height())
                * Math.min(viewBounds.width() / current.width(), viewBounds.height() / current.height());

        // The transform first centers the doubled bitmap on the origin, then scales it, then moves
        // it by these offsets; with a target center (100,200), current left 50, top 100 and scale
        // 2, dx is 100 and dy is 200.
        final float dx = (targetBounds.centerX() - current.left) * scale, dy = (targetBounds.centerY() - current.top) * scale;
        transform.reset();
        transform.postTranslate(-targetBounds.width() / 2f, -targetBounds.height() / 2f);
        transform.postScale(scale, scale);
        transform.postTranslate(dx, dy);

        // When the transition's duration has elapsed, a fresh random transition begins from
        // elapsed time 0.
        if (elapsedTime >= currentFrame.getDuration()) {
            resetFrame();
        }

        lastFrameTime = System.currentTimeMillis();
    }

    private LinearGradient createGradient(int color) {
        // The gradient runs from full color at the top to alpha 153 halfway to fully transparent
        // at height - barHeight/2; with height 800 and barHeight 40 it ends at 780.
        return new LinearGradient(0, 0, 0, height - barHeight / 2f,
                new int[]{color, androidx.core.graphics.ColorUtils.setAlphaComponent(color, 153), androidx.core.graphics.ColorUtils.setAlphaComponent(color, 0)},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
    }

    private void resetFrame() {
        // Generate a new frame
        currentFrame = frameProvider.generateNextTransition(targetBounds, viewBounds);
        elapsedTime = 0;
        lastFrameTime = System.currentTimeMillis();
    }

    public void setBarBounds(Rect bounds) {
        // Empty bounds are ignored, so barHeight and the overlay shader keep their previous
        // values.
        if (bounds.width() > 0 && bounds.height() > 0) {
            this.barCenterX = bounds.centerX();
            this.barHeight = bounds.height();
            overlayPaint.setShader(createGradient(baseColor));
            invalidateSelf();
        }
    }

    ///Bitmap manipulation

    public void recycleBitmaps() {
        // Each bitmap is recycled in its own try block, so a failure on the first does not skip
        // the second; the references are cleared either way.
        try {
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The cover and overlay are drawn only while a live scaled bitmap exists; the bottom bar
        // is drawn in every case.
        if (this.scaledBitmap != null && !scaledBitmap.isRecycled()) {
            canvas.save();

            updateTransform();

            canvas.drawBitmap(this.scaledBitmap, transform, null);
            canvas.restore();
            // drawPaint fills the whole canvas, so this shift only moves where the gradient
            // starts: 30dp plus half of height minus width, e.g. 60 + 100 = 160 px at density 2
            // with an 800x600 size; the reverse translate restores the origin for the bar.
            canvas.translate(0, (int) (LiquidApplication.density * 30f) + ((this.height - this.width) >> 1));
            canvas.drawPaint(overlayPaint);
            canvas.translate(0, -(int) (LiquidApplication.density * 30f) - ((this.height - this.width) >> 1));
        }
        // Places the 5dp bar above themeManager's bottom inset and bottom padding.
        canvas.save();
        canvas.translate(0, this.height - MediaRepository.getInstance().themeManager.extraHeight - 5 * scale - MediaRepository.getInstance().themeManager.getContentOffset());
        canvas.drawRect(0, 0, this.width, 5f * scale, barPaint);
        canvas.restore();
    }

    public void setAnimationEnabled(boolean e) {
        if (animationEnabled == e) //if the state was not changed, exit.
            return;
        //change the state
        if (running)
            stop(); //first, stop if it is running.
        // The flag changes only after stop(), because stop unschedules only while animationEnabled
        // is true; changing it first could leave a posted frame behind. Nothing restarts here.
        this.animationEnabled = e;
    }

    public void setBitmap(Bitmap b) {
        stop(); //stop the drawable to not let it redraw while the bitmap is applied
        // Scaled to twice the width and height to fill targetBounds; false turns off bilinear
        // filtering.
        scaledBitmap = Bitmap.createScaledBitmap(b, width << 1, height << 1, false);
        //Dispose of the old bitmaps
        recycleBitmaps();

        //then, set the bitmap.
        sourceBitmap = b;
        // cachedBitmap is the same object as scaledBitmap, so the next setBitmap or recycleBitmaps
        // recycles the bitmap now being drawn; the new copy is created before that recycle
        // happens.
        cachedBitmap = scaledBitmap;
    }

    public void setPlaying(boolean playing) {
        // Only a change of state calls start or stop; repeating the same value does nothing.
        boolean prev = running;
        if (!prev && playing) { //Was not running, now it is
            //Start
            start();
        } else if (prev && !playing) { //Was running, now it is not
            //Stop
            stop();
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {

        // 1000/30 is integer division, giving a 33 ms frame interval.
        if (isRunning() && animationEnabled) {
            scheduleSelf(this, SystemClock.uptimeMillis() + (1000 / 30)); //if running and the animation is enabled, schedule the next frame.
        }
        invalidateSelf();
    }

    @Override
    public void start() {
        //set the start time
        lastFrameTime = System.currentTimeMillis();
        // running is set even when animation is off; the invalidate below then draws a single
        // static frame.
        running = true;

        if (animationEnabled) {
            scheduleSelf(this, 0);//start with delay 0.
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false; //set the flag.
        // Frames are posted only while animation is enabled, so there is nothing to cancel
        // otherwise.
        if (animationEnabled) { //cancel all scheduled actions
            unscheduleSelf(this);
        }
    }
}
