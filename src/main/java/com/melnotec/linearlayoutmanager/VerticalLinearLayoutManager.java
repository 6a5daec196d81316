package com.melnotec.linearlayoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class VerticalLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scrolling starts enabled; while it is false, canScrollVertically() returns false whatever the superclass would
     * return.
     */
    private boolean scrollEnabled = true;

    public VerticalLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
