/*
 * Overlays a diagonal red text ribbon on the top-right corner of each visible row of a
 * ThemeListAdapter whose QueueEntry is not pinned, and lays a fading shadow along the list's top
 * edge. The text is measured once in the constructor, and each onDraw sizes the ribbon from the
 * row's own measured height.
 */
package app.ui.decor;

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

import app.adapter.ThemeListAdapter;

import app.items.QueueEntry;

import app.model.NSlot;

import app.util.LiquidApplication;
import app.util.MediaRepository;

import java.util.List;

public class RibbonDecoration extends RecyclerView.ItemDecoration {

	private final Paint fillPaint = new Paint();
	private final String ribbonText;
	private final Paint ribbonPaint;
	private final Path ribbonPath;
	private final float density = LiquidApplication.density;
	private final int textHalfWidth;
	private final Paint textPaint;
	private final float ribbonLength;
	private final float sqrt2 = (float) Math.sqrt(2);

	public RibbonDecoration(String text) {
		ribbonText = text;
		ribbonPath = new Path();
		ribbonPath.setFillType(Path.FillType.EVEN_ODD);
		ribbonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ribbonPaint.setARGB(0x8C, 0xFF, 0x00, 0x00);
		ribbonPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		ribbonPaint.setAntiAlias(true);

		LinearGradient shadowGradient = new LinearGradient(0, 0, 0, density * 5, 0x88000000, 0x00000000, Shader.TileMode.CLAMP);
		fillPaint.setDither(true);
		fillPaint.setShader(shadowGradient);

		final float textsize = 10 * LiquidApplication.density;
		Typeface symbols = MediaRepository.getInstance().getSymbolTypeface();
		final Rect bounds = new Rect();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textsize);
		textPaint.setTypeface(symbols);
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		textHalfWidth = bounds.width() / 2;

		// The band's edges are sqrt2 times its thickness, which makes it text height plus 10dp
		// thick.
		ribbonLength = (bounds.height() + 10 * LiquidApplication.density) * sqrt2;
	}

	/**
	 * The band's inner diagonal runs from (parW - cardSize, 0) to (parW, cardSize), so in a
	 * 60px-tall row it starts 60px left of the right edge and ends at the bottom-right corner.
	 */
	private void drawRibbon(Canvas c, View child, RecyclerView.LayoutManager lm) {
		final int cardSize = lm.getDecoratedMeasuredHeight(child);
		final int parW = lm.getDecoratedMeasuredWidth(child);
		c.save();
		c.translate(lm.getDecoratedLeft(child), lm.getDecoratedTop(child));
		// The path is a shared field and is cleared before each rebuild.
		ribbonPath.reset();
		ribbonPath.moveTo(parW - cardSize, 0);
		ribbonPath.lineTo(parW - cardSize + ribbonLength, 0);
		ribbonPath.lineTo(parW, cardSize - ribbonLength);
		ribbonPath.lineTo(parW, cardSize);
		ribbonPath.lineTo(parW - cardSize, 0);
		ribbonPath.close();
		c.drawPath(ribbonPath, ribbonPaint);
		c.translate(parW - cardSize, 0);
		c.rotate(45);
		// In the rotated frame x follows the diagonal, which is sqrt2 * cardSize long, so this
		// centres the text; the -5dp baseline keeps it inside the band.
		c.drawText(ribbonText, sqrt2 * cardSize / 2 - textHalfWidth, -5 * LiquidApplication.density, textPaint);
		c.rotate(-45);
		c.translate(-parW + cardSize, 0);
		c.restore();
	}

	@SuppressWarnings("rawtypes") @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutManager lm = parent.getLayoutManager();
		ThemeListAdapter adapter = (ThemeListAdapter) parent.getAdapter();
		// Without an adapter or an item list there are no entries to look up.
		if (adapter == null)
			return;
		List list = adapter.getItems();
		if (list == null)
			return;

		for (int i = 0; i < parent.getChildCount(); ++i) {
			View child = parent.getChildAt(i);
			int pos = parent.getChildAdapterPosition(child);
			// Skips children being removed (NO_POSITION), positions past the end of the list,
			// pinned entries, and every row while debug mode is on.
			if (pos == RecyclerView.NO_POSITION || pos >= list.size() || ((QueueEntry) ((NSlot) list.get(pos)).getValue()).pinned || LiquidApplication.debugEnabled)
				continue;
			drawRibbon(c, child, lm);
		}
	}

	@Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Drawn after the rows, so the 5dp shadow stays on top while content scrolls beneath it.
		c.drawRect(0, 0, c.getWidth(), density * 5, fillPaint);
	}
}
