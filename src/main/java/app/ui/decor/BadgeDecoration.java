/*
 * Draws a selection overlay on RecyclerView items and small rounded label pills over part of the
 * selected range. It builds on StickyHeaderDecoration2 and receives selection changes through the
 * PlaybackListener callback onItemChanged. onDraw paints the selected item, the items after it and
 * a bottom band, and onDrawOver adds the pills. The label is measured once in the constructor and
 * that size is reused on every draw.
 */
package app.ui.decor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RecognitionAdapter2;
import app.cloud.PlaybackController;
import app.util.LiquidApplication;
import app.util.MediaRepository;

/**
 * BadgeDecoration class used along with the recycler view item decoration
 * to display the card badge labels and placement.
 */

public class BadgeDecoration extends StickyHeaderDecoration2 implements PlaybackController.PlaybackListener {
  /**
   * Number of items after selectedPosition that count as selected; deselecting and reset() set it
   * to 0, which leaves the ranges tested in onDraw and onDrawOver empty.
   */
  private int selectedCount;
  private final String label;
  private final Paint textPaint;
  private final Paint pillPaint;
  private final RectF pillRect;
  private final float cornerRadius;
  private final int textWidth;
  private final int textHeight;

  /**
   * Creates a BadgeDecoration.
   *
   * @param label Label text
   */
  public BadgeDecoration(final int fillColor, final int bandColor, final String label, final int textColor) {
    super(fillColor, bandColor);

    final float textSize = 10.0f* density;
    this.label = label;

    // compute a combined color
    int color = blendColors(Color.parseColor(String.format("#%02x%02x%02x%02x", 140, 255, 0, 0)), textColor);

    this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.textPaint.setStyle(Paint.Style.FILL);
    this.textPaint.setColor(Color.WHITE);
    this.textPaint.setTextSize(textSize);
    this.textPaint.setTypeface(MediaRepository.getInstance().getSymbolTypeface());

    Rect bounds = new Rect();

    textPaint.getTextBounds(label, 0, label.length(), bounds);

    this.textWidth = bounds.width();
    this.textHeight = bounds.height();

    this.pillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.pillPaint.setColor(color);
    // Applied after setColor, so it replaces the alpha produced by blendColors and keeps only the
    // averaged RGB.
    this.pillPaint.setAlpha(255);
    this.pillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    this.pillPaint.setAntiAlias(true);

    this.cornerRadius = 2 * density;

    this.pillRect = new RectF();
  }

  /**
   * Draws a pill around a badge with custom color and offset.
   */
  private void drawPill(final Canvas c, final View view, final RecyclerView.LayoutManager lm) {
    int pillHeight = lm.getDecoratedMeasuredHeight(view); 
    int pillXOffset = lm.getDecoratedMeasuredWidth(view);
    // Centers the pill on the item with 6dp above and below the text; e.g. height 100, textHeight
    // 14 and density 2 give top 31 and bottom 69.
    int pillYOffset = (pillHeight - textHeight) / 2 - (int)(6 * density);

    pillRect.top = pillYOffset;
    pillRect.bottom = pillHeight - pillYOffset;
    // The right edge sits 5dp inside the item's width and the left edge textWidth plus 15dp inside
    // it, so text drawn from 10dp has 5dp on either side.
    pillRect.left = pillXOffset - textWidth - 15.0f*density;
    pillRect.right = pillXOffset - 5.0f*density;

    c.save();
    // The coordinates above are relative to the item, so the canvas moves to its decorated corner;
    // save/restore keeps that shift from reaching the next child.
    c.translate(lm.getDecoratedLeft(view), lm.getDecoratedTop(view));
    c.drawRoundRect(pillRect, cornerRadius, cornerRadius, pillPaint);
    c.drawText(label,
        pillXOffset - textWidth - 10.0f*density,
        (pillHeight+ textHeight) * 0.5f,
        textPaint);
    c.restore();
  }

  /**
   * Returns the channel-wise average of two colors, alpha included.
   * @param c1 first color
   * @param c2 second color
   * @return the averaged color
   */
  private int blendColors(int c1, int c2) {

    float r1 = Color.red(c1) / 255.0f;
    float g1 = Color.green(c1) / 255.0f;
    float b1 = Color.blue(c1) / 255.0f;

    float r2 = Color.red(c2) / 255.0f;
    float g2 = Color.green(c2) / 255.0f;
    float b2 = Color.blue(c2) / 255.0f;

    float a1 = Color.alpha(c1) / 255.0f;
    float a2 = Color.alpha(c2) / 255.0f;

    // Each channel is the plain mean truncated to an int; e.g. red 255 and 0 give 127, and alpha
    // 140 and 255 give 197.
    float a_mixed = (a1 + a2) / 2.0f;

    return Color.argb((int)(a_mixed * 255), (int)((r1 + r2) / 2.0 * 255),
        (int)((g1 + g2) / 2.0 * 255),
        (int)((b1 + b2) / 2.0 * 255));
  }

  /**
   * Acts only on view type 8: a change at the selected position clears the selection, and any
   * other position becomes selected with count following items, e.g. 4 with count 3 covers 4 to 7.
   */
  @Override
  public void onItemChanged(RecognitionAdapter2 adapter, int position, int count) {
    if (adapter.getItemViewType(position) == 8) {
      if (position == selectedPosition) {
        selectedPosition = -1;
        selectedCount = 0;
      } else {
        selectedPosition = position;
        selectedCount = count;
      }
    }
  }

  @Override
  public void onDraw(final Canvas c, final RecyclerView view, final RecyclerView.State state) {
    RecyclerView.LayoutManager lm = view.getLayoutManager();
    int childCount = view.getChildCount();
    for (int i = 0; i < childCount; i ++) {
      View child = view.getChildAt(i);
      int position = view.getChildAdapterPosition(child);
      // draw the selected items and highlight
      if (position == selectedPosition && selectedPosition != -1) {
        drawSelectedItem(c, lm, child);
      }
      if (position < selectedPosition + 1 + selectedCount && position > selectedPosition && selectedPosition != -1) {
        drawFillRect(c, lm, child);
      }
      // draw the bottom edge of the selected range
      if (position == selectedPosition + selectedCount && selectedPosition != -1) {
        c.save();
        c.translate(lm.getDecoratedLeft(child), lm.getDecoratedBottom(child) - 3f * density);
        c.drawRect(0, 0, c.getWidth(), 3f * density, bottomPaint);
        c.restore();
      }
    }
  }

  /**
   * Draws the parent's overlay and the badges of the selected range
   */
  @Override
  public void onDrawOver(final Canvas c, final RecyclerView view, final RecyclerView.State state) {
    super.onDrawOver(c, view, state);
    RecyclerView.LayoutManager lm = view.getLayoutManager();
    int childCount = view.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = view.getChildAt(i);
      int position = view.getChildAdapterPosition(child);
      // Pills skip the first five items after the selection; e.g. selectedPosition 10 with count 8
      // puts them on 16 and 17. In the reset state of -1 and 0 the upper bound is 0, so none are
      // drawn.
      if (position >= selectedPosition + 1 + 5 && position < selectedPosition + 1 + selectedCount) {
        if (!LiquidApplication.debugEnabled) {
          drawPill(c, child, lm);
        }
      }
    }
  }

  @Override
  public void reset() {
    this.selectedPosition = -1;
    this.selectedCount = 0;
  }
}
