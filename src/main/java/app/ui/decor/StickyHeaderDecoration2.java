/*
 * Marks one selected row and the row after it in a RecyclerView. onItemChanged toggles
 * selectedPosition for rows of view type 0. onDraw then tints the selected row under a 3dp accent
 * strip at its top, fills the next row with the background color, and ends that row with an accent
 * strip along its bottom. onDrawOver adds a 5dp fading shadow at the list's top, and reset clears
 * the selection.
 */
package app.ui.decor;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.tracker.PlaybackController;

import app.util.LiquidApplication;

public class StickyHeaderDecoration2 extends RecyclerView.ItemDecoration implements PlaybackController.AdapterCallback {

	private final Paint shadowPaint = new Paint(), dividerPaint = new Paint(), fillPaint = new Paint(),
			tintPaint = new Paint();
	Paint bottomPaint = new Paint();
	private final int padding;
	/**
	 * -1 means no selection, and in that case onDraw draws nothing.
	 */
	int selectedPosition = -1;
	float density = LiquidApplication.density;

	public StickyHeaderDecoration2(int backgroundColor, int accentColor) {
		padding = 0;

		LinearGradient shadowGradient = new LinearGradient(0, 0, 0, density * 5, 0x88000000, 0x00000000, Shader.TileMode.CLAMP);
		LinearGradient dividerGradient = new LinearGradient(0, 0, 0, density * 3, accentColor, 0, Shader.TileMode.CLAMP);
		LinearGradient footerGradient = new LinearGradient(0, 0, 0, density * 3, 0, accentColor, Shader.TileMode.CLAMP);
		shadowPaint.setDither(true);
		shadowPaint.setShader(shadowGradient);
		dividerPaint.setDither(true);
		dividerPaint.setShader(dividerGradient);
		bottomPaint.setDither(true);
		bottomPaint.setShader(footerGradient);
		fillPaint.setColor(backgroundColor);
		tintPaint.setColor(backgroundColor);
		// The selected row uses 1.5 times the background alpha, capped at 255, so alpha 0x66 (102)
		// becomes 153.
		tintPaint.setAlpha(Math.min(255, (int) (fillPaint.getAlpha() * 1.5f)));
	}

	/**
	 * Calling again with the selected position clears it; other positions of view type 0 replace
	 * it.
	 */
	@Override public void onItemChanged(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
		if (adapter.getItemViewType(position) == 0) {
			if (position == selectedPosition)
				selectedPosition = -1;
			else selectedPosition = position;
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// padding is always 0, so every side's offset is zero and replaces whatever the superclass
		// set.
		outRect.set(padding, padding, padding, padding);
	}

	@Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutManager lm = parent.getLayoutManager();

		for (int i = 0; i < parent.getChildCount(); ++i) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == selectedPosition && selectedPosition != -1)
				drawSelectedItem(c, lm, child);
			// With selectedPosition 4, row 5 gets the fill and the closing strip, so the selection
			// covers two rows.
			if (position == selectedPosition + 1 && selectedPosition != -1) {
				drawFillRect(c, lm, child);
				c.save();
				c.translate(lm.getDecoratedLeft(child), lm.getDecoratedBottom(child) - 3 * density);
				c.drawRect(0, 0, c.getWidth(), 3 * density, bottomPaint);
				c.restore();
			}
		}
	}

	@Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		c.drawRect(0, 0, c.getWidth(), density* 5, shadowPaint);
	}

	/**
	 * Uses the same color as the selected row's tint, but at the color's own alpha.
	 */
	void drawFillRect(Canvas c, RecyclerView.LayoutManager lm, View item) {
		c.drawRect(lm.getDecoratedLeft(item), lm.getDecoratedTop(item), lm.getDecoratedRight(item), lm.getDecoratedBottom(item), fillPaint);
	}

	/**
	 * tintPaint has 1.5 times the fill alpha, so this row is more opaque than the one after it;
	 * the strip spans the full canvas width from the row's left edge.
	 */
	void drawSelectedItem(Canvas c, RecyclerView.LayoutManager lm, View item) {
		c.drawRect(lm.getDecoratedLeft(item), lm.getDecoratedTop(item), lm.getDecoratedRight(item), lm.getDecoratedBottom(item), tintPaint);
		c.save();
		c.translate(lm.getDecoratedLeft(item), lm.getDecoratedTop(item));
		c.drawRect(0, 0, c.getWidth(), 3 * density, dividerPaint);
		c.restore();
	}

	public void reset() {
		selectedPosition = -1;
	}
}
