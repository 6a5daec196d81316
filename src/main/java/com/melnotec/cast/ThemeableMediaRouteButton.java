/*
 * A media route button that draws a coloured circle under the standard icon and reveals it by
 * sliding the top edge of a clip rectangle. activateButton starts two animations in a chain.
 * pressedAnimator runs first, and its end listener commits the requested state and starts
 * layerAnimator, which moves the clip edge between the circle's bottom and top over twice the
 * time. onSizeChanged supplies the geometry both stages use, and init reads the CircleButton
 * styled attributes.
 */
package com.melnotec.cast;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.annotation.Keep;
import androidx.mediarouter.app.MediaRouteButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import com.melnotec.R;

public class ThemeableMediaRouteButton extends MediaRouteButton { 
	/**
	 * This is the platform's short animation duration, and the layer slide takes twice as long.
	 */
	private final static int ANIMATION_TIME_ID = android.R.integer.config_shortAnimTime;
	private final static int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;

	private Paint mOverlay;
	
	/**
	 * pressedAnimator animates this value, but onDraw never reads it, so its only effect is a
	 * redraw on each frame.
	 */
	private float animationProgress;
	/**
	 * This is the Y coordinate of the clip's top edge, and the overlay is visible only below it.
	 */
	private float animationlayerProgress;
	
	private int centerX, centerY;
	private int outerRadius;
	
	/**
	 * state is the visual state already committed, while pressedState is the requested one, which
	 * is copied into state when the pressed stage ends.
	 */
	private boolean state = false;
	private boolean pressedState = false;
	
	private boolean colorFull = true;
	private boolean strokeFill = false;

	/**
	 * The default is 4 raw pixels, whereas pressedRingWidth converts 4 dip.
	 */
	private int strokeWidth = DEFAULT_PRESSED_RING_WIDTH_DIP;
	private int pressedRingWidth;

	private ObjectAnimator pressedAnimator;
	
	private ObjectAnimator layerAnimator;

	public ThemeableMediaRouteButton(Context context) {
	    super(context);
	    init(context, null);
	}
	
