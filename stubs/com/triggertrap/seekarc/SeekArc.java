// Stand-in for Triggertrap's SeekArc com.triggertrap.seekarc.SeekArc (not served here): a round
// seek bar, drawn as a circular track, a progress arc from the top going clockwise and a thumb;
// touching or dragging on it sets the progress from the touch's angle.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class SeekArc extends View {
    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private int max = 100;
    private int progress = 0;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float density;
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
        arcPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(0xff009688);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setRoundedEdges(boolean rounded) {
        arcPaint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        progressPaint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    private void updateProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float thumb = 8 * density;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float r = size / 2f - thumb;
        if (r <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        float sweep = 360f * progress / max;
        canvas.drawArc(arcRect, -90, 360, false, arcPaint);
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
        double a = Math.toRadians(sweep - 90);
        progressPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), thumb, progressPaint);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent p = getParent();
                if (p != null) p.requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    /** The touch's clockwise angle from the top of the circle gives the progress. */
    private void updateOnTouch(MotionEvent event) {
        double dx = event.getX() - getWidth() / 2.0, dy = event.getY() - getHeight() / 2.0;
        double deg = Math.toDegrees(Math.atan2(dx, -dy));
        if (deg < 0) deg += 360;
        updateProgress((int) Math.round(deg / 360.0 * max), true);
    }
}
