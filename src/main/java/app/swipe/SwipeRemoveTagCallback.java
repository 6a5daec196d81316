/*
 * Provides swipe-to-remove for SongViewHolder2 rows in list layouts, swiping toward the start
 * edge; dragging is never allowed. While swiping, onChildDraw fades and shifts the song row
 * together with the LabelViewHolder rows that follow it, up to the listener's group count.
 * drawSwipeBackground paints the revealed strip on the right with a label, a trash icon and a
 * left-edge shadow whose colors switch past half the list width. A completed swipe calls
 * onItemRemoved, and clearView restores opacity and resumes the holder. The listener must be a
 * RecognitionAdapter2, since onChildDraw casts it to read the group count.
 */
package app.swipe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RecognitionAdapter2;

import com.melnotec.R;
import com.melnotec.viewholder.LabelViewHolder;
import com.melnotec.viewholder.SongViewHolder2;

import app.callback.LifecycleListener;
import app.callback.RangeListener;

import app.util.LiquidApplication;
import app.util.MediaRepository;

import app.icons.TrashIconPainter;

public class SwipeRemoveTagCallback extends ItemTouchHelper.Callback {

    /**
     * Revealed swipe strip, set in onChildDraw just before drawSwipeBackground reads it.
     */
    private final RectF bounds = new RectF();

    private final RangeListener listener;
    private final Paint textPaint;
    private final Paint gradientPaint;
    private final String label;
    private final float textX, textHalfHeight;
    private final float rowHeight;
    private final int startColor, endColor;
    private final Bitmap startIcon, endIcon;
    private final float scale;

    public SwipeRemoveTagCallback(@NonNull RangeListener listener, Context ctx,
                                  @ColorInt int startColor, @ColorInt int endColor) {
        this.listener = listener;
        scale = LiquidApplication.density;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(MediaRepository.getInstance().getCondensedTypeface());
        textPaint.setTextSize(12f * scale);

        // The shadow runs from darker translucent black to transparent across 5 scaled pixels; it
        // sits at the left end of the strip, against the shifted row.
        int[] colors = new int[]{0x44000000, 0x22000000, Color.TRANSPARENT};
        float[] positions = new float[]{0.0f, 0.15f, 0.7f};

        LinearGradient gradient = new LinearGradient(0, 0, scale * 5, 0, colors, positions, Shader.TileMode.CLAMP);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setShader(gradient);
        gradientPaint.setDither(true);

        label = ctx.getResources().getString(R.string.removeSongTag);
        // Negative half of the label width; added to the center, it gives the label's start.
        textX = -textPaint.measureText(label) / 2f;
        Rect tmp = new Rect();
        // Half the cap height, used to center the text baseline on the row.
        textPaint.getTextBounds("R", 0, 1, tmp);
        textHalfHeight = tmp.height() >> 1;
        rowHeight = (int)ctx.getResources().getDimension(R.dimen.L4Height);
        // A quarter of the row height divided by density, e.g. 216 px at density 3 gives 18.
        int iconSize = (int)(ctx.getResources().getDimension(R.dimen.L4Height) / scale / 4f);
        this.startColor = startColor;
        this.endColor = endColor;
        startIcon = MediaRepository.getInstance().themeManager.renderScaledBitmap(new TrashIconPainter(((Activity)ctx).getWindow().getDecorView().getRootView()), iconSize, startColor);
        endIcon = MediaRepository.getInstance().themeManager.renderScaledBitmap(new TrashIconPainter(((Activity)ctx).getWindow().getDecorView().getRootView()), iconSize, endColor);
    }

    /**
     * No drag in any layout.
     */
    private int getDragFlags() {
        return 0;
    }

