/*
 * Draws a switch track as two identical rounded rectangles: one in the fill color, then one in the
 * overlay color at an alpha set through setAlpha. SwitchButton raises that alpha from 0 to 255 as
 * the thumb travels from the unchecked to the checked end. onBoundsChange must run before draw
 * because it creates the rect that draw uses.
 */
package com.melnotec.UI;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class SwitchTrackDrawable extends Drawable {
	private final Paint paint;

	private final int fillColor, overlayColor;

	private final float cornerScale;

	private RectF bounds;

	/**
	 * Starts at 0, so the overlay is invisible until setAlpha is called.
	 */
	private int alpha = 0;

	SwitchTrackDrawable(int fillColor, int overlayColor, float cornerScale) {
		this.cornerScale = cornerScale;
		this.fillColor = fillColor;
		this.overlayColor = overlayColor;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		//first draw a filled layer
		paint.setColor(fillColor);
		// The corner radius is height * cornerScale * 0.35; with a 20 px tall rect and cornerScale
		// 2 it is 14 px.
		canvas.drawRoundRect(bounds, bounds.height() * (cornerScale * 0.35f), bounds.height() * (cornerScale * 0.35f), paint);

		//then draw the overlay
		paint.setColor(overlayColor);
		// Applied after setColor because setColor replaces the paint's alpha with the color's own
		// alpha.
		paint.setAlpha(alpha);
		canvas.drawRoundRect(bounds, bounds.height() * (cornerScale * 0.35f), bounds.height() * (cornerScale * 0.35f), paint);
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect newBounds) { //get the current bounds and set them as a rounded rect
		int height = newBounds.height();
		// The track is narrower than the view: for a height of 56, dif is 10 and sep is 14, giving
		// a 20 px tall band centered at y 28 and inset 14 px on each side.
		float dif = height / 5.6f;
		int sep = ((height / 2) >> 1);
		bounds = new RectF(newBounds.left + sep, newBounds.top + (height >> 1) - dif, (newBounds.right - sep), newBounds.top + (height >> 1) + dif);//first, init the rounded rect
	}
}
