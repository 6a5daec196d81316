/*
 * Draws a filled or stroked circle behind the standard media route button, and animates it in or
 * out when activateButton changes state. activateButton records the requested state and starts
 * pressedAnimator. When that animation ends, its listener copies the request into state and starts
 * layerAnimator, which moves animationlayerProgress, the top edge of the clip rectangle that
 * onDraw applies before drawing the circle. onSizeChanged supplies the centre and radius that both
 * onDraw and the animator ranges depend on. The XML attributes read in init set the colour, the
 * fill style and the widths.
 */
package com.melnotec.cast;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Keep;
import androidx.mediarouter.app.MediaRouteButton;

import com.melnotec.R;

public class ThemedMediaRouteButton extends MediaRouteButton {
    /**
     * pressedRingWidth treats this as dp, which init converts to pixels. strokeWidth starts from
     * the same number but uses it as pixels unless an XML attribute supplies it.
     */
    private static final int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;
    private static final int ANIMATION_TIME_ID = android.R.integer.config_shortAnimTime;

    private Paint mOverlay;
    private int pressedRingWidth;

    private int outerRadius;
    private int centerY;
    private int centerX;

    /**
     * state is what the drawing reflects. pressedState is the latest request from activateButton,
     * and it is copied into state only once pressedAnimator finishes.
     */
    private boolean state=false;
    private boolean pressedState=false;

    private boolean colorFull = true;
    private boolean strokeFill = false;
    private int strokeWidth = DEFAULT_PRESSED_RING_WIDTH_DIP;

    /**
     * ObjectAnimator writes both through the setters below. onDraw reads only
     * animationlayerProgress, as the top of the clip.
     */
    private float animationProgress;
    private float animationlayerProgress;

    private ObjectAnimator pressedAnimator;
    private ObjectAnimator layerAnimator;
    public ThemedMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ThemedMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThemedMediaRouteButton(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Brightens a colour by adding extraFactor to red, green and blue, clamping each at 255 and
     * keeping alpha. For example, (alpha 255, 100, 200, 250) with 10 gives (255, 110, 210, 255).
     */
    private int getHighlightColor(int pressedColor, int extraFactor) {
        return Color.argb(Math.min(255, Color.alpha(pressedColor)),
                Math.min(255, Color.red(pressedColor) + extraFactor),
                Math.min(255, Color.green(pressedColor) + extraFactor),
                Math.min(255, Color.blue(pressedColor) + extraFactor));
    }

    /**
     * Sets the overlay paint to pressedRingColor and redraws.
     */
    public void setColor(int color, int pressedRingColor, int pressedColor) {
        mOverlay.setColor(pressedRingColor);
        invalidate();
    }

    private void init(Context context, AttributeSet attrs) {
        this.setFocusable(true);
        this.setClickable(true);

        mOverlay = new Paint(Paint.ANTI_ALIAS_FLAG);
        // At density 1, 4 dp becomes 4 px; at density 2, it becomes 8 px.
        pressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_PRESSED_RING_WIDTH_DIP, getResources().getDisplayMetrics());

        int color = Color.BLACK;
        int pressedRingColor = Color.BLACK;
        int pressedColor = Color.WHITE;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ThemedMediaRouteButton);

            // These indexes are positions in R.styleable.ThemedMediaRouteButton, so reordering its
            // attrs in attrs.xml changes which attribute each index reads.
            color = typedArray.getColor(0, Color.BLACK);
            pressedRingColor = typedArray.getColor(4, Color.BLACK);
            pressedColor = typedArray.getColor(7, Color.WHITE);

            colorFull = typedArray.getBoolean(1, colorFull);
            strokeFill = typedArray.getBoolean(8, strokeFill);

