// Stand-in for MaterialShowcaseView's uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
// (not served by any registry): a mask over the activity with a hole around the target view,
// showing a title, a text and a dismiss button; tapping dismisses it and tells the listeners.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseView extends FrameLayout {
    /** Forgets every sequence shown so far, so each is shown again (the library's resetAll). */
    public static void resetAll(Context context) {
        context.getSharedPreferences(MaterialShowcaseSequence.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    private static final int SHAPE_CIRCLE = 0;
    private static final int SHAPE_RECTANGLE = 1;
    private static final int SHAPE_NONE = 2;

    interface SequenceCallback {
        void onItemDismissed(MaterialShowcaseView item);
    }

    private View target;
    private int shape = SHAPE_CIRCLE;
    private boolean fullWidth;
    private int shapePadding = 10;
    private long delay;
    private boolean targetTouchable = false;
    private boolean dismissOnTargetTouch = true;
    private boolean dismissOnTouch = false;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final Rect hole = new Rect();
    private final List<IShowcaseListener> listeners = new ArrayList<>();
    private SequenceCallback sequenceCallback;
    private final LinearLayout contentBox;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView dismissView;
    private boolean showing;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        maskPaint.setColor(Color.parseColor("#dd335075"));
        int pad = dp(16);
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(pad, pad, pad, pad);
        titleView = text(context, 20);
        contentView = text(context, 16);
        dismissView = text(context, 16);
        dismissView.setGravity(Gravity.END);
        dismissView.setPadding(0, pad, 0, 0);
        dismissView.setOnClickListener(v -> hide());
        contentBox.addView(titleView);
        contentBox.addView(contentView);
        contentBox.addView(dismissView);
        addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView text(Context context, int sp) {
        TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return t;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setSequenceCallback(SequenceCallback callback) {
        this.sequenceCallback = callback;
    }

    /** Adds this showcase over the activity's window; it appears after the delay. */
    public boolean show(Activity activity) {
        if (showing) return false;
        showing = true;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(INVISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!showing) return;
            setVisibility(VISIBLE);
            for (IShowcaseListener l : new ArrayList<>(listeners)) l.onShowcaseDisplayed(this);
        }, delay);
        return true;
    }

    /** Removes this showcase and tells the listeners it was dismissed. */
    public void hide() {
        if (!showing) return;
        showing = false;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        for (IShowcaseListener l : new ArrayList<>(listeners)) l.onShowcaseDismissed(this);
        if (sequenceCallback != null) sequenceCallback.onItemDismissed(this);
    }

    /** The target's bounds in this view's coordinates, grown by the shape padding. */
    private void updateHole() {
        hole.setEmpty();
        if (target == null || shape == SHAPE_NONE) return;
        int[] t = new int[2], me = new int[2];
        target.getLocationInWindow(t);
        getLocationInWindow(me);
        hole.set(t[0] - me[0], t[1] - me[1], t[0] - me[0] + target.getWidth(), t[1] - me[1] + target.getHeight());
        hole.inset(-shapePadding, -shapePadding);
        if (shape == SHAPE_RECTANGLE && fullWidth) {
            hole.left = 0;
            hole.right = getWidth();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        updateHole();
        super.onLayout(changed, left, top, right, bottom);
        // the text goes below the hole when the target is in the upper half, else above it
        int h = bottom - top;
        int boxH = contentBox.getMeasuredHeight();
        int y = hole.isEmpty() ? (h - boxH) / 2 : (hole.centerY() < h / 2 ? hole.bottom : hole.top - boxH);
        contentBox.setY(Math.max(0, Math.min(y, h - boxH)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!hole.isEmpty()) {
            if (shape == SHAPE_CIRCLE) {
                float r = Math.max(hole.width(), hole.height()) / 2f;
                maskPath.addCircle(hole.exactCenterX(), hole.exactCenterY(), r, Path.Direction.CW);
            } else {
                maskPath.addRect(hole.left, hole.top, hole.right, hole.bottom, Path.Direction.CW);
            }
        }
        canvas.drawPath(maskPath, maskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTarget = hole.contains((int) event.getX(), (int) event.getY());
        if (onTarget && targetTouchable) {
            if (dismissOnTargetTouch && event.getAction() == MotionEvent.ACTION_UP) hide();
            return false;
        }
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) hide();
        return true;
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            view.titleView.setText(text);
            view.titleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissView.setText(text);
            view.dismissView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            view.delay = delayMillis;
            return this;
        }

        public Builder setTargetTouchable(boolean targetTouchable) {
            view.targetTouchable = targetTouchable;
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismissOnTargetTouch) {
            view.dismissOnTargetTouch = dismissOnTargetTouch;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder withRectangleShape(boolean fullWidth) {
            view.shape = SHAPE_RECTANGLE;
            view.fullWidth = fullWidth;
            return this;
        }

        public Builder withoutShape() {
            view.shape = SHAPE_NONE;
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            view.maskPaint.setColor(maskColour);
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            view.listeners.add(listener);
            return this;
        }

        public Builder setShapePadding(int padding) {
            view.shapePadding = padding;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
