package com.triggertrap.seekarc;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A SeekArc that always measures square, taking the smaller of the sizes it is offered, so the
 * arc can ring a round cover of the same size. Its listener receives this class.
 */
public class SeekArcWithMeasuring extends SeekArc {

    /**
     * The SeekArc callbacks arrive here typed as SeekArcWithMeasuring.
     */
    public interface OnSeekArcChangeListener extends SeekArc.OnSeekArcChangeListener {
        void onProgressChanged(SeekArcWithMeasuring seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArcWithMeasuring seekArc);

        void onStopTrackingTouch(SeekArcWithMeasuring seekArc);

        @Override
        default void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
            onProgressChanged((SeekArcWithMeasuring) seekArc, progress, fromUser);
        }

        @Override
        default void onStartTrackingTouch(SeekArc seekArc) {
            onStartTrackingTouch((SeekArcWithMeasuring) seekArc);
        }

        @Override
        default void onStopTrackingTouch(SeekArc seekArc) {
            onStopTrackingTouch((SeekArcWithMeasuring) seekArc);
        }
    }

    public SeekArcWithMeasuring(Context context) {
        super(context);
    }

    public SeekArcWithMeasuring(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekArcWithMeasuring(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        super.setOnSeekArcChangeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }
}
