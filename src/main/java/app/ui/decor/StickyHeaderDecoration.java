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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SettingsAdapter;
import app.callback.TextBinder;
import app.items.MenuItem2;
import app.model.GSlot;
import app.util.LiquidApplication;
import app.util.MediaRepository;

import com.melnotec.R;

import java.util.List;

/**
 * App specific RecyclerView.ItemDecoration used to display the group
 * headers.
 */

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

  // cached TextView used to draw the hader label
  private final TextView headerText;

  // holds a reference to the header view
  private final View headerView;

  // cached binder to bind values to header fields
  private final TextBinder headerBinder;
  private final Paint backgroundPaint = new Paint();
  private final float bandHeight = LiquidApplication.density;
  private final float diagonal = (float) Math.sqrt(2);
  // used to speedup the layout, we don't need to re-measure
  // and layout the header explicitly more than once
  private boolean headerMeasured = false;

  private final String label;
  private Paint cornerPaint;
  private Paint textPaint;
  private Path cornerPath;
  private int textOffset;
  private float cornerSize;

  public StickyHeaderDecoration(final int headerColor,
                  final String label,
                  final TextBinder headerBinder,
                  final View headerView) {
    this.label = label;
    this.headerBinder = headerBinder;

    Paint headerPaint = new Paint();
    headerPaint.setStyle(Paint.Style.FILL);
    headerPaint.setColor(headerColor);

    LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, bandHeight * 5, 0x88000000, 0x00000000,
        Shader.TileMode.CLAMP);

    backgroundPaint.setDither(true);
    backgroundPaint.setShader(gradient);

    this.headerView = headerView;
    // headerView must contain a view with id headerText, or the setTypeface call below fails on a
    // null view.
    this.headerText = headerView.findViewById(R.id.headerText);
    this.headerText.setTypeface(MediaRepository.getInstance().getCondensedTypeface());
    // Unlike CornerLabelDecoration, the paints are always created here; debugEnabled only gates
    // the drawing.
    initPaints();
  }

  /**
   * Draws a red corner with custom size and offset.
   */
  private void drawCorner(final Canvas c, final View view, final RecyclerView.LayoutManager lm) {
    int s = (int)(50* LiquidApplication.density);  // pixels of the red corner rectangle
    int w = lm.getDecoratedMeasuredWidth(view);
    int h = s;

    c.save();

    c.translate(lm.getDecoratedLeft(view), lm.getDecoratedTop(view));

    cornerPath.reset();
    cornerPath.moveTo(w - s, 0.0f);
    cornerPath.lineTo(w - s + cornerSize, 0.0f);
    cornerPath.lineTo(w, h - cornerSize);
    cornerPath.lineTo(w, h);
    cornerPath.lineTo(w - s, 0.0f);
    cornerPath.close();
    c.drawPath(cornerPath, cornerPaint);

    c.translate(w - s, 0.0f);
    c.rotate(45.0f);

    c.drawText(label, (h *  diagonal / 2.0f - textOffset), -5.0f* LiquidApplication.density, textPaint);

    c.rotate(-45.0f);
    c.translate(-w + s, 0.0f);
    c.restore();
  }

  /**
   * Draws the header to the Canvas at position 0,0, the header view
   * should always be laid out correctly before calling this method.
   */
  private void drawHeaderView(final Canvas c, final View view) {
    // Drawn at the canvas's current origin; nothing here translates it.
    view.draw(c);
  }

  /**
   * Measures and lays out the header view for the first time according
   * to our RecyclerView measurements.
   *
   * @param parent the RecyclerView parent
   * @param view   the user provided header view
   */
  private void layoutHeader(final ViewGroup parent, final View view) {
    // Width is fixed to the parent's width. Height is UNSPECIFIED so the header takes its natural
    // height.
    final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
    final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

    // Takes off the parent padding and applies the header's own layout params.
    final int childWidthSpec = ViewGroup.getChildMeasureSpec(
        widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);

    final int childHeightSpec = ViewGroup.getChildMeasureSpec(
        heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

    view.measure(childWidthSpec, childHeightSpec);

    // Laid out at 0,0; drawPushedHeader positions it by translating the canvas instead.
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
  }

  /**
   * Returns the first child that overlaps with the header view
   *
   * @param parent     the RecyclerView
   * @param headerBottom the header view bottom position
   *
   * @return the first child view that overlaps header view, null if there are none.
   */
  private View findOverlappingChild(final RecyclerView parent, final int headerBottom) {
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      // Finds the child that straddles the line: its top is at or above headerBottom and its
      // bottom is below it. A child whose bottom equals headerBottom does not count.
      if (child.getBottom() > headerBottom &&
          child.getTop() <= headerBottom) {
        return child;
      }
    }
    return null;
  }

  /**
   * Binds the header to the first item of the section group.
   *
   * @param position position of the first item in the adapter
   */
  private void bindHeader(final int position) {
    final int groupId = headerBinder.getItemType(position);
    headerBinder.bindText(headerText, groupId);
  }

  /**
   * Initializes icon drawing objects.
   */
  private void initPaints() {
    final float textSize = 10.0f* LiquidApplication.density;

    cornerPath = new Path();
    cornerPath.setFillType(Path.FillType.EVEN_ODD);

    cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    cornerPaint.setARGB(140, 255, 0, 0);
    cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    cornerPaint.setAntiAlias(true);

    Typeface custom = MediaRepository.getInstance().getSymbolTypeface();
    Rect textBounds = new Rect();

    // Create the label text paint
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(custom);

    // Measure the text and size the corner to fit it along the diagonal
    textPaint.getTextBounds(label, 0, label.length(), textBounds);
    textOffset = textBounds.width() / 2;
    cornerSize = (textBounds.height() + 10.0f* LiquidApplication.density) * diagonal;
  }

  /**
   * Draws the header view to canvas at the top of the overlapping child view
   */
  private void drawPushedHeader(final Canvas c, final View header, final View child) {
    c.save();
    // The header's bottom meets the child's top, so the header is pushed up as that child scrolls
    // up.
    c.translate(0, child.getTop() - header.getHeight());
    header.draw(c);
    c.restore();
  }

  /**
   * Draws the red corner for hidden menu items.
   */
  @Override
  public void onDraw(final Canvas c, final RecyclerView view, final RecyclerView.State state) {
    RecyclerView.LayoutManager lm = view.getLayoutManager();
    // get the recycler adapter
    SettingsAdapter adapter = (SettingsAdapter)view.getAdapter();
    if (adapter == null)
      return;

    List items = adapter.getItems();
    if (items == null) {
      return;
    }
    int childCount = view.getChildCount();
    for (int i = 0; i < childCount; i ++) {
      View child = view.getChildAt(i);
      int pos = view.getChildAdapterPosition(child);
      if (pos == RecyclerView.NO_POSITION)
        continue;
      // draw the corner labels for hidden menu items
      if (items.get(pos) == null || ((GSlot) items.get(pos)).getValue() == null)
        continue;
      // Non-null slot values must be MenuItem2. Hidden items get the corner label, except in debug
      // builds.
      if (!((GSlot) items.get(pos)).getValue().visible) {
        if (!LiquidApplication.debugEnabled) {
          drawCorner(c, child, lm);
        }
      }
    }
  }

  /**
   * Draws big rectangle shadow over the top of the
   * view and pushed header over view holders when
   * they visually begin a new list in the adapter.
   */
  @Override
  public void onDrawOver(final Canvas c, final RecyclerView view, final RecyclerView.State state) {
    View topChild = view.getChildAt(0);

    // With no children, or none bound to a position, only the top shadow is drawn.
    if (topChild == null) {
      c.drawRect(0, 0, c.getWidth(), bandHeight * 5, backgroundPaint);
      return;
    }

    final int topChildPosition = view.getChildAdapterPosition(topChild);
    if (topChildPosition == RecyclerView.NO_POSITION) {
      c.drawRect(0, 0, c.getWidth(), bandHeight * 5 , backgroundPaint);
      return;
    }

    // draw the header binding the position of the first view
    bindHeader(topChildPosition);

    // Measured once, against the parent's size at the first draw; later size changes are not
    // re-measured.
    if (!headerMeasured) {
      layoutHeader(view, headerView);
      headerMeasured = true;
    }

    // The header's laid-out bottom is the contact line.
    View childInContact = findOverlappingChild(view, headerView.getBottom());

    if (childInContact == null) {
      c.drawRect(0, 0, c.getWidth(), bandHeight * 5, backgroundPaint);
      return;
    }

    // When hasItem is true for the contact child, the header is pushed up by that child; otherwise
    // it is drawn fixed at the top. The shadow is drawn after the header in both branches so it
    // stays on top.
    if (headerBinder.hasItem(view.getChildAdapterPosition(childInContact))) {
      drawPushedHeader(c, headerView, childInContact);
      c.drawRect(0, 0, c.getWidth(), bandHeight * 5, backgroundPaint);
    } else {
      drawHeaderView(c, headerView);
      c.drawRect(0, 0, c.getWidth(), bandHeight * 5, backgroundPaint);
    }
  }
}
