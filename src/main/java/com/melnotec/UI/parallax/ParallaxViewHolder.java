/*
 * Base holder that finds its ParallaxImageView by the id a subclass supplies, registers itself as
 * that view's position source, and reports screen positions for it. A subclass returns 0 to have
 * no parallax image.
 */
package com.melnotec.UI.parallax;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ParallaxViewHolder extends RecyclerView.ViewHolder implements
        ParallaxImageView.PositionListener {
    private ParallaxImageView imageView;

    public ParallaxViewHolder(final View itemView) {
        super(itemView);

        // getImageViewId runs during this constructor, before the subclass's own field
        // initialisers, so its result must not depend on them.
        if (getImageViewId() != 0) {
            imageView = (ParallaxImageView) itemView
                    .findViewById(getImageViewId());
            imageView.setListener(this);
        }
    }

    public abstract int getImageViewId();

    void refreshParallax() {
        getImageView().updateParallax();
    }

    protected ParallaxImageView getImageView() {
        return imageView;
    }

    @Override
    public int[] getPositions() {
        // Null tells ParallaxImageView the item is detached, so it skips the update.
        if (itemView.getParent() == null)
            return null;

        final int[] viewPositions = new int[2];
        itemView.getLocationOnScreen(viewPositions);

        final int[] parentPositions = new int[2];
        ((RecyclerView) itemView.getParent())
                .getLocationOnScreen(parentPositions);

        // Only vertical screen coordinates are reported, and the casts require the parent to be a
        // RecyclerView.
        return new int[]{viewPositions[1],
                ((RecyclerView) itemView.getParent()).getMeasuredHeight(),
                parentPositions[1]};
    }
}
