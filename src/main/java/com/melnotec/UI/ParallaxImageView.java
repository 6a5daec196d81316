/*
 * Image view that paints a center-cropped copy of its main bitmap shifted by half of an externally
 * supplied translation, reveals a replacement through a growing circle, and shades the bottom edge
 * with a short gradient. setMainBitmap stores a bitmap whose thumbnail is built once the view is
 * measured. setNewImage starts an animator that drives setAnimationlayerProgress by property name,
 * rebuilding the circular clip each frame. When it ends the incoming thumbnail replaces the
 * current one, the old bitmap is recycled and the listener is told.
 */
package com.melnotec.UI;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import app.util.LiquidApplication;

public class ParallaxImageView extends AppCompatImageView {
    private Paint bitmapPaint;
    private BitmapDrawable currentDrawable = null;
    private BitmapDrawable incomingDrawable = null;
    private Path clipPath;
    /**
     * Set on first draw; image-change notifications from setMainBitmap wait for it.
     */
    private boolean drawn;
    private float unit;
    private Paint gradientPaint;
    private float revealRadius;
    private ValueAnimator revealAnimator;
    private Bitmap mainBitmap;
    private Bitmap newBitmap = null;
    /**
     * Parallax offset; the bitmaps are drawn shifted up by half of it.
     */
    private int translation;
    private ImageChangeListener listener;
    private Bitmap pendingBitmap;
    private Context context;
    private int revealCenterX, revealCenterY;

    public ParallaxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gradientPaint = new Paint();
        bitmapPaint = new Paint();
        init(context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawn = true;
        // Shifts the bitmaps up by half the translation, e.g. 40 moves them up 20 pixels; the
        // translate back below leaves the gradient unshifted.
        canvas.translate(0.0F, -translation >> 1);
        if (currentDrawable != null)
            canvas.drawBitmap(currentDrawable.getBitmap(), 0.0F, 0.0F, bitmapPaint);
        if (incomingDrawable != null) {
            canvas.save();
            // The incoming image shows only inside the current reveal circle, on top of the
            // current one.
            canvas.clipPath(clipPath);
            canvas.drawBitmap(incomingDrawable.getBitmap(), 0.0F, 0.0F, bitmapPaint);
            canvas.restore();
        }
        canvas.translate(0, translation >> 1);
        // Rotating 180 degrees around the centre puts the 5-unit strip at the bottom edge, flipped
        // so the start color lies on the edge and fades to transparent upward.
        canvas.rotate(180.0F, getWidth() >> 1, getHeight() >> 1);
        canvas.drawRect(0.0F, 0.0F, getWidth(), 5 * unit, gradientPaint);
        canvas.rotate(-180.0F, getWidth() >> 1, getHeight() >> 1);
    }

    public float getAnimationlayerProgress() {
        return revealRadius;
    }

    public Bitmap getDrw() {
        return mainBitmap;
    }

    public void init(Context context) {
        this.context = context;
        unit = LiquidApplication.density;
        clipPath = new Path();
        revealRadius = 15 * unit;
        drawn = false;
        Shader mShader = new LinearGradient(0.0F, 0.0F, 0.0F, 5 * unit, -2013265920, 0, Shader.TileMode.CLAMP);
        gradientPaint.setDither(true);
        gradientPaint.setShader(mShader);
        // Called from the constructor before layout, so width and height are still 0 here;
        // setNewImage sets real values before each start.
        float f = (float) Math.hypot(getWidth(), getHeight());
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        revealAnimator = ObjectAnimator.ofFloat(this, "animationlayerProgress", 10 * unit, f).setDuration(400);
        revealAnimator.setInterpolator(interpolator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first thumbnail is built once at the measured size, only when a bitmap is stored and
        // none is shown yet.
        if(pendingBitmap!=null && currentDrawable == null)
            currentDrawable = new BitmapDrawable(context.getResources(), ThumbnailUtils.extractThumbnail(pendingBitmap, getMeasuredWidth(), getMeasuredHeight()));
    }

    @Keep
    public void setAnimationlayerProgress(float radius) {
        // Each frame rebuilds the clip as one circle at the stored reveal centre and redraws.
        revealRadius = radius;
        clipPath.reset();
        clipPath.addCircle(revealCenterX, revealCenterY, revealRadius, Path.Direction.CW);
        invalidate();
    }

    public void setCurrentTranslation(int newTranslation) {
        translation = newTranslation;
        invalidate();
    }

    public void setInvalidateParentListener(ImageChangeListener imageChangeListener) {
        listener = imageChangeListener;
    }

    public void setMainBitmap(Bitmap bitmap) {
        mainBitmap = bitmap;
        // Until a thumbnail exists, calls only store the bitmap for onMeasure. Later calls rebuild the thumbnail
        // at the measured size and recycle the previous one, unless it is the new source itself.
        if(pendingBitmap!=null && currentDrawable != null) {
            pendingBitmap = bitmap;
            Bitmap cb = currentDrawable.getBitmap();
            currentDrawable = new BitmapDrawable(context.getResources(), ThumbnailUtils.extractThumbnail(pendingBitmap, getMeasuredWidth(), getMeasuredHeight()));
            if (pendingBitmap != cb)
                cb.recycle();
        }
        else
            pendingBitmap = bitmap;
        // Notification happens only after the first draw, and the listener is called without a
        // null check, so it must be set by then.
        if (drawn) {
            invalidate();
            listener.onImageChanged();
        }
    }

    public void setNewImage(Bitmap bitmap) {
        mainBitmap = bitmap;
        newBitmap = bitmap;
        // The reveal centre sits 40 units in from the right and 90 up from the bottom; the end
        // radius is its distance to the farthest corner, e.g. a 400 by 600 view at density 2 gives
        // centre 320, 420 and radius about 528.
        int capturedWith = getWidth() - (int) (unit * 40);
        int capturedHeight = getHeight() - (int) (unit * 90);
        float f = (float) Math.hypot(Math.max(capturedWith, getWidth() - capturedWith), Math.max(capturedHeight,  getHeight() - capturedHeight));
        clipPath.addCircle(7.5f*unit, 7.5f*unit, revealRadius, Path.Direction.CW);
        // Clearing listeners keeps only this call's callbacks; values are reset each time, from 10
        // units to that radius over 400 ms.
        revealAnimator.removeAllListeners();
        revealAnimator.setFloatValues(10 * unit, f);
        revealAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The incoming thumbnail is built at the current view size when the reveal begins.
                incomingDrawable = new BitmapDrawable(context.getResources(), ThumbnailUtils.extractThumbnail(newBitmap, getWidth(), getHeight()));
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // After the swap the previous thumbnail's bitmap is recycled, so it must not be
                // used elsewhere.
                Bitmap cb = currentDrawable != null ? currentDrawable.getBitmap() : null;
                currentDrawable = incomingDrawable;
                if (cb != null)
                    cb.recycle();
                incomingDrawable = null;
                listener.onImageChanged();
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        revealAnimator.start();
        // Stored for setAnimationlayerProgress to centre the circle.
        revealCenterX = capturedWith;
        revealCenterY = capturedHeight;
    }

    public interface ImageChangeListener {
        void onImageChanged();
    }


}
