package com.melnotec.UI;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.util.MediaRepository;

/**
 * A row of vertical band sliders, one per band, each with its name below it and the gain labels
 * on the left. Values run from getMin() at the bottom to getMax() at the top. A drag on a band
 * moves its thumb; the listener hears the press, the new values on release, then the release.
 */
public class LiquidEqualizer extends View {

    public interface OnEqualizerChangeListener {
        void onBandPressed(int band);

        void onBandReleased(int band);

        void onValuesChanged();
    }

    private static final int MIN = 0;
    private static final int MAX = 100;

    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint yTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnEqualizerChangeListener listener;
    private float[] values = new float[0];
    /** Where each thumb is drawn; it trails values while an animation runs. */
    private float[] drawn = new float[0];
    private String[] names = new String[0];
    private String[] yText;
    private ValueAnimator[] animators = new ValueAnimator[0];
    private int pressedBand = -1;

    public LiquidEqualizer(Context context) {
        this(context, null);
    }

    public LiquidEqualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        int color = MediaRepository.getInstance().themeManager.highlightColor;
        trackPaint.setColor(0x44888888);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setColor(color);
        activePaint.setStrokeWidth(4 * density);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(color);
        textPaint.setColor(0xFF989898);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        yTextPaint.setColor(0xFF989898);
        yTextPaint.setTextSize(10 * density);
        yTextPaint.setTextAlign(Paint.Align.LEFT);
        setMinimumHeight((int) (200 * density));
    }

    public void setOnEqualizerChangeListener(OnEqualizerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the bands with count bands at the middle value, named from names.
     */
    public void createBands(int count, String[] names) {
        for (ValueAnimator a : animators)
            if (a != null)
                a.cancel();
        values = new float[count];
        drawn = new float[count];
        animators = new ValueAnimator[count];
        this.names = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = drawn[i] = (MIN + MAX) / 2f;
            this.names[i] = names != null && i < names.length ? names[i] : "";
        }
        pressedBand = -1;
        invalidate();
    }

    /** Labels for the value axis, from the bottom to the top, spread evenly. */
    public void setYText(String[] text) {
        yText = text;
        invalidate();
    }

    /**
     * Sets a band without telling the listener; the value holds at once, and with animate the
     * thumb glides there.
     */
    public void setBandValue(int band, float value, boolean animate) {
        final int index = band;
        float v = Math.max(MIN, Math.min(MAX, value));
        if (animators[index] != null)
            animators[index].cancel();
        if (animate) {
            ValueAnimator a = ValueAnimator.ofFloat(drawn[index], v);
            a.setDuration(300);
            a.addUpdateListener(animation -> {
                drawn[index] = (float) animation.getAnimatedValue();
                invalidate();
            });
            animators[index] = a;
            values[index] = v;
            a.start();
        } else {
            animators[index] = null;
            values[index] = drawn[index] = v;
            invalidate();
        }
    }

    public float getBandValue(int band) {
        return values[band];
    }

    /** The band values rounded, in a new array. */
    public int[] getBands() {
        int[] bands = new int[values.length];
        for (int i = 0; i < values.length; i++)
            bands[i] = Math.round(values[i]);
        return bands;
    }

    public int getMin() {
        return MIN;
    }

    public int getMax() {
        return MAX;
    }

    private float labelWidth() {
        float w = 0;
        if (yText != null)
            for (String s : yText)
                w = Math.max(w, yTextPaint.measureText(s));
        return w + 4 * density;
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float top() {
        return getPaddingTop() + thumbRadius();
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - textPaint.getTextSize() - 6 * density - thumbRadius();
    }

    private float bandX(int band) {
        float left = getPaddingLeft() + labelWidth();
        float width = getWidth() - getPaddingRight() - left;
        return left + width * (band + 0.5f) / values.length;
    }

    private float yOf(float value) {
        return bottom() - (bottom() - top()) * (value - MIN) / (MAX - MIN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (yText != null && yText.length > 0) {
            for (int i = 0; i < yText.length; i++) {
                float value = yText.length == 1 ? MIN : MIN + (MAX - MIN) * i / (float) (yText.length - 1);
                float y = yOf(value) - (yTextPaint.ascent() + yTextPaint.descent()) / 2;
                canvas.drawText(yText[i], getPaddingLeft(), y, yTextPaint);
            }
        }
        float textY = getHeight() - getPaddingBottom() - textPaint.descent();
        for (int i = 0; i < values.length; i++) {
            float x = bandX(i);
            float y = yOf(drawn[i]);
            canvas.drawLine(x, top(), x, bottom(), trackPaint);
            canvas.drawLine(x, bottom(), x, y, activePaint);
            canvas.drawCircle(x, y, i == pressedBand ? thumbRadius() * 1.3f : thumbRadius(), thumbPaint);
            canvas.drawText(names[i], x, textY, textPaint);
        }
    }

    private int bandAt(float x) {
        if (values.length == 0)
            return -1;
        int nearest = 0;
        for (int i = 1; i < values.length; i++)
            if (Math.abs(bandX(i) - x) < Math.abs(bandX(nearest) - x))
                nearest = i;
        return nearest;
    }

    private void moveBand(int band, float y) {
        float f = (bottom() - y) / (bottom() - top());
        setBandValue(band, MIN + Math.max(0, Math.min(1, f)) * (MAX - MIN), false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedBand = bandAt(event.getX());
                if (pressedBand == -1)
                    return false;
                ViewParent parent = getParent();
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onBandPressed(pressedBand);
                moveBand(pressedBand, event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedBand != -1)
                    moveBand(pressedBand, event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedBand != -1) {
                    int band = pressedBand;
                    moveBand(band, event.getY());
                    pressedBand = -1;
                    invalidate();
                    if (listener != null) {
                        listener.onValuesChanged();
                        listener.onBandReleased(band);
                    }
                }
                return true;
        }
        return false;
    }
}