            pressedRingWidth = (int)typedArray.getDimension(5, pressedRingWidth);
            // the stroke width falls back to the ring width just read
            strokeWidth = (int) typedArray.getDimension(9, pressedRingWidth);
            typedArray.recycle();
        }
        // With strokeFill the circle is drawn as a ring strokeWidth pixels wide; otherwise it is a
        // solid disc.
        if (strokeFill) {
            mOverlay.setStyle(Paint.Style.STROKE);
            mOverlay.setStrokeWidth(strokeWidth);
        } else {
            mOverlay.setStyle(Paint.Style.FILL);
        }
        setColor(color, pressedRingColor, pressedColor);

        int animationTime = getResources().getInteger(ANIMATION_TIME_ID);
        // processDraw calls setFloatValues before every start, so these initial values never reach
        // the setter.
        pressedAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0,0);
        pressedAnimator.setDuration(animationTime);

        // centerY and outerRadius are still 0 here because onSizeChanged has not run.
        // onAnimationEnd in processDraw sets new values before this animator is ever started.
        layerAnimator = ObjectAnimator.ofFloat(this, "animationlayerProgress", centerY - (outerRadius - pressedRingWidth + strokeWidth), 0);
        layerAnimator.setDuration(animationTime*2);
        // With a factor other than 1, AccelerateInterpolator maps time t to t^(2·factor), here
        // t^0.1. At half time the edge has already covered about 93% of its distance.
        layerAnimator.setInterpolator(new AccelerateInterpolator(0.05f));

    }

    private void processDraw() {
        // onDraw does not read animationProgress, so this first stage only delays the layer sweep
        // by the short animation time.
        pressedAnimator.setFloatValues(pressedRingWidth,0);
        pressedAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // state changes only here, so onSizeChanged keeps the old clip position until the
                // first stage is over.
                state = pressedState;
                layerAnimator.removeAllListeners();
                // Take r = 24 and centerY = 24. Activating moves the clip top from 48 to 0,
                // revealing the circle from the bottom up; deactivating moves it from 0 to 48,
                // hiding it from the top down.
                if (state) {
                    layerAnimator.setFloatValues(centerY + (outerRadius - pressedRingWidth + strokeWidth),
                            centerY - (outerRadius - pressedRingWidth + strokeWidth));
                } else {
                    layerAnimator.setFloatValues(centerY - (outerRadius - pressedRingWidth + strokeWidth),
                            centerY + (outerRadius - pressedRingWidth + strokeWidth));
                }
                layerAnimator.start();
                // Removing the listeners here keeps a later processDraw call from firing this
                // listener again along with its own.
                pressedAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pressedAnimator.start();
    }

    public void activateButton(boolean active) {
        // A repeated request for the current value returns early and starts no animation.
        if(pressedState==active)return;
        pressedState=active;

        processDraw();
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    public float getAnimationlayerProgress(){return  animationlayerProgress;}

    @Override
    public void onDetachedFromWindow() {
        // Dropping the listeners means an animation still running after detach cannot start the
        // layer sweep.
        layerAnimator.removeAllListeners();
        pressedAnimator.removeAllListeners();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With colorFull off, only the standard button is drawn.
        if (colorFull) {
            canvas.save();
            // Only the part of the circle below animationlayerProgress survives the clip. The
            // circle is drawn before super.onDraw, so the button's icon paints on top of it.
            canvas.clipRect(centerX - (outerRadius - pressedRingWidth + strokeWidth),
                    animationlayerProgress,
                    centerX + (outerRadius - pressedRingWidth +strokeWidth),
                    centerY + (outerRadius - pressedRingWidth + strokeWidth));
            // The radius is r = outerRadius - pressedRingWidth + strokeWidth, the same value used
            // for the clip bounds and the animator ranges.
            canvas.drawCircle(centerX, centerY, outerRadius - pressedRingWidth + strokeWidth, mOverlay);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // The circle fits the shorter side: a 48x40 view gives centre (24, 20) and outerRadius 20.
        outerRadius = Math.min(w, h) / 2;
        // The clip edge sits at the circle's bottom while inactive, so nothing is drawn, and at its
        // top while active.
        animationlayerProgress = state ? centerY - (outerRadius - pressedRingWidth + strokeWidth)
                : centerY + (outerRadius - pressedRingWidth + strokeWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events go to super, which calls performClick only for a release inside the bounds.
        return super.onTouchEvent(event);
    }


    @Override
    public boolean performClick() {
        // MediaRouteButton handles the click itself, and the click is reported as handled whatever
        // super returns.
        super.performClick();

        return true;
    }

    @Keep
    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        invalidate();
    }

    @Keep
    public void setAnimationlayerProgress(float animationlayerProgress) {
        // Each animation step redraws, so onDraw picks up the new clip top.
        this.animationlayerProgress = animationlayerProgress;
        invalidate();
    }
}