	public ThemeableMediaRouteButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context, attrs);
	}
	
	public ThemeableMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(colorFull){
			canvas.save();
			// The circle radius is r = outerRadius - pressedRingWidth + strokeWidth. For a 48x48
			// view with an 8px ring and a 4px stroke, r = 20, so the clip spans x 4..44 and runs
			// from the animated top down to y 44.
			canvas.clipRect(centerX-(outerRadius-pressedRingWidth+strokeWidth), animationlayerProgress, centerX+(outerRadius-pressedRingWidth+strokeWidth), centerY+(outerRadius-pressedRingWidth+strokeWidth));
		    canvas.drawCircle(centerX, centerY, outerRadius - pressedRingWidth+strokeWidth, mOverlay);
		    canvas.restore();
		}
		
		// The icon is drawn after the overlay, so it stays on top.
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		centerX = w / 2;
		centerY = h / 2;
		// The radius fits the shorter side, so a 48x40 view gives 20.
		outerRadius = Math.min(w, h) / 2;
		
		// The clip top sits at the circle's bottom edge while inactive, hiding the overlay, and at
		// its top edge while active.
		animationlayerProgress = state ? (centerY-(outerRadius-pressedRingWidth+strokeWidth)) : (centerY+(outerRadius-pressedRingWidth+strokeWidth));
	}
	
	public float getAnimationlayerProgress() {
		return animationlayerProgress;
	}
	
	@Keep
	public void setAnimationlayerProgress(float animationlayerProgress) {
		this.animationlayerProgress = animationlayerProgress;
		invalidate();
	}
	
	public float getAnimationProgress() {
		return animationProgress;
	}
	
	@Keep
	public void setAnimationProgress(float animationProgress) {
		this.animationProgress = animationProgress;
		
		invalidate();
	}
	
	/**
	 * Only pressedRingColor is used, and it becomes the overlay paint colour.
	 */
	public void setColor(int color, int pressedRingColor, int filledColor) {
		
		mOverlay.setColor(pressedRingColor);
		
		invalidate();
	}
	
	private void processDraw() {
		pressedAnimator.setFloatValues(pressedRingWidth, 0);
		
		pressedAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				state=pressedState;
				layerAnimator.removeAllListeners();
				// An active button slides the clip top from the circle's bottom up to its top,
				// revealing the overlay upward, and an inactive button reverses this. With centerY
				// 24 and r 20, the values are 44→4 or 4→44.
				if(state)
					layerAnimator.setFloatValues(centerY+(outerRadius-pressedRingWidth+strokeWidth), centerY-(outerRadius-pressedRingWidth+strokeWidth));
				else
					layerAnimator.setFloatValues(centerY-(outerRadius-pressedRingWidth+strokeWidth), centerY+(outerRadius-pressedRingWidth+strokeWidth));
				layerAnimator.start();
				// Dropping this listener means the next processDraw call registers the only one.
				pressedAnimator.removeAllListeners();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}

			@Override
			public void onAnimationStart(Animator animation) {
				
			}
		});
		pressedAnimator.start();
	}
	
	private void init(Context context, AttributeSet attrs) {
		setFocusable(true);
		setClickable(true);
		
		int color = Color.BLACK;
		int pressedColor = Color.BLACK;
		int filledColor = Color.WHITE;
		                
		mOverlay = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// 4 dip at density 2.0 gives 8px, and the cast truncates fractions.
		pressedRingWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_PRESSED_RING_WIDTH_DIP,
                getResources().getDisplayMetrics());
		
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
			
			// attribute indices within the CircleButton styleable
			color = a.getColor(0, Color.BLACK);
			pressedColor = a.getColor(4, Color.BLACK);
			filledColor = a.getColor(7, Color.WHITE);
			colorFull = a.getBoolean(1, colorFull);
			strokeFill = a.getBoolean(8, strokeFill);
			pressedRingWidth = (int) a.getDimension(5, pressedRingWidth);
			// If no stroke attribute is set, strokeWidth falls back to the ring width, not to 4.
			strokeWidth = (int) a.getDimension(9, pressedRingWidth);
			
			a.recycle();
		}
		
		// The stroke style draws only the circle's outline, at strokeWidth.
		if(strokeFill) {
			mOverlay.setStyle(Paint.Style.STROKE);
			mOverlay.setStrokeWidth(strokeWidth);
		} else mOverlay.setStyle(Paint.Style.FILL);
		
		setColor(color, pressedColor, filledColor);
		
		int animTime = getResources().getInteger(ANIMATION_TIME_ID);
		// The 0,0 values are placeholders, because processDraw sets the real range before every
		// start.
		pressedAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
		pressedAnimator.setDuration(animTime);
		
		// Size is still zero here because onSizeChanged has not run yet, and processDraw replaces
		// these values.
		layerAnimator = ObjectAnimator.ofFloat(this, "animationlayerProgress", centerY-(outerRadius-pressedRingWidth+strokeWidth), 0);
		layerAnimator.setDuration(animTime*2);
		// A factor of 0.05 keeps the slide close to linear.
		layerAnimator.setInterpolator(new AccelerateInterpolator(0.05f));
	}
	
	/**
	 * Adds amount to each RGB channel, clamped at 255, and keeps alpha. For example, (10,250,100)
	 * plus 20 gives (30,255,120).
	 */
	private int getHighlightColor(int color, int amount) {
		return Color.argb (
				Math.min(255, Color.alpha(color)),
				Math.min(255, Color.red(color) + amount),
				Math.min(255, Color.green(color) + amount),
				Math.min(255, Color.blue(color) + amount));
	}
	
	/**
	 * Repeating the current request does nothing, so the animation runs only when the state
	 * changes.
	 */
	public void activateButton(boolean isActivate){
		boolean activateStateHasBeenChanged = pressedState != isActivate;
		if (activateStateHasBeenChanged) {
			pressedState = isActivate;
			processDraw();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events go to super, which calls performClick only for a release inside the bounds.
		return super.onTouchEvent(event);
	}
	@Override
	public boolean performClick() {
	    // Reports the click as handled whatever super returns.
	    super.performClick();	  
	    return true;
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Removing the listeners stops a pressed stage that is still running from starting the
		// layer animation after detach.
		layerAnimator.removeAllListeners();
		pressedAnimator.removeAllListeners();
	    super.onDetachedFromWindow();
	}
	
}
