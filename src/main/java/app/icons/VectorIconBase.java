package app.icons;

import android.graphics.Canvas;

/**
 * Base class for icons drawn as vector paths onto a {@link Canvas}.
 */
public abstract class VectorIconBase {

    /**
     * Draws the icon onto the supplied {@link Canvas}, scaled to the given size.
     * @param canvas The {@link Canvas} to draw onto.
     * @param width the width.
     * @param height the height.
     * @param alpha The alpha of what is drawn.
     */
    public abstract void drawContent(Canvas canvas, int width, int height, int leftCropOffset, float alpha);

    /**
     * This releases any resources saved for this object.<br/>
     * Drawing after calling this will result in undefined behavior.
     */
    public abstract void release();

    // The fifth argument is not passed on to drawContent.
    public void draw(Canvas canvas, int width, int height, int leftCropOffset, int extra, float alpha) {
        // Width, height, crop offset and alpha pass through unchanged, so each subclass scales
        // itself to the requested size and decides how to use the offset and alpha.
        drawContent(canvas, width, height, leftCropOffset, alpha);
    }

}
