// Stand-in for the app's modified copy of emilsjolander's StickyScrollViewItems StickyScrollView
// (not served by any registry): a ScrollView that keeps views tagged "sticky" pinned at its top,
// reports scrolls to a listener, feeds its touches to a GestureHandler (swipes go to the app's
// GestureEventListener) and can stop scrolling.
package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import gesture.GestureHandler;

public class StickyScrollView2 extends ScrollView {
    public static final String STICKY_TAG = "sticky";

    public interface ScrollChangeListener {
        void onScrollChanged(StickyScrollView2 scrollView, int x, int y, int oldX, int oldY);
    }

    private ScrollChangeListener scrollListener;
    private GestureDetector gestureDetector;
    private boolean scrollingEnabled = true;

    public StickyScrollView2(Context context) {
        super(context);
    }

    public StickyScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListeners(GestureHandler.GestureEventListener gestureListener, ScrollChangeListener scrollListener) {
        setGestureListener(gestureListener);
        setOnScrollViewListener(scrollListener);
    }

    public void setGestureListener(GestureHandler.GestureEventListener gestureListener) {
        if (gestureListener == null) {
            gestureDetector = null;
            return;
        }
        GestureHandler handler = new GestureHandler();
        handler.setGestureEventListener(gestureListener);
        gestureDetector = new GestureDetector(getContext(), handler);
    }

    public void setOnScrollViewListener(ScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        pinStickyViews();
        if (scrollListener != null) scrollListener.onScrollChanged(this, x, y, oldX, oldY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        pinStickyViews();
    }

    /** A sticky view scrolled above the top is moved down to the top, until its parent leaves. */
    private void pinStickyViews() {
        if (getChildCount() > 0) pin(getChildAt(0), getChildAt(0).getTop());
    }

    private void pin(View view, int top) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                int childTop = top + child.getTop();
                if (STICKY_TAG.equals(child.getTag())) {
                    int limit = group.getHeight() - child.getBottom();
                    child.setTranslationY(Math.max(0, Math.min(getScrollY() - childTop, limit)));
                } else {
                    pin(child, childTop);
                }
            }
        }
    }
}
