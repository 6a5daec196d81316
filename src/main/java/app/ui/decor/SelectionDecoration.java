package app.ui.decor;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.AdapterListener;
import app.common.IntArrays;
import app.util.LiquidApplication;

/**
 * Decoration used along with the recycler view to display a marker banner
 * for the selected items along with shadows at the top and bottom.
 *
 * The banner gets applied to the selected item and the items that follow it; the tracked view
 * types are set with {@link #setViewTypes(int...)}.
 */

public class SelectionDecoration extends RecyclerView.ItemDecoration implements AdapterListener {

  protected Paint shadowPaint = new Paint();
  private final Paint topShadowPaint = new Paint();
  private final Paint bottomShadowPaint = new Paint();
  private final Paint highlightPaint = new Paint();
  private final Paint selectedPaint = new Paint();
  /**
   * -1 means nothing is selected; selectedSpan is then 0.
   */
  protected int selectedPosition = -1;
  /**
   * Number of items after selectedPosition that get the highlight.
   */
  private int selectedSpan;
  private int[] viewTypes = null;

  /** Density scale used for the shadow sizes. */
  protected float shadowSize = LiquidApplication.density;

  /** Padding applied to each item. */
  protected int padding = 0;

  /**
   * Creates an SelectionDecoration.
   *
   * @param headerColor the fill color of the selected and highlighted items
   * @param shadowColor the shadow color, you can use a transparent color to disable the  shadow
   */
  public SelectionDecoration(final int headerColor, final int shadowColor) {
    // The top mask uses its own fixed gradient, five shadowSize units tall; shadowColor only
    // affects the item shadows.
    LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, shadowSize * 5.0f , 0x88000000, 0x00000000,
        Shader.TileMode.CLAMP);
    LinearGradient topGradient = new LinearGradient(0.0f, 0.0f, 0.0f, shadowSize * 3.0f, shadowColor, 0x00000000,
        Shader.TileMode.CLAMP);
    // This gradient runs the other way from the top one, so it is darkest at its lower edge.
    LinearGradient bottomGradient = new LinearGradient(0.0f, 0.0f, 0.0f, shadowSize * 3.0f, 0x00000000, shadowColor,
        Shader.TileMode.CLAMP);

    shadowPaint.setDither(true);
    shadowPaint.setShader(gradient);

    topShadowPaint.setDither(true);
    topShadowPaint.setShader(topGradient);

    bottomShadowPaint.setDither(true);
    bottomShadowPaint.setShader(bottomGradient);

    highlightPaint.setColor(headerColor);
    selectedPaint.setColor(headerColor);
    // 1.5 times the header color's alpha, capped at 255. For example, alpha 100 gives 150, so the selected item
    // is drawn more opaque than the highlighted ones.
    selectedPaint.setAlpha(Math.min(255, (int)(highlightPaint.getAlpha() * 1.5f)));
  }

  /**  Draws highlight for listed view type */
  private void drawHighlight(Canvas canvas,
                            RecyclerView.LayoutManager lm,
                            View child) {
    canvas.drawRect(lm.getDecoratedLeft(child),
        lm.getDecoratedTop(child),
        lm.getDecoratedRight(child),
        lm.getDecoratedBottom(child), highlightPaint);
  }

  /** Draws the selected item and top shadow */
  private void drawSelectedItem(Canvas canvas,
                             RecyclerView.LayoutManager lm,
                             View child) {
    canvas.drawRect(lm.getDecoratedLeft(child),
        lm.getDecoratedTop(child),
        lm.getDecoratedRight(child),
        lm.getDecoratedBottom(child), selectedPaint);

    // draw the top shadow
    canvas.save();
    // The translation is undone by restore(), so later drawing is not shifted.
    canvas.translate(lm.getDecoratedLeft(child),lm.getDecoratedTop(child));
    canvas.drawRect(0,0,
        canvas.getWidth(),
        3f * shadowSize,
        topShadowPaint);
    canvas.restore();
  }

  /** Toggles the selection when an item of a tracked view type changes */
  @Override
  public void onAdapterChanged(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, int position, int count, int payload) {
    int viewType = adapter.getItemViewType(position);
    // Type 0 is always tracked, whether or not setViewTypes was called.
    if (viewType == 0 || viewTypes != null && IntArrays.contains(viewTypes, viewType)) {
      // A change on the selected item clears the selection. A change on any other tracked item
      // moves the selection there and takes count as the span.
      if (position == selectedPosition) {
        selectedPosition = -1;
        selectedSpan = 0;
      } else {
        selectedPosition = position;
        selectedSpan = count;
      }
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // The same padding goes above and below every item, with none at the sides.
    outRect.set(0, padding, 0, padding);
  }

  @Override
  public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    RecyclerView.LayoutManager lm = parent.getLayoutManager();
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i ++) {
      View child = parent.getChildAt(i);
      int position = parent.getChildAdapterPosition(child);
      // draw the selected items and highlight
      if (position == selectedPosition && selectedPosition != -1) {
        drawSelectedItem(canvas, lm, child);
      }
      // Highlights the selectedSpan items after the selection. For example, position 4 with span 3
      // highlights 5, 6 and 7.
      if (position < selectedPosition + 1 + selectedSpan && position > selectedPosition && selectedPosition != -1) {
        drawHighlight(canvas, lm, child);
      }
      // The bottom shadow goes on the last item in the range, or on the selected item itself when
      // the span is 0.
      if (position == selectedPosition + selectedSpan && selectedPosition != -1) {
        canvas.save();
        // Raised by its own height so the shadow ends at the value lm.getDecoratedBottom gives for the child.
        canvas.translate(lm.getDecoratedLeft(child), lm.getDecoratedBottom(child) - 3f * shadowSize);
        canvas.drawRect(0, 0, canvas.getWidth(), 3f * shadowSize, bottomShadowPaint);
        canvas.restore();
      }
    }
  }

  /**
   * Drawn at the canvas top whatever the scroll position.
   */
  @Override
  public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    // top shadow mask
    canvas.drawRect(0, 0, canvas.getWidth(), 5f * shadowSize, shadowPaint);
  }

  public void setViewTypes(int... viewTypes) {
    // Keeps the array as given; with null or an empty array only type 0 is tracked.
    this.viewTypes = viewTypes;
  }

  @Override
  public void reset() {
    // Returns to the same no-selection state that onAdapterChanged uses.
    selectedPosition = -1;
    selectedSpan = 0;
  }
}
