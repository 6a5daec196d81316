/*
 * Slides the image vertically inside the view, through its image matrix, according to where a
 * PositionListener reports the item to be within its parent. Updates are tried after measure,
 * layout and each image change, but only while one is pending. The first that succeeds clears the
 * flag until markDirty sets it again. updateParallax recomputes whenever drawable, listener and
 * positions are available, and is what ParallaxViewHolder.refreshParallax calls. With adjustHeight
 * the image is first scaled to cover the padded area.
 */
package com.melnotec.UI.parallax;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.AttrIds;

public class ParallaxImageView extends AppCompatImageView {
    private float parallaxRatio = 1.2f;
    private boolean adjustHeight = true;
    private PositionListener listener;
    private boolean pending = true;

    private int viewTop = -1;
    private int viewHeight = -1;
    private int parentTop = -1;

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void applyParallax() {
        // Position of the item relative to the parent, as reported by the listener
        final float viewCenterDiff = ((parentTop + viewHeight) >> 1) - viewTop;
        final float parallaxStrength = viewCenterDiff / viewHeight;
        int bitmapHeight = getDrawable().getIntrinsicHeight();
        final int imageHeight = this.getMeasuredHeight();

        final float scale;
        if (adjustHeight) {
            scale = computeScale();
            bitmapHeight *= scale;
        } else
            scale = 1.0f;

        final float offset = bitmapHeight - imageHeight;
        final float transY = parallaxStrength * offset * parallaxRatio;
        final float translation = transY / 2 - offset / 2.0f;
        setImageOffset(translation, scale);
    }

    private boolean tryUpdate() {
        if (pending)
            pending = !updateParallax();

        return !pending;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // MATRIX scale type is needed so the matrix set in setImageOffset is honoured.
        setScaleType(ImageView.ScaleType.MATRIX);

        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs,
                    AttrIds.parallaxAttrs, 0, 0);
            parallaxRatio = t.getFloat(1, 1.2f);
            adjustHeight = t.getBoolean(0, true);
            t.recycle();
        }
    }

    private void setImageOffset(float dY, float scale) {
        Matrix imgMatrix = getImageMatrix();

        // setScale replaces the whole matrix with a plain scale. Reading the current Y translation
        // and subtracting it makes the following postTranslate land at dY as an absolute offset.
        if (scale != 1.0f)
            imgMatrix.setScale(scale, scale);

        final float[] v = new float[9];
        imgMatrix.getValues(v);

        dY -= v[Matrix.MTRANS_Y];
        imgMatrix.postTranslate(0, dY);
        setImageMatrix(imgMatrix);

        invalidate();
    }

    private boolean getValues() {
        final int[] parallaxPositions = getListener().getPositions();

        if (parallaxPositions == null) {
            return false;
        }

        // Fields are only overwritten when the listener returns positions; on null the previous
        // values stay.
        viewTop = parallaxPositions[0];
        viewHeight = parallaxPositions[1];
        parentTop = parallaxPositions[2];

        return true;
    }

    private float computeScale() {
        final int paddingWidth = getWidth() - getPaddingLeft()
                - getPaddingRight();
        final int paddingHeight = getHeight() - getPaddingTop()
                - getPaddingBottom();

        final int bitmapWidth = this.getDrawable().getIntrinsicWidth();
        final int bitmapHeight = this.getDrawable().getIntrinsicHeight();

        // Cross-multiplies to compare aspect ratios without division, then scales by the side that
        // makes the image cover the padded area. A 200 by 100 image in a 300 by 300 area gives
        // 60000 > 30000, so scale 3 and a 600 by 300 image.
        final int br = bitmapWidth * paddingHeight;
        final int vr = paddingWidth * bitmapHeight;
        return br > vr ? (float) paddingHeight / bitmapHeight
                : (float) paddingWidth / bitmapWidth;
    }

    public synchronized boolean updateParallax() {
        // applyParallax reads the drawable's size, so nothing is done without one.
        if (getDrawable() == null) {
            return false;
        }

        if (getListener() != null && getValues()) {
            applyParallax();
            return true;
        } else
            return false;
    }

    public PositionListener getListener() {
        return listener;
    }

    public void markDirty() {
        pending = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        tryUpdate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        tryUpdate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        tryUpdate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        tryUpdate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        tryUpdate();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        tryUpdate();
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public void setParallaxRatio(float parallaxRatio) {
        this.parallaxRatio = parallaxRatio;
    }

    public interface PositionListener {
        /**
         * @return An array of positions in following order: [item's top on
         * screen, parent's height, parent's top on screen], or null if the
         * item has no parent
         */
        int[] getPositions();
    }

}
