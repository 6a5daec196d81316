// Stand-in for shuhart's StepView com.shuhart.stepview.StepView (as the app's modified copy is
// called; not served here): a row of numbered step circles joined by lines with a label under
// each; steps before the current one are done, and the current step can show a countdown.
package com.shuhart.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StepView extends View {
    private final State state = new State();
    private final List<String> steps = new ArrayList<>();
    private int currentStep = 0;
    private boolean done;
    private int countDown;
    private boolean countingDown;
    private int nextStepCircleColor = Color.GRAY;
    private int nextStepLineColor = Color.GRAY;
    private int nextTextColor = Color.GRAY;
    private int selectedColor = 0xff009688;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!countingDown || countDown <= 0) return;
            countDown--;
            invalidate();
            postDelayed(this, 1000);
        }
    };

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
        setMinimumHeight(Math.round(64 * density));
    }

    public State getState() {
        return state;
    }

    /** Collects settings; commit() applies them to the view. */
    public class State {
        private Integer pendingNextCircle, pendingNextLine, pendingNextText;
        private Typeface pendingTypeface;
        private List<String> pendingSteps;

        public State nextStepCircleColor(int color) {
            pendingNextCircle = color;
            return this;
        }

        public State nextStepLineColor(int color) {
            pendingNextLine = color;
            return this;
        }

        public State nextTextColor(int color) {
            pendingNextText = color;
            return this;
        }

        /** Steps are drawn at once here; the duration is accepted and not used. */
        public State animationDuration(int duration) {
            return this;
        }

        public State typeface(Typeface typeface) {
            pendingTypeface = typeface;
            return this;
        }

        public State steps(List<String> list) {
            pendingSteps = new ArrayList<>(list);
            return this;
        }

        public void commit() {
            if (pendingNextCircle != null) nextStepCircleColor = pendingNextCircle;
            if (pendingNextLine != null) nextStepLineColor = pendingNextLine;
            if (pendingNextText != null) nextTextColor = pendingNextText;
            if (pendingTypeface != null) paint.setTypeface(pendingTypeface);
            if (pendingSteps != null) {
                steps.clear();
                steps.addAll(pendingSteps);
            }
            currentStep = Math.max(0, Math.min(currentStep, steps.size() - 1));
            invalidate();
        }
    }

    public void go(int step, boolean animate) {
        if (step >= 0 && step < steps.size()) {
            currentStep = step;
            invalidate();
        }
    }

    public void done(boolean isDone) {
        done = isDone;
        invalidate();
    }

    public void setCountDown(int seconds) {
        countDown = seconds;
        invalidate();
    }

    /** Shows the countdown by the current step's label, one less each second down to 0. */
    public void startCountDown() {
        removeCallbacks(tick);
        countingDown = true;
        postDelayed(tick, 1000);
        invalidate();
    }

    public void stopCountDown() {
        countingDown = false;
        removeCallbacks(tick);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = steps.size();
        if (n == 0) return;
        float r = 12 * density;
        float cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) n;
        float cy = getPaddingTop() + r + 2 * density;
        paint.setStrokeWidth(2 * density);
        for (int i = 0; i < n; i++) {
            float cx = getPaddingLeft() + cellW * (i + 0.5f);
            boolean reached = done || i <= currentStep;
            if (i < n - 1) {
                paint.setColor(done || i < currentStep ? selectedColor : nextStepLineColor);
                canvas.drawLine(cx + r, cy, cx + cellW - r, cy, paint);
            }
            paint.setColor(reached ? selectedColor : nextStepCircleColor);
            paint.setStyle(reached ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(reached ? Color.WHITE : nextTextColor);
            canvas.drawText(String.valueOf(i + 1), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
            String label = steps.get(i);
            if (i == currentStep && countingDown) label = label + " " + countDown;
            paint.setColor(i == currentStep ? selectedColor : nextTextColor);
            canvas.drawText(label, cx, cy + r + 16 * density, paint);
        }
    }
}
