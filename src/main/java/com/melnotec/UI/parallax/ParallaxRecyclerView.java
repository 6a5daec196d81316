/*
 * A RecyclerView that, on each scroll, asks every attached child whose holder is a
 * ParallaxViewHolder with a non-zero image id to recompute its parallax. It then passes the scroll
 * events on to one external listener. Listeners added from outside are kept in a single slot
 * rather than registered, so adding another replaces the previous one and the internal listener
 * always runs first. Detaching clears all registered listeners, and attaching registers the
 * internal one again.
 */
package com.melnotec.UI.parallax;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ParallaxRecyclerView extends RecyclerView {
    private OnScrollListener externalScrollListener;
    private OnScrollListener internalScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (externalScrollListener != null)
                externalScrollListener.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only children currently attached are refreshed, not every adapter item.
            int itemCount = recyclerView.getChildCount();

            for (int k = 0; k < itemCount; k++) {
                final ViewHolder viewHolder = recyclerView
                        .getChildViewHolder(recyclerView
                                .getChildAt(k));

                if (viewHolder instanceof ParallaxViewHolder) {
                    final ParallaxViewHolder parallaxViewHolder = (ParallaxViewHolder) viewHolder;
                    // An id of 0 means the holder looked up no image view, so there is nothing to
                    // refresh.
                    if (parallaxViewHolder.getImageViewId() != 0) {
                        parallaxViewHolder.refreshParallax();
                    }
                }
            }

            if (externalScrollListener != null)
                externalScrollListener.onScrolled(recyclerView, dx, dy);
        }
    };

    public ParallaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        registerScrollListener();
    }

    private void registerScrollListener() {
        addOnScrollListener(internalScrollListener);
    }

    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        // Note: onScrolled will be called BEFORE external listeners are
        // notified, so that they get notified with the fresh view positions
        if (listener != internalScrollListener) {
            externalScrollListener = listener;
        } else {
            super.addOnScrollListener(listener);
        }
    }

    @Override
    public void removeOnScrollListener(OnScrollListener listener) {
        // The external listener was never registered with the superclass, so removing it only
        // empties the slot.
        if (listener == externalScrollListener) {
            externalScrollListener = null;
        } else {
            super.removeOnScrollListener(listener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The constructor already registered the internal listener; removing it first stops it
        // being added twice.
        super.removeOnScrollListener(internalScrollListener);
        registerScrollListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        super.removeOnScrollListener(externalScrollListener);
        super.clearOnScrollListeners();

        // The internal listener is registered again when the view is attached, and both
        // references are kept for that.
    }
}
