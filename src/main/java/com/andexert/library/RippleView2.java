/*
 * Draws a button over a background color or a stretched drawable, with an optional rounded badge
 * at its right edge and a ripple circle that grows from the touch point and fades. initAttributes
 * reads the XML attributes and builds the paints and gesture detector. onSizeChanged builds an
 * ObjectAnimator that drives animationProgress through the animationlayerProgress setter, and each
 * new value invalidates the view. draw paints the circle only while that animator runs.
 * setBadgeText must run before the badge can show, as it builds the paints and rect drawBadge
 * uses.
 */
package com.andexert.library;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import com.melnotec.R;

public class RippleView2 extends Button
{
	private final Paint gradientPaint;
	private final AccelerateDecelerateInterpolator interpolator;
	/**
	 * Ripple length in milliseconds, replaced by the rippleDuration attribute when set.
	 */
	private int duration = 400;
	/**
	 * Ripple alpha would equal this at radius 0; it falls linearly to 0 at maxRadius.
	 */
	private int maxAlpha = 60;
	private int rippleColor;
	private float rippleX;
	private float rippleY;
	private Paint ripplePaint;
	private float animationProgress;
	private ValueAnimator rippleAnimator;
	/**
	 * Largest view side minus borderWidth, set in onSizeChanged; the ripple stops at this radius.
	 */
	private float maxRadius = 0.0F;
	private GestureDetector gestureDetector;
	private Boolean enabled = false;
	private Integer rippleMode = 0;
	private int backgroundColor;
	private int borderWidth = 0;
	private RectF badgeRect;
	private Paint backgroundPaint;
	/**
	 * Set by the first draw; setBackAlpha and setDrawable skip invalidate until then.
	 */
	private boolean drawn;
	private Drawable overlayDrawable;
	private boolean useOverlay;
	private boolean showText;
	private String text;
	private Paint textPaint;
	private int textWidth;
	private int textHeight;
	private int viewWidth;
	private float textSize;
	private int viewHeight;
	private float density;
	private float cornerRadius;

	public RippleView2(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		this.backgroundColor = 0;
		this.drawn = false;
		this.overlayDrawable = null;
		this.useOverlay = false;
		this.gradientPaint = new Paint();
		this.showText = false;
		this.rippleColor = Color.WHITE;
		interpolator = new AccelerateDecelerateInterpolator();
		this.initAttributes(context, attributeSet);
	}

	/**
	 * Reuses the animator built in onSizeChanged. Before layout it is null, and a
	 * touch draws no ripple.
	 */
	private void startRipple(float rippleX, float rippleY)
	{
		if (rippleAnimator != null)
		{
			// Old listeners go first so only this touch point is applied when the animation
			// starts.
			rippleAnimator.removeAllListeners();

			rippleAnimator.setFloatValues(160.0F, maxRadius);
			rippleAnimator.addListener(new Animator.AnimatorListener()
			{
				public void onAnimationCancel(Animator animator)
				{
				}

				public void onAnimationEnd(Animator animator)
				{
					// One more redraw after the end removes the circle, since draw paints it only
					// while the animator runs.
					RippleView2.this.invalidate();
				}

				public void onAnimationRepeat(Animator animator)
				{
				}

				public void onAnimationStart(Animator animator)
				{
					RippleView2.this.rippleX = rippleX;
					RippleView2.this.rippleY = rippleY;
				}
			});
			rippleAnimator.start();
		}
	}

	private void drawBadge(Canvas canvas)
	{
		// With density 2, width 200 and textWidth 30 the badge runs from x 140 to 190 and the text
		// starts at 150, leaving 5dp each side; vertically it spans the height less 4dp top and
		// bottom.
		badgeRect.top = density * 4.0F;
		badgeRect.bottom = viewHeight - density * 4.0F;
		badgeRect.left = (float) viewWidth - (float) textWidth - 15.0F * density;
		badgeRect.right = viewWidth - 5.0F * density;

		canvas.drawRoundRect(badgeRect, cornerRadius, cornerRadius, backgroundPaint);
		canvas.drawText(text, (float) viewWidth - (float) textWidth - 10.0F * density, ((float) viewHeight + (float) textHeight) * 0.5F, textPaint);
	}

