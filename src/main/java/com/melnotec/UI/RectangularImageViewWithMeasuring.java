/*
 * An ImageView that paints its bitmap into a rounded rectangle filling the view, using a
 * BitmapShader. It can also draw an overlay bitmap, a dark ring and a centred text label with
 * "vol" under it. Each image setter turns its input into a Bitmap, puts a clamped shader on
 * imagePaint and calls updateLayout. updateLayout maps the bitmap into innerRect, inset 30 pixels,
 * through createImageMatrix. onMeasure shrinks the view to a square of three quarters of the
 * offered size minus an inset, and reports the side to an optional listener.
 */
package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RectangularImageViewWithMeasuring extends ImageView {

  private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
  private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

  private boolean pendingUpdate; // Set when we need to re-run updateLayout() because we were not ready
  private boolean ready; // Set when we're ready to draw (post constructor / setup)


  private OnNewMeasuringListener measuringListener;
  private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private final Paint recycleOverlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private final Paint textPaint = new Paint();
  private final Paint volumePaint = new Paint();
  private final Paint ringPaint = new Paint();

  // Rect used when calculating the position and scale of the src bitmap into the dst area
  private final RectF innerRect = new RectF();
  // Rect covering the whole view
  private final RectF viewRect = new RectF();
  // Rect the rounded image is drawn into
  private final RectF roundRect = new RectF();

  private Bitmap bitmap;
  private Bitmap toRecycleBitmap;
  private BitmapShader shader;
  private BitmapShader recycleOverlayShader = null;
  private ColorFilter colorFilter;

  private String label;
  private float density;
  private float volumeTextWidth;
  private float textBaseline;
  /**
   * Given in dp and turned into pixels by the constructor, e.g. density 2 gives 32 pixels.
   */
  private int horizontalInset = 16;

  private boolean ringBorder = false;
  private boolean textLabel = false;

  public RectangularImageViewWithMeasuring(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RectangularImageViewWithMeasuring(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    density = context.getResources().getDisplayMetrics().density;
    // The compound assignment truncates the float product back to int, so density 1.5 gives 24.
    horizontalInset *= density;


    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");

    imagePaint.setAntiAlias(true);

    textPaint.setAntiAlias(true);
    textPaint.setTextSize(density * 30);
    textPaint.setTypeface(font);
    textPaint.setColor(0x99ffffff);
    // Ascent is negative, so this sum is negative. onDraw subtracts half of it to centre the label
    // vertically, and adds half to place "vol" above it.
    textBaseline = textPaint.descent() + textPaint.ascent();

    volumePaint.setAntiAlias(true);
    volumePaint.setTextSize(density * 12);
    volumePaint.setTypeface(font);
    volumePaint.setColor(0x99ffffff);
    volumeTextWidth = volumePaint.measureText("vol");

    ringPaint.setAntiAlias(true);
    ringPaint.setColor(0x99000000);
    // While the parent constructor runs, the paints are still null and setImageDrawable returns
    // early. Reapplying the drawable here builds the bitmap and shader from it.
    if (getDrawable() != null) {
      setImageDrawable(getDrawable());
    }
    enableDrawing();
  }

  public void setNewMeasuringWidthListener(OnNewMeasuringListener measuringListener) {
    this.measuringListener = measuringListener;
  }

  /**
   * A ColorDrawable has no intrinsic size, so it is rendered into a 2x2 bitmap that the shader
   * stretches. Other drawables without a positive size, or that run out of memory, yield null, and
   * then nothing is drawn.
   */
  private Bitmap toBitmap(Drawable drawable) {
    if (drawable == null) {
      return null;
    } else if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }

    try {
      Bitmap bitmap;

      if (drawable instanceof ColorDrawable) {
        bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
      } else if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
        return null;
      } else {
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
      }

      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
    } catch (OutOfMemoryError e) {
      return null;
    }
  }

  private void enableDrawing() {
    // The setScaleType override only validates and never stores, so this super call is what sets
    // the real scale type.
    super.setScaleType(DEFAULT_SCALE_TYPE);

    ready = true;
    if (pendingUpdate) {
      updateLayout();
      pendingUpdate = false;
    }
  }

  /**
   * Recomputes the inner rect (inset by 30px) and the shader matrices
   * of the current bitmaps, then redraws.
   */
  private void updateLayout() {
    viewRect.set(0, 0, getWidth(), getHeight());
    // The 30 pixel inset is not scaled by density. createImageMatrix adds the same 30 back as an
    // offset.
    innerRect.set(30, 30, viewRect.width() - 30, viewRect.height() - 30);
    if (bitmap != null) {
      shader.setLocalMatrix(createImageMatrix(bitmap));
    }
    if (toRecycleBitmap != null) {
      recycleOverlayShader.setLocalMatrix(createImageMatrix(toRecycleBitmap));
    }
    invalidate();
  }

  /**
   * Computes the image matrix for the specified bitmap, scaled and centered
   * into the {@link #innerRect}.
   */
  private Matrix createImageMatrix(Bitmap bm) {
    float dx = 0;
    float dy = 0;
    float scale;

    Matrix matrix = new Matrix();
    matrix.set(null);
    // This compares aspect ratios without dividing. A bitmap wider than innerRect is scaled to its
    // height and centred horizontally, so the overflow is cropped. Example: 200x100 into 100x100
    // gives scale 1 and dx -50.
    if (bm.getWidth() * innerRect.height() > innerRect.width() * bm.getHeight()) {
      scale = innerRect.height() / (float) bm.getHeight();
      dx = (innerRect.width() - bm.getWidth() * scale) * 0.5f;
    } else {
      scale = innerRect.width() / (float) bm.getWidth();
      dy = (innerRect.height() - bm.getHeight() * scale) * 0.5f;
    }
    matrix.setScale(scale, scale);
    // dx and dy are truncated after adding 0.5, so -50 becomes -49. Adding 30 then puts the matrix
    // in view coordinates.
    matrix.postTranslate(((int) (dx + 0.5f)) + 30, ((int) (dy + 0.5f)) + 30);
    return matrix;
  }

  public interface OnNewMeasuringListener {
    void onNewMeasuring(int measuringWidth);
  }

  @Override
  public ScaleType getScaleType() {
    // Always reports CENTER_CROP, because createImageMatrix does the cropping itself.
    return DEFAULT_SCALE_TYPE;
  }

  public Bitmap getToRecycleBitmap() {
    return toRecycleBitmap;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // If drawing is requested before enableDrawing, only the flag is set, and enableDrawing reruns
    // the layout.
    if (!this.ready) {
      pendingUpdate = true;
      return;
    }

    if (bitmap == null || getDrawable() == null) {
      return;
    }

    roundRect.top = 0;
    roundRect.bottom = getHeight();
    roundRect.left = 0;
    roundRect.right = getWidth();
    // The width also serves as the height when centring the text. That only works when the view is
    // square, as onMeasure makes it when padding is equal on all sides.
    float r = roundRect.right;
    // The corner radius is 2dp. The shader on imagePaint fills the shape with the bitmap as placed
    // by its local matrix.
    canvas.drawRoundRect(roundRect, density * 2, density * 2, imagePaint);

    if (toRecycleBitmap != null)
      canvas.drawRoundRect(roundRect, density * 2, density * 2, recycleOverlayPaint);
    if (ringBorder)
      canvas.drawRoundRect(roundRect, density * 2, density * 2, ringPaint);
    if (textLabel) {
      canvas.drawText(label, (r - textPaint.measureText(label))/2, (r - textBaseline)/2, textPaint);
      canvas.drawText("vol", (r - volumeTextWidth)/2, (r + textBaseline)/2, volumePaint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Example: offered 400x600 with a 32 pixel inset gives 418 for height and 268 for width. With
    // no padding the view measures 268x268.
    int measuredHeight = (int) ((getMeasuredHeight() * 7.5 / 10) - horizontalInset);
    int measuredWidth = (int)((getMeasuredWidth() * 7.5 / 10) - horizontalInset);
    int imageMeasuredDimension = Math.min(measuredWidth - this.getPaddingLeft() - this.getPaddingRight(),
            measuredHeight - this.getPaddingTop() - this.getPaddingBottom());
    this.setMeasuredDimension(imageMeasuredDimension + this.getPaddingLeft() +
            this.getPaddingRight(), imageMeasuredDimension + this.getPaddingTop() + this.getPaddingBottom());

    // The listener gets the smaller side before padding is removed, so it can differ from the
    // measured size.
    if (measuringListener != null)
      measuringListener.onNewMeasuring(Math.min(measuredWidth, measuredHeight));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // A size change alters viewRect and innerRect, so the shader matrices must be rebuilt.
    updateLayout();
  }

  @Override
  public void setAdjustViewBounds(boolean adjustViewBounds) {
    // A false value is accepted but not passed to ImageView.
    if (adjustViewBounds) {
      throw new IllegalArgumentException("adjustViewBounds not supported.");
    }
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    // This compares references, so an equal but distinct filter is still applied again.
    if (cf == colorFilter) {
      return;  // Objects are identical.
    }

    colorFilter = cf;
    imagePaint.setColorFilter(colorFilter);
    invalidate();
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    // Every image setter clears the overlay bitmap and restores full opacity before installing the
    // new bitmap.
    toRecycleBitmap = null;
    imagePaint.setAlpha(255);
    bitmap = bm;
    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    imagePaint.setShader(shader);
    updateLayout();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // Called from the parent constructor before the paints exist; the constructor applies it later.
    if (imagePaint == null) {
      return;
    }
    toRecycleBitmap = null;
    imagePaint.setAlpha(255);
    bitmap = toBitmap(drawable);
    // A null bitmap leaves no shader, and onDraw then returns without drawing.
    shader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    imagePaint.setShader(shader);
    updateLayout();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    toRecycleBitmap = null;
    imagePaint.setAlpha(255);
    bitmap = toBitmap(getDrawable());
    shader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    imagePaint.setShader(shader);
    updateLayout();
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    toRecycleBitmap = null;
    imagePaint.setAlpha(255);
    // getDrawable holds whatever ImageView loaded from the URI. If that cannot become a bitmap,
    // the view draws nothing.
    bitmap = toBitmap(getDrawable());
    shader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    imagePaint.setShader(shader);
    updateLayout();
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    // Only CENTER_CROP is allowed. It is already set by enableDrawing, so nothing is stored here.
    if (scaleType != DEFAULT_SCALE_TYPE) {
      throw new IllegalArgumentException(String.format(
              "ScaleType %s not supported.", scaleType));
    }
  }
}
