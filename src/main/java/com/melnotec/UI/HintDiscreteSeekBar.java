package com.melnotec.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A discrete seek bar that shows its value with a unit as a hint at its top right, reports when a
 * drag starts and stops, and can be made untouchable (taps then go to the parent).
 */
public class HintDiscreteSeekBar extends org.adw.library.widgets.discreteseekbar.DiscreteSeekBar {

    public interface TrackingListener {
        void onTrackingStarted();

        void onTrackingStopped();
    }

    private TrackingListener stateListener;
    private boolean touchable = true;
    private String unit = "";
    private String hint = "";
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HintDiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        hintPaint.setColor(0xff9e9e9e);
        hintPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setStateListener(TrackingListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * @param min  lowest value
     * @param max  highest value
     * @param unit shown after the value, e.g. "s" or "%"
     */
    public void setLabels(int min, int max, String unit) {
        setMin(min);
        setMax(max);
        this.unit = unit == null ? "" : unit;
    }

    public void updateHint(int value) {
        hint = value + " " + unit;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public String convertValueToMessage(int value) {
        return value + unit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable)
            return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && stateListener != null)
            stateListener.onTrackingStarted();
        boolean handled = super.onTouchEvent(event);
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            updateHint(getProgress());
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stateListener != null)
            stateListener.onTrackingStopped();
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(hint, getWidth() - getPaddingRight(), getPaddingTop() - hintPaint.ascent(), hintPaint);
    }
}
