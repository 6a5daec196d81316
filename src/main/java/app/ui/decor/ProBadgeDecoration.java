/*
 * Paints a selection group and corner badges behind the rows of a RecyclerView backed by a
 * SceneAdapter. onAdapterChanged records which row of view type 0 is selected and how many rows
 * after it belong to its group. Each onDraw pass reads that state to tint the selected row under
 * an accent strip, fill the rows that follow, and close the group with an accent strip at the
 * bottom of its last row. Rows whose ViewConfig is expanded get a diagonal text ribbon unless
 * debug mode is on, and onDrawOver lays a fading shadow along the list's top edge.
 */
package app.ui.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SceneAdapter;

import app.callback.AdapterListener;

import app.items.ViewConfig;

import app.model.HSlot;

import app.util.LiquidApplication;
import app.util.MediaRepository;

import com.melnotec.R;

import java.util.List;

public class ProBadgeDecoration extends RecyclerView.ItemDecoration implements AdapterListener {

	private final Paint shadowPaint = new Paint(), headerPaint = new Paint(), bottomPaint = new Paint(), fillPaint = new Paint(),
			tintPaint = new Paint();
	private final Path ribbonPath;
	private final Paint ribbonPaint, textPaint;
	private final float sqrt2 = (float) Math.sqrt(2);
	private final float ribbonLength;
	private final int textHalfWidth;
	protected int selectedPosition = -1;
	/**
	 * Rows after selectedPosition that share its fill; -1 and 0 together mean nothing is selected.
	 */
	private int selectedSpan;
	protected float density = LiquidApplication.density;
	private final String badgeText;

	public ProBadgeDecoration(Context context, int backgroundColor, int accentColor) {
		LinearGradient shadowGradient = new LinearGradient(0, 0, 0, density * 5, 0x88000000, 0x00000000, Shader.TileMode.CLAMP);
		LinearGradient headerGradient = new LinearGradient(0, 0, 0, density * 3, accentColor, 0, Shader.TileMode.CLAMP);
		LinearGradient footerGradient = new LinearGradient(0, 0, 0, density * 3, 0, accentColor, Shader.TileMode.CLAMP);
		shadowPaint.setDither(true);
		shadowPaint.setShader(shadowGradient);
		headerPaint.setDither(true);
		headerPaint.setShader(headerGradient);
		bottomPaint.setDither(true);
		bottomPaint.setShader(footerGradient);
		fillPaint.setColor(backgroundColor);
		tintPaint.setColor(backgroundColor);
		// The selected row uses 1.5 times the background alpha, capped at 255, so alpha 0x66 (102)
		// becomes 153.
		tintPaint.setAlpha(Math.min(255, (int) (fillPaint.getAlpha() * 1.5f)));

		final float textsize = 10 * LiquidApplication.density;
		Typeface symbols = MediaRepository.getInstance().getSymbolTypeface();
		badgeText = context.getResources().getString(R.string.gopro);
		final Rect bounds = new Rect();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textsize);
		textPaint.setTypeface(symbols);
		textPaint.getTextBounds(badgeText, 0, badgeText.length(), bounds);
		textHalfWidth = bounds.width() / 2;

