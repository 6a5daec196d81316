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

import app.util.LiquidApplication;
import app.util.MediaRepository;

/**
 * App specific RecyclerView.ItemDecoration used to display a top shadow and a red corner label.
 *
 * Only one corner will be displayed and it's applied to the top-right position
 * of the first visible child.
 */

public class CornerLabelDecoration extends RecyclerView.ItemDecoration {

  private final Paint backgroundPaint = new Paint();
  private final float bandHeight = LiquidApplication.density;
  /**
   * √2 ≈ 1.414 converts between a square's side and its 45° diagonal.
   */
  private final float diagonal = (float)Math.sqrt(2);
  private final String label;
  private Paint cornerPaint;
  private Paint textPaint;
  private Path cornerPath;
  private int textOffset;
  private float cornerSize;

  /**
   * Creates an CornerLabelDecoration.
   *
   * @param label Label text
   */
  public CornerLabelDecoration(final String label) {
    this.label = label;

    LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, bandHeight * 5, 0x88000000, 0x00000000,
        Shader.TileMode.CLAMP);

    backgroundPaint.setDither(true);
    backgroundPaint.setShader(gradient);

    // In debug builds the paints and path stay null; onDrawOver() checks the same flag before drawCorner
    // uses them.
    if (!LiquidApplication.debugEnabled)
      initPaints();
  }

  /**
   * Draws a red corner with custom size and offset.
   */
  private void drawCorner(final Canvas c, final View view, final RecyclerView.LayoutManager lm) {
    int s = (int)(50* LiquidApplication.density);  // pixels of the red corner rectangle
    int w = lm.getDecoratedMeasuredWidth(view);
    // The corner area is a square of side s.
    int h = s;

    c.save();

    c.translate(lm.getDecoratedLeft(view), lm.getDecoratedTop(view));

    cornerPath.reset();
    // This outlines a band across the top-right corner, from the top edge to the right edge. For
    // example, s=100 and cornerSize=30 span x from w-100 to w-70 on top and y from 70 to 100 on
    // the right.
    cornerPath.moveTo(w - s, 0.0f);
    cornerPath.lineTo(w - s + cornerSize, 0.0f);
    cornerPath.lineTo(w, h - cornerSize);
    cornerPath.lineTo(w, h);
    cornerPath.lineTo(w - s, 0.0f);
    cornerPath.close();
    c.drawPath(cornerPath, cornerPaint);

    // Rotating about the band's top-left corner makes the text run along the diagonal.
    c.translate(w - s, 0.0f);
    c.rotate(45.0f);

    // h*√2/2 is half the diagonal, and subtracting half the text width centers the label on it.
    // The baseline sits five density units above the rotated axis.
    c.drawText(label, (h *  diagonal / 2.0f - textOffset), -5.0f* LiquidApplication.density, textPaint);

    c.rotate(-45.0f);
    c.translate(-w + s, 0.0f);
    c.restore();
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
    // Half the text width, used to center the label along the diagonal.
    textOffset = textBounds.width() / 2;
    // The band width is the text height plus ten density units of margin, times √2 for the length
    // along each edge. For example, text height 20 at density 1 gives 30*1.414 ≈ 42.4 px.
    cornerSize = (textBounds.height() + 10.0f* LiquidApplication.density) * diagonal;
  }

  /**
   * Draws big rectangle shadow over the top of the
   * view and red corner over the first visible child
   */
  @Override
  public void onDrawOver(final Canvas c, final RecyclerView view, final RecyclerView.State state) {
    // Top shadow band five density units tall, drawn on every frame.
    c.drawRect(0, 0, c.getWidth(), bandHeight * 5, backgroundPaint);

    RecyclerView.LayoutManager lm = view.getLayoutManager();

    // draw corner at the top only
    if (!LiquidApplication.debugEnabled) {
      // Only the child at index 0 gets the corner.
      View child = view.getChildAt(0);
      if (child != null) {
        drawCorner(c, child, lm);
      }
    }
  }
}
