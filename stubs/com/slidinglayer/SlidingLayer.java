// Stand-in for the old wunderlist android-sliding-layer-lib com.slidinglayer.SlidingLayer (source
// only, not served by any registry): a layer that slides its content in from one edge and out.
package com.slidinglayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content is moved by scrolling the layer itself, so the view's own translation stays free
 * for its callers. It starts closed. Dragging is not offered (setSlidingEnabled only records it).
 */
public class SlidingLayer extends FrameLayout {
    public static final int STICK_TO_AUTO = 0;
    public static final int STICK_TO_RIGHT = -1;
    public static final int STICK_TO_LEFT = -2;
    public static final int STICK_TO_MIDDLE = -3;
    public static final int STICK_TO_TOP = -4;
    public static final int STICK_TO_BOTTOM = -5;

    private static final int SLIDE_MILLIS = 300;

    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();
    }

    private int stickTo = STICK_TO_AUTO;
    private boolean opened = false;
    private boolean slidingEnabled = true;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private int offsetWidth;
    private OnInteractListener listener;
    private ValueAnimator animator;

    public SlidingLayer(Context context) {
        super(context);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
        jumpTo(opened);
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
    }

    public void setShadowDrawable(Drawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
    }

    public void setOffsetWidth(int offsetWidth) {
        this.offsetWidth = offsetWidth;
        jumpTo(opened);
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smoothAnim) {
        moveTo(true, smoothAnim);
    }

    public void closeLayer(boolean smoothAnim) {
        moveTo(false, smoothAnim);
    }

    private void moveTo(final boolean open, boolean smooth) {
        if (animator != null) animator.cancel();
        opened = open;
        if (listener != null) {
            if (open) listener.onOpen();
            else listener.onClose();
        }
        int[] target = scrollFor(open);
        if (!smooth || getWidth() == 0 || getHeight() == 0) {
            scrollTo(target[0], target[1]);
            finish(open);
            return;
        }
        final int fromX = getScrollX(), fromY = getScrollY();
        final int toX = target[0], toY = target[1];
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SLIDE_MILLIS);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            scrollTo(Math.round(fromX + (toX - fromX) * f), Math.round(fromY + (toY - fromY) * f));
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                animator = null;
                if (!cancelled) finish(open);
            }
        });
        animator.start();
    }

    private void finish(boolean open) {
        if (listener != null) {
            if (open) listener.onOpened();
            else listener.onClosed();
        }
    }

    /** The scroll that shows the content (open) or hides it past the stuck edge, less the offset. */
    private int[] scrollFor(boolean open) {
        if (open) return new int[]{0, 0};
        int w = getWidth() - offsetWidth, h = getHeight() - offsetWidth;
        switch (stickTo) {
            case STICK_TO_TOP:
                return new int[]{0, h};
            case STICK_TO_BOTTOM:
                return new int[]{0, -h};
            case STICK_TO_LEFT:
                return new int[]{w, 0};
            default:
                return new int[]{-w, 0};
        }
    }

    private void jumpTo(boolean open) {
        if (animator == null) {
            int[] s = scrollFor(open);
            scrollTo(s[0], s[1]);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        jumpTo(opened);
    }
}
