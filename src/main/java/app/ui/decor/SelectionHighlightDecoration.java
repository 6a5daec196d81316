/*
 * Fills chosen rows with one solid color and draws a fading 5dp shadow over the top of the list.
 * Which rows are chosen depends on the adapter: for a SectionAdapter, rows whose item is a CSlot
 * with hidden set; for a PresetFilterAdapter, the row at its selectedPosition. Other adapters get
 * only the shadow.
 */
package app.ui.decor;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PresetFilterAdapter;
import app.adapter.SectionAdapter;

import app.items.TrackRef;

import app.model.CSlot;

import app.util.LiquidApplication;

import java.util.List;

public class SelectionHighlightDecoration extends RecyclerView.ItemDecoration {

	private final Paint shadowPaint = new Paint();
	private final float density = LiquidApplication.density;
	private final Paint highlightPaint = new Paint();

	public SelectionHighlightDecoration(int color) {
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(color);

		LinearGradient shadowGradient = new LinearGradient(0, 0, 0, density * 5, 0x88000000, 0x00000000, Shader.TileMode.CLAMP);
		shadowPaint.setDither(true);
		shadowPaint.setShader(shadowGradient);
	}

	@SuppressWarnings("rawtypes") @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutManager lm = parent.getLayoutManager();
		if (parent.getAdapter() instanceof SectionAdapter) {
			List filterList = ((SectionAdapter) parent.getAdapter()).getItems();
			for (int i = 0; i < parent.getChildCount(); ++i) {
				View child = parent.getChildAt(i);
				int position = parent.getChildAdapterPosition(child);
				// Children without an adapter position are skipped before the item list is
				// indexed.
				if (position == RecyclerView.NO_POSITION)
					continue;
				// The instanceof check lets items of other slot types pass without a fill.
				if (filterList.get(position) instanceof CSlot &&
						((CSlot) filterList.get(position)).getValue().hidden)
					c.drawRect(lm.getDecoratedLeft(child), lm.getDecoratedTop(child), lm.getDecoratedRight(child), lm.getDecoratedBottom(child),
							highlightPaint);
			}
		}
		else if (parent.getAdapter() instanceof PresetFilterAdapter) {
			PresetFilterAdapter filterAdapter = (PresetFilterAdapter) parent.getAdapter();
			for (int i = 0; i < parent.getChildCount(); ++i) {
				View child = parent.getChildAt(i);
				int position = parent.getChildAdapterPosition(child);
				// The adapter's selection is read on every draw, so the highlight follows it
				// without any state kept here.
				if (position == filterAdapter.selectedPosition)
					c.drawRect(lm.getDecoratedLeft(child), lm.getDecoratedTop(child), lm.getDecoratedRight(child), lm.getDecoratedBottom(child),
							highlightPaint);
			}
		}
	}

	/**
	 * Runs after the rows, so the shadow sits over scrolling content.
	 */
	@Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		c.drawRect(0, 0, c.getWidth(), density* 5, shadowPaint);
	}
}