	/**
	 * Averages each channel of the two colors equally. Example: alpha 140, red 255 blended with
	 * opaque black gives red 127 (from 127.5) and alpha 197.
	 */
	private int blendColors(int color1, int color2)
	{
		final float inverse_ratio = .5f;
		float r = Color.red(color1) / 255.0F * inverse_ratio + Color.red(color2) / 255.0F * (inverse_ratio);
		float g = Color.green(color1) / 255.0F * inverse_ratio + Color.green(color2) / 255.0F * (inverse_ratio);
		float b = Color.blue(color1) / 255.0F * inverse_ratio + Color.blue(color2) / 255.0F * (inverse_ratio);

		float a = (Color.alpha(color1) / 255.0F + Color.alpha(color2) / 255.0F) / 2.0F;
		return Color.argb((int) (255.0F * a), (int) (r * 255.0), (int) (g * 255.0), (int) (b * 255.0));
	}

	private void initAttributes(Context context, AttributeSet attributeSet)
	{
		// In the layout editor nothing below runs, so density stays 0 and the paints and detector
		// stay unset.
		if (this.isInEditMode())
		{
			return;
		}

		TypedArray typedArray;
		density = context.getResources().getDisplayMetrics().density;
		// Goes from the first color at y 0 to color 0 at 5dp; CLAMP holds the end color beyond
		// that.
		LinearGradient linearGradient = new LinearGradient(0.0F, 0.0F, 0.0F, density * 5.0F, -2013265920, 0, Shader.TileMode.CLAMP);
		gradientPaint.setDither(true);
		gradientPaint.setShader(linearGradient);
		typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RippleView2);
		animationProgress = 0.0F;

		rippleColor = typedArray.getColor(R.styleable.RippleView2_rippleColor, rippleColor);
		backgroundColor = typedArray.getColor(R.styleable.RippleView2_backgroundColor, backgroundColor);

		rippleMode = typedArray.getInt(R.styleable.RippleView2_rippleMode, rippleMode);
		enabled = typedArray.getBoolean(R.styleable.RippleView2_android_enabled, enabled);
		duration = typedArray.getInteger(R.styleable.RippleView2_rippleDuration, duration);
		maxAlpha = typedArray.getInteger(R.styleable.RippleView2_maxAlpha, maxAlpha);
		borderWidth = typedArray.getDimensionPixelSize(R.styleable.RippleView2_borderWidth, borderWidth);
		// Fixed at 10dp; setBadgeText applies it to the badge text.
		textSize = 10 * density;
		typedArray.recycle();

		this.ripplePaint = new Paint();
		this.ripplePaint.setAntiAlias(true);
		this.ripplePaint.setStyle(Paint.Style.FILL);
		this.ripplePaint.setColor(rippleColor);
		// This alpha is replaced on every ripple frame in draw.
		this.ripplePaint.setAlpha(60);

		this.setWillNotDraw(false);

		// Initializing the gesture detector in order to use custom ripple events.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public void onLongPress(MotionEvent motionEvent)
			{
				super.onLongPress(motionEvent);
				RippleView2.this.startRippleAt(motionEvent);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent motionEvent)
			{
				return true;
			}

