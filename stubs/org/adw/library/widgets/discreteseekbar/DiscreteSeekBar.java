// Stand-in for AnderWeb's discreteSeekBar org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
// (as the app's modified copy is called; not served here): a seek bar over whole values from min to
// max, drawn as a track, a filled part and a thumb, with the value's label above the thumb while
// it is dragged.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class DiscreteSeekBar extends View {
    public interface OnProgressChangeListener {
        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int min = 0;
    private int max = 100;
    private int value = 0;
    private boolean tracking;
    private OnProgressChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(0xff009688);
        progressPaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setMinimumHeight(Math.round(48 * density));
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setMin(int min) {
        this.min = min;
        if (max < min) max = min;
        setProgress(value);
    }

    public void setMax(int max) {
        this.max = max;
        if (min > max) min = max;
        setProgress(value);
    }

    public void setProgress(int progress) {
        value = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return value;
    }

    /** The label shown for a value while the thumb is dragged. */
    public String convertValueToMessage(int value) {
        return String.valueOf(value);
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float left() {
        return getPaddingLeft() + thumbRadius() * 2;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius() * 2;
    }

    private float xOf(int v) {
        return max == min ? left() : left() + (right() - left()) * (v - min) / (float) (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - getPaddingBottom() - thumbRadius() * 2;
        float x = xOf(value);
        canvas.drawLine(left(), cy, right(), cy, trackPaint);
        canvas.drawLine(left(), cy, x, cy, progressPaint);
        float r = tracking ? thumbRadius() * 1.5f : thumbRadius();
        canvas.drawCircle(x, cy, r, progressPaint);
        if (tracking) {
            float by = cy - r - 16 * density;
            canvas.drawCircle(x, by, 14 * density, progressPaint);
            canvas.drawText(convertValueToMessage(value), x, by - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                ViewParent p = getParent();
                if (p != null) p.requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    moveTo(event.getX());
                    tracking = false;
                    invalidate();
                    if (listener != null) listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    private void moveTo(float x) {
        float width = right() - left();
        float f = width <= 0 ? 0 : (x - left()) / width;
        setProgress(min + Math.round(Math.max(0, Math.min(1, f)) * (max - min)));
    }
}
