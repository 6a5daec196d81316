package de.hdodenhof.circleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the image as a circle over a soft drop shadow, with a progress ring around it that shows
 * while a progress value is being set. onMeasure keeps the view square.
 */
public class CircleImageViewForListViewShadow extends ImageView {

    private final RectF circleRect = new RectF();
    private final RectF ringRect = new RectF();
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Bitmap bitmap;
    private float radius;
    private float progress;
    private boolean showProgress;

    public CircleImageViewForListViewShadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageViewForListViewShadow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        shadowPaint.setColor(0xFF000000);
        shadowPaint.setShadowLayer(4 * density, 0, 2 * density, 0x88000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(0xCCFFFFFF);
        // The shadow layer is drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Shows the ring at progress percent (0–100) of a full turn. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        showProgress = true;
        invalidate();
    }

    /** Hides the ring; the progress value is kept. */
    public void stopProgress() {
        showProgress = false;
        invalidate();
    }

    /** Hides the ring and sets the progress back to 0. */
    public void resetProgress() {
        progress = 0;
        showProgress = false;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // ImageView's constructor sets an android:src image before this class's fields exist.
        if (circleRect != null)
            updateShader();
    }

    private void updateShader() {
        if (bitmap == null || bitmap.isRecycled() || circleRect.isEmpty()) {
            imagePaint.setShader(null);
            invalidate();
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centre-crop the bitmap into the circle's square.
        float scale = Math.max(circleRect.width() / bitmap.getWidth(), circleRect.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(circleRect.left + (circleRect.width() - bitmap.getWidth() * scale) / 2,
                circleRect.top + (circleRect.height() - bitmap.getHeight() * scale) / 2);
        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Room is left for the ring and the shadow below the circle.
        float inset = 8 * density;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        radius = Math.max(0, size / 2 - inset);
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        circleRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float ring = radius + 4 * density;
        ringRect.set(cx - ring, cy - ring, cx + ring, cy + ring);
        updateShader();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0 || imagePaint.getShader() == null || bitmap.isRecycled())
            return;
        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), radius, shadowPaint);
        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), radius, imagePaint);
        if (showProgress)
            canvas.drawArc(ringRect, -90, 360 * progress / 100, false, ringPaint);
    }
}