			// Returning true makes the detector report a tap-up as handled, which onTouchEvent
			// turns into a ripple; a long press starts one from the listener above.
			public boolean onSingleTapUp(MotionEvent motionEvent)
			{
				return true;
			}
		});

		setClickable(true);
	}

	public void startRippleAt(MotionEvent event)
	{
		startRipple(event.getX(), event.getY());
	}

	@Override
	public void draw(Canvas canvas)
	{
		drawn = true;
		if (overlayDrawable != null && useOverlay)
		{
			// White goes down first, so transparent parts of the drawable show white.
			canvas.drawColor(Color.WHITE);
			overlayDrawable.setBounds(canvas.getClipBounds());
			overlayDrawable.draw(canvas);
		}
		else
			canvas.drawColor(backgroundColor);

		super.draw(canvas);
		if (overlayDrawable != null && useOverlay)
		{
			// Rotating 180 degrees about the centre moves the gradient's 5dp strip from the top
			// edge to the bottom edge.
			canvas.rotate(180.0F, getWidth() >> 1, getHeight() >> 1);
			canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
			canvas.rotate(-180.0F, getWidth() >> 1, getHeight() >> 1);
		}

		if (showText)
		{
			drawBadge(canvas);
		}
		if (rippleAnimator != null && rippleAnimator.isRunning())
		{
			float progress = getAnimationlayerProgress();
			// maxAlpha 60, maxRadius 400 and progress 160 give 60 - 24 = 36; the alpha reaches 0
			// at radius 400.
			int alpha = maxAlpha - (int) (progress / maxRadius * maxAlpha);
			ripplePaint.setAlpha(alpha);
			canvas.drawCircle(rippleX, rippleY, progress, ripplePaint);
		}
	}

	public void setOverlayEnabled(boolean flag)
	{
		useOverlay = flag;
		invalidate();
	}

	public float getAnimationlayerProgress()
	{
		return animationProgress;
	}

	public void setBadgeText(boolean shouldShowText, String badgeText, int fallbackColor, Typeface typeface)
	{
		int x = 140;
		int blendedColor;
		showText = shouldShowText;
		text = badgeText;
		// The fixed color has alpha 140, red 255, green and blue 0; half of each channel comes
		// from fallbackColor.
		blendedColor = blendColors(Color.parseColor(String.format("#%02x%02x%02x%02x", x, 255, 0, 0)), fallbackColor);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);
		Rect rect = new Rect();
		// badgeText must be non-null; these bounds size and place the badge in drawBadge.
		textPaint.getTextBounds(badgeText, 0, badgeText.length(), rect);
		textWidth = rect.width();
		textHeight = rect.height();
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(blendedColor);
		// Forces the badge opaque, so only the averaged RGB of the blend remains.
		backgroundPaint.setAlpha(255);
		backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		backgroundPaint.setAntiAlias(true);
		cornerRadius = density * 2.0F;
		badgeRect = new RectF();
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (rippleAnimator != null)
		{
			// Listeners go first because cancel() also reports the end, which would otherwise
			// invalidate a detached view.
			rippleAnimator.removeAllListeners();
			// The animator is kept so that it can be reused when the view is attached again.
			rippleAnimator.cancel();
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		viewWidth = width;
		viewHeight = height;
		// The ripple starts at radius 160 px, not scaled by density, and grows to this radius.
		maxRadius = Math.max(width, height) - borderWidth;
		// Rebuilt on every size change; the property name must match the getter and setter below
		// or the animator cannot drive them.
		rippleAnimator = ObjectAnimator.ofFloat(this, "animationlayerProgress", 160.0F, maxRadius);
		rippleAnimator.setDuration(duration);
		rippleAnimator.setInterpolator(interpolator);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		// The button's own touch handling and return value are kept; the detector only adds the
		// ripple.
		boolean bl = super.onTouchEvent(motionEvent);
		if (this.gestureDetector.onTouchEvent(motionEvent))
		{
			startRippleAt(motionEvent);
		}
		return bl;
	}

	/**
	 * ObjectAnimator finds this setter by the name "animationlayerProgress", so renaming it stops
	 * the ripple.
	 */
	@SuppressLint("AnimatorKeep")
	public void setAnimationlayerProgress(float progress)
	{
		this.animationProgress = progress;
		invalidate();
	}

	public void setBackAlpha(int i)
	{
		// Keeps the RGB and puts i in the top byte; only its low 8 bits count, so 128 gives alpha
		// 0x80 and 256 gives 0.
		backgroundColor = (0xFFFFFF & backgroundColor) | (i << 24);
		if (drawn)
			invalidate();
	}

	/**
	 * Drawn only while setOverlayEnabled(true) is in effect, stretched to the canvas clip bounds.
	 */
	public void setDrawable(Drawable drawable)
	{
		overlayDrawable = drawable;
		if (drawn)
			invalidate();
	}
}
