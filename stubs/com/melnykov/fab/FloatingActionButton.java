// Stand-in for melnykov's FloatingActionButton com.melnykov.fab.FloatingActionButton (the served AAR
// attaches only to the old android.support.v7 RecyclerView): a round image button that hides while
// the list it is attached to scrolls down and shows again when it scrolls up.
package com.melnykov.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageButton;
import androidx.recyclerview.widget.RecyclerView;

public class FloatingActionButton extends ImageButton {

    public interface ScrollDirectionListener {
        void onScrollDown();

        void onScrollUp();
    }

    private boolean visible = true;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF1E88E5);
        setBackground(circle);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView, null, null);
    }

    public void attachToRecyclerView(RecyclerView recyclerView, final ScrollDirectionListener directionListener,
                                     final RecyclerView.OnScrollListener scrollListener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (scrollListener != null) scrollListener.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && visible) {
                    toggle(false);
                    if (directionListener != null) directionListener.onScrollDown();
                } else if (dy < 0 && !visible) {
                    toggle(true);
                    if (directionListener != null) directionListener.onScrollUp();
                }
                if (scrollListener != null) scrollListener.onScrolled(view, dx, dy);
            }
        });
    }

    private void toggle(boolean show) {
        visible = show;
        int offset = getHeight() + (getLayoutParams() instanceof MarginLayoutParams
                ? ((MarginLayoutParams) getLayoutParams()).bottomMargin : 0);
        animate().translationY(show ? 0 : offset).setDuration(200).start();
    }
}
