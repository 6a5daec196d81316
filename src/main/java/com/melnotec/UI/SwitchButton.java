package com.melnotec.UI;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;

import androidx.annotation.Keep;

import app.util.AttrIds;
import app.util.LiquidApplication;

/**
 * A CompoundButton that draws its own track and a draggable thumb. The thumb's state is its
 * bounds' left edge, kept between uncheckedPosition and checkedPosition.
 */
public class SwitchButton extends CompoundButton {


	/// The thumb drawable.
	private ShadowRippleDrawable thumbDrawable;

	/// The track drawable.
	private SwitchTrackDrawable trackDrawable;

	/// The checked changed listener.
	private OnCheckedChangeListener checkedChangeListener;

	/// The position and duration animator.
	private ValueAnimator positionAnimator = null;

	///Cache some useful values.

	/// These values hold data about later animation states and mouse events.
	private float touchDownX, touchDownY, lastTouchX, checkedPosition, uncheckedPosition, animationProgress, thumbWidth;

	/// The colors to use.
	private int thumbPressedOffColor = 0xFFFFFFFF, thumbOffColor = 0xFFFFFFFF, thumbPressedOnColor = 0xFFFF0000, thumbOnColor = 0xFFFF0000;
	private int trackColor = 0xFFC4C4C4, trackOverlayColor = 0xFFFF0000;//The inner part of the track and it`s color.

	/// The animation duration in milliseconds.
	private int animationDuration = 450;

	/// A flag indicating whether the switch is touchable.
	private boolean touchable = true;

	///Cache all the things

	private final float density = LiquidApplication.density;

	///A value for checking intent so we don`t need to compute that every time
	private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(), clickDuration = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();

	///Constructors
	public SwitchButton(Context context, AttributeSet attrs) {
		// Delegates with defStyleAttr 0, so only the attributes in attrs and the theme are read.
		this(context, attrs, 0);
	}