		// Each edge of the 45-degree band is sqrt2 times its thickness, so the band is text height
		// plus 10dp thick; a 12px text height at density 2 gives about 45px along each edge.
		ribbonLength = (bounds.height() + 10 * LiquidApplication.density) * sqrt2;
		ribbonPath = new Path();
		ribbonPath.setFillType(Path.FillType.EVEN_ODD);
		ribbonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ribbonPaint.setARGB(0x8C, 0xFF, 0x00, 0x00);
		ribbonPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		ribbonPaint.setAntiAlias(true);
	}

	private void drawTintRect(Canvas c, RecyclerView.LayoutManager lm, View item) {
		c.drawRect(lm.getDecoratedLeft(item), lm.getDecoratedTop(item), lm.getDecoratedRight(item), lm.getDecoratedBottom(item), fillPaint);
	}

	/**
	 * The accent strip spans the whole canvas width, starting at the row's left edge.
	 */
	private void drawSelectedHeader(Canvas c, RecyclerView.LayoutManager lm, View item) {
		c.drawRect(lm.getDecoratedLeft(item), lm.getDecoratedTop(item), lm.getDecoratedRight(item), lm.getDecoratedBottom(item), tintPaint);
		c.save();
		c.translate(lm.getDecoratedLeft(item), lm.getDecoratedTop(item));
		c.drawRect(0, 0, c.getWidth(), 3 * density, headerPaint);
		c.restore();
	}

	/**
	 * Builds a 50dp band that cuts off the item's top-right corner, from the diagonal (parW -
	 * 50dp, 0) to (parW, 50dp) out by ribbonLength toward the corner; parW is the canvas width.
	 */
	private void drawRibbon(Canvas c, float parW, RecyclerView.LayoutManager lm, View item) {
		final float ribbonSize = 50 * LiquidApplication.density;
		c.save();
		c.translate(lm.getDecoratedLeft(item), lm.getDecoratedTop(item));
		ribbonPath.reset();
		ribbonPath.moveTo(parW - ribbonSize, 0);
		ribbonPath.lineTo(parW - ribbonSize + ribbonLength, 0);
		ribbonPath.lineTo(parW, ribbonSize - ribbonLength);
		ribbonPath.lineTo(parW, ribbonSize);
		ribbonPath.lineTo(parW - ribbonSize, 0);
		ribbonPath.close();
		c.drawPath(ribbonPath, ribbonPaint);
		c.translate(parW - ribbonSize, 0);
		// After rotating, x runs along that diagonal, which is sqrt2 * ribbonSize long, so
		// subtracting half the text width centres the text; the -5dp baseline places it inside the
		// band.
		c.rotate(45);
		c.drawText(badgeText, sqrt2 * ribbonSize / 2 - textHalfWidth, -5 * LiquidApplication.density, textPaint);
		c.rotate(-45);
		c.translate(-parW + ribbonSize, 0);
		c.restore();
	}

	/**
	 * Passing the selected row again clears it; any other row of view type 0 becomes selected with
	 * its span, e.g. position 4 with span 2 groups rows 4 to 6.
	 */
	@Override public void onAdapterChanged(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, int position, int span, int itemCount) {
		if (adapter.getItemViewType(position) == 0) {
			if (position == selectedPosition) {
				selectedPosition = -1;
				selectedSpan = 0;
			}
			else {
				selectedPosition = position;
				selectedSpan = span;
			}
		}
	}

	@SuppressWarnings("rawtypes") @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutManager lm = parent.getLayoutManager();
		List filterList = ((SceneAdapter) parent.getAdapter()).getItems();

		for (int i = 0; i < parent.getChildCount(); ++i) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == selectedPosition && selectedPosition != -1)
				drawSelectedHeader(c, lm, child);
			if ((position < selectedPosition + 1 + selectedSpan && position > selectedPosition) && selectedPosition != -1)
				drawTintRect(c, lm, child);

			// The group's last row; with span 0 it is the selected row itself and carries both
			// strips.
			if (position == selectedPosition + selectedSpan && selectedPosition != -1) {
				c.save();
				c.translate(lm.getDecoratedLeft(child), lm.getDecoratedBottom(child) - 3 * density);
				c.drawRect(0, 0, c.getWidth(), 3 * density, bottomPaint);
				c.restore();
			}
			// The group's last row gets no ribbon; with no selection this is -1, so children
			// without an adapter position are skipped as well.
			if (position == selectedPosition + selectedSpan)
				continue;
			// While a selection exists the adapter has one row more than the list; e.g. with row 4
			// selected, position 7 reads entry 6.
			int itemCount = filterList.size() + (selectedPosition != -1 ? 1 : 0);
			if (position < itemCount && position >= 0) {
				// Rows after the selected one are shifted by one in the adapter
				int entryPosition = position - (selectedPosition >= 0 && position > selectedPosition ? 1 : 0);
				ViewConfig entry = (ViewConfig) ((HSlot) filterList.get(entryPosition)).getValue();
				if (entry.expanded && !LiquidApplication.debugEnabled)
					drawRibbon(c, c.getWidth(), lm, child);
			}
		}
	}

	@Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		c.drawRect(0, 0, c.getWidth(), density* 5, shadowPaint);
	}
	@Override public void reset() {
		selectedPosition = -1;
		selectedSpan = 0;
	}
}
