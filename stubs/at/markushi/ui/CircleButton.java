// Stand-in for markushi's android-circlebutton at.markushi.ui.CircleButton (as the app's modified
// copy is called; not served here): a round image button; when activated it is filled, otherwise
// outlined, and a ring flashes out from it on showPressedRing().
package at.markushi.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float ringProgress;
    private ValueAnimator ringAnimator;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        ringPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        invalidate();
    }

    /** Flashes a ring growing out of the button and fading. */
    public void showPressedRing() {
        if (ringAnimator != null) ringAnimator.cancel();
        ringAnimator = ValueAnimator.ofFloat(0f, 1f);
        ringAnimator.setDuration(300);
        ringAnimator.addUpdateListener(a -> {
            ringProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        ringAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float ring = ringPaint.getStrokeWidth();
        float r = Math.min(cx, cy) - ring * 3;
        fillPaint.setStyle(isActivated() ? Paint.Style.FILL : Paint.Style.STROKE);
        fillPaint.setStrokeWidth(ring);
        fillPaint.setAlpha(isActivated() ? 90 : 255);
        canvas.drawCircle(cx, cy, r, fillPaint);
        if (ringProgress > 0 && ringProgress < 1) {
            ringPaint.setAlpha(Math.round(255 * (1 - ringProgress)));
            canvas.drawCircle(cx, cy, r + ring * 2 * ringProgress, ringPaint);
        }
        super.onDraw(canvas);
    }
}