    private int getSwipeFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        boolean isGrid = recyclerView.getLayoutManager() instanceof GridLayoutManager;
        if (isGrid) return 0;
        // Only START (0x10) swipes, and only in list layouts.
        return viewHolder instanceof SongViewHolder2 ? 0x10 : 0;
    }

    /**
     * dX is negative for a start-ward swipe, so its magnitude is compared with half the width;
     * e.g. halfWidth 540 and dX -600 pick endColor.
     */
    private void drawSwipeBackground(Canvas canvas, float dX, float halfWidth) {
        canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        canvas.drawColor(0x22000000);
        if (-dX > halfWidth) {
            textPaint.setColor(endColor);
        } else textPaint.setColor(startColor);

        Bitmap icon = dX < -halfWidth ? endIcon : startIcon;
        // Mirrors the song layout: the label is centered on the list and the icon starts 1.5 icon
        // widths past the label's right end, vertically centered in one row height.
        canvas.drawBitmap(icon,
                bounds.right - halfWidth - textX + (int)(startIcon.getWidth()*1.5),
                bounds.top + rowHeight / 2f - (startIcon.getHeight() >> 1),
                textPaint);
        canvas.drawText(label, bounds.right - halfWidth + textX, (bounds.top + rowHeight / 2f + textHalfHeight), textPaint);
        canvas.save();
        // Shadow at the strip's left edge, next to the shifted row.
        canvas.translate(bounds.left, 0);
        canvas.drawRect(0, bounds.top, 5 * scale, bounds.bottom, gradientPaint);
        canvas.restore();
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false; // move callback is not implemented, only swipe for remove.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any drag or swipe state pauses a LifecycleListener holder; clearView resumes it.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof LifecycleListener) {
            ((LifecycleListener) viewHolder).onStop();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        // The listener receives the position at the moment the swipe completes.
        listener.onItemRemoved(holder.getAdapterPosition());
    }

    /**
     * Neither icon can be drawn after this.
     */
    public void releaseBitmaps() {
        startIcon.recycle();
        endIcon.recycle();
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Swiping sets alpha directly, so full opacity is restored here.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof LifecycleListener) {
            ((LifecycleListener) viewHolder).onStart();
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(getDragFlags(),
                getSwipeFlags(recyclerView, viewHolder));
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) return;

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            int top, bottom;

            int pos = viewHolder.getAdapterPosition();
            RecyclerView.ViewHolder after = recyclerView.findViewHolderForLayoutPosition(pos + 1);
            LabelViewHolder[] afters = null;
            // Label rows are collected only when one directly follows the swiped row; then
            // groupCount consecutive positions are checked, and positions that hold another holder
            // type or are not laid out stay null.
            if (after instanceof LabelViewHolder) {
                int groupCount = ((RecognitionAdapter2)listener).getGroupCount();
                afters = new LabelViewHolder[groupCount];
                for (int i = 0; i < groupCount; i++) {
                    RecyclerView.ViewHolder h = recyclerView.findViewHolderForLayoutPosition(pos + 1 + i);
                    if (h instanceof LabelViewHolder) {
                        afters[i] = (LabelViewHolder) h;
                    }
                }
            }

            // Alpha falls linearly with distance; on a 1000 px row, dX -250 gives 0.75.
            float alpha = 1 - Math.abs(dX)  / (float)viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
            top = lm.getDecoratedTop(viewHolder.itemView);
            bottom = lm.getDecoratedBottom(viewHolder.itemView);
            bounds.top = top;

            // The strip spans from the list's right edge back by the magnitude of dX.
            bounds.left = recyclerView.getRight() + dX;
            bounds.right = recyclerView.getRight();

            // Every collected label row gets the same fade and shift; the strip's bottom becomes
            // the bottom of the last one found.
            if (afters != null) {
                for (RecyclerView.ViewHolder tmp : afters) {
                    if (tmp != null) {
                        tmp.itemView.setAlpha(alpha);
                        tmp.itemView.setTranslationX(dX);
                        bottom = lm.getDecoratedBottom(tmp.itemView);
                    }
                }
            }

            bounds.bottom = bottom;
            drawSwipeBackground(canvas, dX, recyclerView.getWidth() >> 1);
        } else {
            // Non-swipe states get the default drawing for the row alone.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

}
