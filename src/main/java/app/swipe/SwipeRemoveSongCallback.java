/*
 * Handles long-press drag of song rows and, in list layouts, swipe-to-remove, reporting both to a
 * RangeListener. Drag works as in DragSwipeCallback: a SongActionViewHolder row below a dragged
 * song row is moved and darkened along with it, and the final position is corrected in clearView.
 * A swipe toward the end edge fades and shifts the song row and any following action row, while
 * drawSwipeBackground paints the revealed strip with a trash icon, a label and an edge shadow
 * whose colors switch past half the list width. onSwiped then asks the listener to remove the
 * item, and releaseBitmaps recycles the two prebuilt icons.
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
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.viewholder.SongActionViewHolder;
import com.melnotec.viewholder.SongViewHolder;

import app.callback.LifecycleListener;
import app.callback.RangeListener;

import app.util.LiquidApplication;
import app.util.MediaRepository;

import app.icons.TrashIconPainter;

public class SwipeRemoveSongCallback extends ItemTouchHelper.Callback {

    /**
     * First position of the drag and latest accepted target; -1 until onMove records one, reset in
     * clearView.
     */
    private int fromPosition = -1;
    private int toPosition = -1;
    private boolean dragStarted = false;
    /**
     * Set only on the first onMove step when an action row follows the dragged song row; it
     * changes step reports and the end correction in clearView.
     */
    private boolean hasHeaderAfter = false;

    /**
     * Revealed swipe strip, filled by onChildDraw and read by drawSwipeBackground in the same
     * call; one instance is reused for every frame.
     */
    private final RectF bounds = new RectF();

    private final RangeListener listener;
    private final float scale;
    private final Paint textPaint;
    private final Paint gradientPaint;
    private final String label;
    private final float textX, textHalfHeight;
    private final float rowHeight;
    private final int startColor, endColor;
    private final Bitmap startIcon, endIcon;

    /**
     * ctx must be an Activity, since its window's root view is passed to the icon painters.
     */
    public SwipeRemoveSongCallback(@NonNull RangeListener listener, Context ctx,
                                   @ColorInt int startColor, @ColorInt int endColor) {
        this.listener = listener;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(MediaRepository.getInstance().getCondensedTypeface());
        scale = LiquidApplication.density;

        // The shadow runs from transparent to darker translucent black over 5 density-scaled
        // pixels and is clamped beyond that; drawSwipeBackground places it at the right end of the
        // strip, next to the shifted row.
        int[] colors = new int[]{Color.TRANSPARENT, 0x22000000, 0x55000000};
        float[] positions = new float[]{0.3f, 0.85f, 1.0f};

        LinearGradient gradient = new LinearGradient(0, 0, scale * 5, 0, colors, positions, Shader.TileMode.CLAMP);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setShader(gradient);
        gradientPaint.setDither(true);
        textPaint.setTextSize(12f * scale);
        label = ctx.getResources().getString(R.string.removeSong);
        // Negative half of the label width, so center + textX is where a centered label starts.
        textX = -textPaint.measureText(label) / 2f;
        Rect tmp = new Rect();
        // Half the height of a capital letter, added to the row center to get a baseline that
        // centers the text vertically.
        textPaint.getTextBounds("R", 0, 1, tmp);
        textHalfHeight = tmp.height() >> 1;
        rowHeight = (int)ctx.getResources().getDimension(R.dimen.L4Height);
        // Icon size is a quarter of the row height divided by density; e.g. 216 px rows at density
        // 3 give 18.
        int iconSize = (int)(ctx.getResources().getDimension(R.dimen.L4Height) / scale / 4f);
        this.startColor = startColor;
        this.endColor = endColor;
        // Two copies of the same icon, tinted with the start and end colors, so each frame only
        // picks one.
        startIcon = MediaRepository.getInstance().themeManager.renderScaledBitmap(new TrashIconPainter(((Activity)ctx).getWindow().getDecorView().getRootView()), iconSize, startColor);
        endIcon = MediaRepository.getInstance().themeManager.renderScaledBitmap(new TrashIconPainter(((Activity)ctx).getWindow().getDecorView().getRootView()), iconSize, endColor);
    }

    private void drawOverlay(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) return;

        int top = manager.getDecoratedTop(view);
        int bottom = manager.getDecoratedBottom(view);

        canvas.save();
        float _dX = view.getLeft() + dX;
        float _dY = top + dY;

        canvas.clipRect(_dX, _dY, view.getRight() + dX, bottom + dY);
        canvas.translate(view.getLeft() + dX, _dY);

        canvas.drawColor(0x33000000);

        canvas.restore();
    }

    private int getDragFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        boolean isGrid = recyclerView.getLayoutManager() instanceof GridLayoutManager;
        // In a grid, songs drag in all four directions (0xf = UP|DOWN|LEFT|RIGHT); in a list only
        // vertically (0x3).
        if (isGrid) return viewHolder instanceof SongViewHolder ? 0xf : 0;
        return viewHolder instanceof SongViewHolder ? 0x3 : 0;
    }

    private int getSwipeFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        boolean isGrid = recyclerView.getLayoutManager() instanceof GridLayoutManager;
        if (isGrid) return 0;
        // Swipe exists only in list layouts and only toward the end edge (0x20 = END).
        return viewHolder instanceof SongViewHolder ? 0x20 : 0;
    }

    /**
     * Clips to the strip; label and icon are laid out around the list's horizontal center, so they
     * are uncovered gradually as the strip widens.
     */
    private void drawSwipeBackground(Canvas canvas, float dX, float halfWidth) {
        canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        canvas.drawColor(0x22000000);
        // The colors switch once dX passes half the width, matching the 0.5 swipe threshold; e.g.
        // with halfWidth 540, dX 600 uses endColor.
        if (dX > halfWidth) {
            textPaint.setColor(endColor);
        } else textPaint.setColor(startColor);

        Bitmap icon = dX > halfWidth ? endIcon : startIcon;
        // The icon's left edge is 1.5 icon widths before the label start, leaving half an icon
        // width between them; it is centered in the height of one row even when the strip also
        // covers an action row. Both icons are placed using the start icon's size.
        canvas.drawBitmap(icon,
                bounds.left + halfWidth + textX - (int)(startIcon.getWidth()*1.5),
                bounds.top + rowHeight / 2f - (startIcon.getHeight() >> 1),
                textPaint);
        canvas.drawText(label, bounds.left + halfWidth + textX, (bounds.top + rowHeight / 2f + textHalfHeight), textPaint);
        canvas.save();
        // Draws the 5-scaled-pixel shadow flush against the right edge of the strip.
        canvas.translate(bounds.right - 5 * scale, 0);
        canvas.drawRect(0, bounds.top, 5 * scale, bounds.bottom, gradientPaint);
        canvas.restore();
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof LifecycleListener) {
            ((LifecycleListener) viewHolder).onStop();
        }
        // onCleared is sent once per gesture for drags only; swipes do not trigger it.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && !dragStarted) {
            dragStarted = true;
            listener.onCleared();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        // The position is read when the swipe completes; the listener carries out the removal.
        listener.onItemRemoved(holder.getAdapterPosition());
    }

    /**
     * Neither icon can be drawn after this, so it must follow the last swipe frame that uses them.
     */
    public void releaseBitmaps() {
        startIcon.recycle();
        endIcon.recycle();
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Only a drag that ended away from its start is reported as a completed move.
        if (fromPosition != -1 && toPosition != -1 && fromPosition != toPosition) {
            dragStarted = false;
            // Moving up onto an action row steps the end back one; any other downward move steps
            // it forward one, so the action row is accounted for. E.g. from 2 to 5 with no action
            // row at 5 reports (2, 6).
            if (hasHeaderAfter) {
                if (recyclerView.findViewHolderForLayoutPosition(toPosition) instanceof SongActionViewHolder) {
                    if (fromPosition > toPosition) toPosition--;
                } else {
                    if (toPosition > fromPosition) toPosition++;
                }
            }
            hasHeaderAfter = false;
            listener.onRangeAdded(fromPosition, toPosition);
        }

        // A drag that came back to its start still reports equal bounds.
        if (fromPosition == toPosition && fromPosition != -1) listener.onRangeAdded(fromPosition, toPosition);

        toPosition = fromPosition = -1;
        dragStarted = false;
        hasHeaderAfter = false;
        // Swiping sets alpha directly in onChildDraw, so full opacity is restored here before the
        // holder is resumed.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof LifecycleListener) {
            ((LifecycleListener) viewHolder).onStart();
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(getDragFlags(recyclerView, viewHolder),
                getSwipeFlags(recyclerView, viewHolder));
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Without a layout manager nothing is drawn, not even the default drag translation.
        if (lm == null) return;

        RecyclerView.ViewHolder afterHolder = recyclerView.findViewHolderForLayoutPosition(viewHolder.getAdapterPosition() + 1);

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            int top, bottom;
            // Fades linearly with distance: on a 1000 px row, dX 250 gives alpha 0.75.
            float alpha = 1 - Math.abs(dX)  / (float)viewHolder.itemView.getWidth();

            top = lm.getDecoratedTop(viewHolder.itemView);
            bottom = lm.getDecoratedBottom(viewHolder.itemView);


            // The strip runs from the list's left edge to dX and starts at the song row's
            // decorated top.
            this.bounds.top = top;
            this.bounds.left = recyclerView.getLeft();
            this.bounds.right = this.bounds.left + dX;
            viewHolder.itemView.setAlpha(alpha);
            // Translation and alpha are applied directly rather than through the default drawing,
            // so the following action row can be given the same values.
            viewHolder.itemView.setTranslationX(dX);
            if (afterHolder instanceof  SongActionViewHolder) {
                afterHolder.itemView.setAlpha(alpha);
                afterHolder.itemView.setTranslationX(dX);
                // The strip's bottom extends to the action row so the background covers both.
                bottom = lm.getDecoratedBottom(afterHolder.itemView);
            }
            bounds.bottom = bottom;

            drawSwipeBackground(canvas, dX, recyclerView.getWidth() >> 1);
        } else {
            // Drag: default translation for the row, and the same for a following action row so
            // they move together.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if (afterHolder instanceof  SongActionViewHolder) {
                super.onChildDraw(canvas, recyclerView, afterHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }
    }

    @Override
    public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            View v = viewHolder.itemView;
            if (isCurrentlyActive) {
                drawOverlay(canvas, recyclerView, v, dX, dY);
            }
            // fromPosition == -1 covers the start of a drag, before onMove has checked for an
            // action row.
            if (hasHeaderAfter || (fromPosition == -1)) {
                RecyclerView.ViewHolder after = recyclerView.findViewHolderForLayoutPosition(viewHolder.getAdapterPosition() + 1);
                if (after instanceof SongActionViewHolder) {
                    if (isCurrentlyActive) {
                        drawOverlay(canvas, recyclerView, after.itemView, dX, dY);
                    }
                }
            }
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Rows of different view types never swap.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (target instanceof SongViewHolder) {
            RecyclerView.ViewHolder after = recyclerView.findViewHolderForLayoutPosition(viewHolder.getAdapterPosition() + 1);
            // hasHeaderAfter is decided only on the first step and kept until clearView.
            if (after instanceof SongActionViewHolder && (fromPosition == -1)) {
                hasHeaderAfter = true;
            }
            int startPos = viewHolder.getAdapterPosition();
            int endPos = target.getAdapterPosition();
            // Each step is reported at once; only the first start and the latest end are kept for
            // clearView.
            if (!hasHeaderAfter) {
                listener.onRangeChanged(startPos, endPos);
            } else listener.onRangeRemoved(startPos, endPos);
            if (fromPosition == -1) fromPosition = startPos;
            toPosition = endPos;
            // Every song target of the same view type is accepted.
            return true;
        } else return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder holder) {
        return 0.5f;
    }

}
