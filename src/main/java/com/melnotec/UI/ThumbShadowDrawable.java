package com.melnotec.UI;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A filled circle thumb with a drawn shadow and halo, a press highlight, and a color picked from
 * the ColorStateList.
 */
class ThumbShadowDrawable extends Drawable {
	private final ColorStateList colorStates;

	private final Paint paint;

	private int currentColor;

	private final Path outline;

	private final float density;
	private Rect bounds;

	private int height;

	private float radius;

	private RadialGradient shadowGradient = null, haloGradient = null;
	private final int[] gradientColors = {
		0xAA000000,
		0xAA000000,
		0x00777777
	};
	private final float[] gradientStops = {
		0f,
		0.50f,
		1f
	};

	private boolean pressed = false;

	ThumbShadowDrawable(ColorStateList colors, float density) {
		colorStates = colors;
		this.density = density;
		currentColor = colors.getDefaultColor();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		outline = new Path();

		outline.setFillType(Path.FillType.EVEN_ODD);
	}

	/**
	 * The gradients are centered at x = 0, and the canvas is shifted by bounds.left so they follow
	 * the thumb without being rebuilt. The outline uses absolute coordinates, so the shift is
	 * undone first.
	 */
	@Override
	public void draw(Canvas canvas) {
		//DRAW THE SHADOW
		//We will program the radial gradient by hand!
		canvas.translate(bounds.left, 0);
		//Now, if we need it, we can draw the press highlight
		if (pressed) {
			paint.setColor(0x88CCCCCC);
			// Radius is height/2, so the highlight extends past the thumb.
			canvas.drawCircle(0f, bounds.top + (height >> 1), height >> 1, paint); //just draw the simple circle with radius of height/2
		}

		//1) draw the shadow
		paint.setShader(shadowGradient);
		canvas.drawCircle(0f, bounds.top + (height >> 1) + density * 2.5f, radius / 2f * 1.05f, paint);

		//2) draw the halo (with the same parameters that are used in shadow generation, but with the little bit of a bigger radius!)
		paint.setShader(haloGradient);
		canvas.drawCircle(0f, bounds.top + (height >> 1), radius / 2f * 1.15f, paint);

		canvas.translate(-bounds.left, 0);

		//DRAW THE THUMB
		paint.setXfermode(null);
		// Clears the shader so the fill uses the state color.
		paint.setShader(null);
		paint.setColor(currentColor);
		canvas.drawPath(outline, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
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
		setBounds(newBounds);
		// Keeps the caller's Rect itself, not a copy.
		this.bounds = newBounds;
		outline.reset();
		height = this.bounds.height();
		// Height 46 gives radius 20, so the thumb circle is 10, the shadow 10.5 (2.5dp lower) and
		// the halo 11.5.
		this.radius = height / 2.3f;

		//We will draw our own shadow, so the fill is easy - just add the circle
		outline.addCircle(bounds.left, bounds.top + (height >> 1), radius / 2f, android.graphics.Path.Direction.CW);
		//Create 2 shaders for the shadow and the halo
		shadowGradient = new RadialGradient(0f, bounds.top + (height >> 1) + density * 2.5f, radius / 2f * 1.05f, gradientColors, gradientStops, Shader.TileMode.CLAMP);
		haloGradient = new RadialGradient(0f, bounds.top + (height >> 1), radius / 2f * 1.15f, gradientColors, gradientStops, Shader.TileMode.CLAMP);
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		// Falls back to the current color when no state entry matches.
		final int comp = colorStates.getColorForState(stateSet, currentColor);
		boolean redraw = false;
		if (currentColor != comp) {
			currentColor = comp;
			redraw = true;
		}
		boolean pr = false;
		// The first pressed entry decides, positive or negated. With no such entry the thumb
		// counts as not pressed.
		for (int state : stateSet) {
			if (state == android.R.attr.state_pressed) {
				pr = true;
				break;
			} else if (state == -android.R.attr.state_pressed)
				break;
		}
		if (pr != pressed) {
			pressed = pr;
			redraw = true;
		}
		// Requests a redraw only when the color or the press flag changed.
		return redraw;
	}
}