	/**
	 * Colors and duration are read by index from AttrIds.buttonAttrs, and the field initializers
	 * are the defaults when an attribute is absent. The drawables are built after the reads
	 * because they capture the colors at creation.
	 */
	public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		//obtain attributes
		TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, AttrIds.buttonAttrs, 0, 0);

		//get all the attributes
		thumbPressedOffColor = attrArray.getColor(4, thumbPressedOffColor);
		thumbOffColor = attrArray.getColor(6, thumbOffColor);
		thumbPressedOnColor = attrArray.getColor(3, thumbPressedOnColor);
		thumbOnColor = attrArray.getColor(5, thumbOnColor);
		trackColor = attrArray.getColor(0, trackColor);
		trackOverlayColor = attrArray.getColor(1, trackOverlayColor);
		animationDuration = attrArray.getInt(2, animationDuration);

		//recycle
		attrArray.recycle();

		//init the drawables
		initDrawables();
	}

	/**
	 * Each state row names both pressed and checked, so exactly one row matches any state. The
	 * colors are taken at this call, so later color changes need another call.
	 */
	public void initDrawables() {
		//make the color state list for the thumb (this defines its' color)

		//define the states
		final int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed, -android.R.attr.state_checked}, //pressedOFF
				new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},//OFF
				new int[]{android.R.attr.state_pressed, android.R.attr.state_checked},  //pressedON
				new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}
		};

		//define corresponding values
		final int[] colors = new int[]{
				thumbPressedOffColor,
				thumbOffColor,
				thumbPressedOnColor,
				thumbOnColor
		};

		//get the CSL
		ColorStateList thumbStateList = new ColorStateList(states, colors);

		//create thumb drawable
		thumbDrawable = new ShadowRippleDrawable(thumbStateList, density);
		// Lets the thumb's invalidateSelf redraw this view. The track gets no callback, so its
		// redraws rely on this view's invalidate calls.
		thumbDrawable.setCallback(this);

		//create track drawable
		trackDrawable = new SwitchTrackDrawable(trackColor, trackOverlayColor, density);
	}

	///Checked changed notifiers

	private void animateThumb(boolean toCheked) {
		// When not touchable, no animation runs and the checked flag stays as it is.
		if (!touchable)
			return;
		if (toCheked) { //if we need to switch into checked state
			final float destination = checkedPosition;
			// Starts from the thumb's current left edge, so a released drag continues from where
			// the finger left it. positionAnimator exists only after onAttachedToWindow.
			positionAnimator.setFloatValues(thumbDrawable.getBounds().left, destination);

			// The thumb stays pressed while moving. The animator listener clears pressed at the
			// end.
			thumbDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked});
		} else { //if we need to switch into unchecked state
			final float destination = uncheckedPosition;
			positionAnimator.setFloatValues(thumbDrawable.getBounds().left, destination);

			thumbDrawable.setState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_checked});
		}

		// The checked flag is not set here. The listener sets it from where the thumb stops.
		positionAnimator.start();
	}

	/**
	 * Maps the left edge to 0..255. With width 100, height 40 and no right padding, unchecked is
	 * 20 and checked is 80, so left 50 gives 30/60*255 = 127.
	 */
	private int computeTrackAlpha() {
		return (int) ((thumbDrawable.getBounds().left - uncheckedPosition) / (checkedPosition - uncheckedPosition) * 255);
	}

	/**
	 * Stops scrolling parents from taking over the horizontal drag.
	 */
	private void requestParentNoIntercept() {
		ViewParent p = getParent();

		if (p != null)
			p.requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * Checked only when the left edge is strictly past half the view width.
	 */
	private boolean getStatusBasedOnPos() {
		return thumbDrawable.getBounds().left > getWidth() / 2;
	}

	/**
	 * Shifts the thumb by deltaX and clamps its left edge to the unchecked..checked range.
	 * onBoundsChange is called directly with the edited rect.
	 */
	private void moveThumb(int deltaX) {
		//Get the current position on the screen
		Rect thumbRect = thumbDrawable.getBounds();
		thumbRect.left += deltaX;
		thumbRect.right += deltaX;

		// The getWidth() terms cancel, so this is -getPaddingRight(). Right padding 8 gives -8.
		int padLessLeft = getWidth() - getPaddingRight() - getWidth();
		//if below - set it to the left end
		if (thumbRect.left < uncheckedPosition) {
			thumbRect.left = (int) uncheckedPosition;
			thumbRect.right = thumbRect.left + (int) thumbWidth;
		}

		//if above - set it to the right end
		if (thumbRect.left > checkedPosition) {
			thumbRect.left = (int) checkedPosition;
			thumbRect.right = thumbRect.left + (int) thumbWidth;
		}

		//Notify the Ripple Drawable about current position's change
		thumbDrawable.onBoundsChange(thumbRect);
	}

	/**
	 * Only changes made here reach checkedChangeListener, because the listener is never handed to
	 * super. Repeating the current state notifies nobody.
	 */
	private void setCheckedInClass(boolean checked) {
		if (checked == isChecked()) //if no state change
			return;

		//set the state
		setChecked(checked);

		//notify the listener
		if (checkedChangeListener != null)
			checkedChangeListener.onCheckedChanged(this, isChecked());
	}

	/**
	 * thumbDrawable is null until initDrawables runs in the constructor, so earlier calls are
	 * skipped.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		//set current state.
		if (thumbDrawable != null)
			thumbDrawable.setState(getDrawableState());
	}

	/// Overrides


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width 100, height 40 and no right padding give track bounds (10,0,90,40), unchecked 20,
		// checked 80 and thumb width 40. The positions stay 0 until the first size change.
		super.onSizeChanged(w, h, oldw, oldh);
		//Set the sizes for the TRACK
		trackDrawable.setBounds(getHeight() / 4, 0, getWidth() - (getHeight() / 4), getHeight());

		//set the sizes for the THUMB
		final int padLessLeft = getWidth() - getPaddingRight() - getWidth();
		//Right end
		checkedPosition = padLessLeft + getWidth() - (getHeight() >> 1);
		//Left end
		uncheckedPosition = padLessLeft + (getHeight() >> 1);

		//get the width
		thumbWidth = getHeight();

		//set it to the correct place
		if (isChecked()) {
			thumbDrawable.setBounds((int) checkedPosition, 0, (int) checkedPosition + (int) thumbWidth, getHeight());
		} else {
			thumbDrawable.setBounds((int) uncheckedPosition, 0, (int) uncheckedPosition + (int) thumbWidth, getHeight());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		//create the animator
		if (isChecked()) { //if checked
			//start from the checked position
			positionAnimator = ObjectAnimator.ofFloat(this, "animationlayerProgress", uncheckedPosition, checkedPosition);
			animationProgress = checkedPosition;
		} else { //if unchecked
			//start from the unchecked position
			positionAnimator = ObjectAnimator.ofFloat(this, "animationlayerProgress", uncheckedPosition, checkedPosition);
			animationProgress = uncheckedPosition;
		}

		//set the duration
		positionAnimator.setDuration(animationDuration);

		//set the interpolator
		DecelerateInterpolator interpolator = new DecelerateInterpolator();
		positionAnimator.setInterpolator(interpolator);

		//add the correction listener
		positionAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The final flag comes from where the thumb stopped, not from the requested
				// target. Pressed is cleared.
				boolean tostatus = getStatusBasedOnPos();

				//set the state in accordance with the current state
				if (tostatus) { //if checked
					thumbDrawable.setState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked});
				} else { //if unchecked
					thumbDrawable.setState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked});
				}

				//set the flag in accordance to current state
				setCheckedInClass(tostatus);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancel is settled exactly like an end, so the flag always matches the thumb
				// position.
				boolean tostatus = getStatusBasedOnPos();

				//set the state in accordance with the current state
				if (tostatus) { //if checked
					thumbDrawable.setState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked});
				} else { //if unchecked
					thumbDrawable.setState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked});
				}

				//set the flag in accordance to current state
				setCheckedInClass(tostatus);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}

	/**
	 * Without its listener, a detached animator can no longer change the checked state. The next
	 * attach builds a new animator with a new listener.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (positionAnimator != null)
			positionAnimator.removeAllListeners();
	}

	/**
	 * The track is drawn first so the thumb sits on top. The overlay alpha follows the thumb,
	 * fading in toward checked.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		///First draw the track

		//Set the alpha
		trackDrawable.setAlpha(computeTrackAlpha());
		//Draw it now.
		trackDrawable.draw(canvas);

		///Now draw the THUMB
		thumbDrawable.draw(canvas);
	}

	/**
	 * Returning false on DOWN while animating, disabled or not touchable means the rest of that
	 * gesture is not delivered.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable)
			return false;

		//If the Animation is running, we can do nothing.
		if (positionAnimator.isRunning() || !isEnabled())
			return false;

		final int action = event.getAction();

		// Measured from the last DOWN. On DOWN itself these values are unused.
		final float dx = event.getX() - touchDownX;
		final float dy = event.getY() - touchDownY;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				//request the parent will not handle the events.
				requestParentNoIntercept();
				touchDownX = event.getX();
				touchDownY = event.getY();
				lastTouchX = touchDownX;

				//Set the state in accordance with the current status
				if (isChecked())
					thumbDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked});
				else
					thumbDrawable.setState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_checked});

				break;
			case MotionEvent.ACTION_MOVE:
				float moveX = event.getX();

				//Compute the distance of the move gesture
				int deltaX = (int) (moveX - lastTouchX);
				lastTouchX = moveX;

				//Finally, move the thumb to the appropriate position
				moveThumb(deltaX);

				invalidate();

				// Returns early and skips the trailing invalidate, which was already done above.
				return true;
			case MotionEvent.ACTION_UP:
			// CANCEL is settled like UP. A tap is less than touchSlop of movement on both axes,
			// held for under the pressed-state duration plus the tap timeout.
			case MotionEvent.ACTION_CANCEL:

				//compute the time difference and check if it is still considered a click
				final float deltaRatio = event.getEventTime() - event.getDownTime();
				//If the click is still according to the threshold, perform the click
				if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop && deltaRatio < clickDuration) { //a click

					animateThumb(!isChecked());
				} else { //something else
					// After a drag, the thumb settles on the side of the view's middle its left
					// edge is on.
					animateThumb(getStatusBasedOnPos());
				}

				break;
			default:
				//nothing
				break;
		}

		//finaly, invalidate
		invalidate();

		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/// Getters and Setters

	@Keep
	public float getAnimationlayerProgress() {
		return animationProgress;
	}

	@Keep
	public void setAnimationlayerProgress(float progress) {
		animationProgress = progress;

		//Set the new bounds
		Rect current = new Rect((int) progress, 0, (int) progress + (int) thumbWidth, getHeight());
		thumbDrawable.onBoundsChange(current);

		//redraw the view.
		invalidate();
	}

	/**
	 * Snaps the thumb to the end position without animation. The listener is not called here.
	 */
	@Override
	public void setChecked(boolean checked) {
		if (checked == isChecked())
			return;

		//Call the parent method.
		super.setChecked(checked);

		//set the bounds in accordance it the state
		if (thumbDrawable != null) {
			if (checked) {
				thumbDrawable.setState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked});
				thumbDrawable.setBounds((int) checkedPosition, 0, (int) checkedPosition + (int) thumbWidth, getHeight());
			} else {
				thumbDrawable.setState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked});
				thumbDrawable.setBounds((int) uncheckedPosition, 0, (int) uncheckedPosition + (int) thumbWidth, getHeight());
			}

			//REDRAW
			invalidate();
		}
	}

	/**
	 * Stored here and not passed to super, so only setCheckedInClass calls it.
	 */
	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	/**
	 * false blocks both touches and animateThumb.
	 */
	public void setTouchable(boolean t) {
		touchable = t;
	}
}
