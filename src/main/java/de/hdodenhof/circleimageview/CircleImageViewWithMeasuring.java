/*
 * Renders an image cropped into a circle, optionally overlaid by a second image being faded in. On
 * top come a radial-gradient border ring, a thin stroke, an optional dark disc and centred text
 * with a "vol" label. Every image setter converts its input to a bitmap, wraps it in a
 * BitmapShader on imagePaint and calls updateLayout. updateLayout recomputes the circle geometry,
 * the shader matrices and the gradient, and onDraw paints from that shared state. addBitmap places
 * a new bitmap above the current one at alpha 0, and setSecondaryAlpha raises it. onMeasure
 * shrinks the view to a square and reports its side to an optional listener.
 */
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnotec.R;

public class CircleImageViewWithMeasuring extends ImageView {

    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_BORDER_COLOR = 0xFF000000;
    private static final int DEFAULT_BORDER_WIDTH = 30;
    /**
     * Default margin in dp. The constructor scales it by density as the attribute fallback, so
     * with density 2 it becomes 32 px.
     */
    private int margin = 32 / 2;

    private final RectF circleRect = new RectF();
    private final RectF viewRect = new RectF();

    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint secondaryPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint();
    private final Paint strokePaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint volPaint = new Paint();

    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;

    private BitmapShader imageShader;
    private BitmapShader secondaryShader = null;

    private Bitmap primaryBitmap;
    /**
     * Bitmap drawn over primaryBitmap through secondaryShader. It is set only by addBitmap when a
     * primary already exists, and every image setter clears it.
     */
    private Bitmap toRecycleBitmap;

    /**
     * circleRadius bounds the image and the dark disc. outerRadius is larger by half the border
     * width and bounds the gradient ring and the stroke.
     */
    private float circleRadius;
    private float outerRadius;

    private ColorFilter colorFilter;

    private boolean ready;
    private boolean pendingUpdate;
    private float density;

    /**
     * Colours one and two blend across the inner 94 percent of the gradient radius. Colours three
     * and four are reached only in the outermost 6 percent.
     */
    private final float[] gradientStops = {0.0f, 0.94f, 0.97f, 1.0f};
    private int[] gradientColors;
    private float textOffset;
    private float volTextWidth;

    private boolean showCircle = false;
    private String text;
    private boolean showText = false;
    private int secondaryAlpha = 0;

    /**
     * To measuring on new measures
     */
    public interface NewMeasuringWidthListener {
        void onNewMeasuring(int width);
    }

    private NewMeasuringWidthListener widthListener;

    public CircleImageViewWithMeasuring(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageViewWithMeasuring(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Kept as a field because onDraw insets the stroke circle by 1.5 dp.
        density = context.getResources().getDisplayMetrics().density;
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Thin.ttf");

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageViewWithMeasuring, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageViewWithMeasuring_borderWidth, 30);
        margin = (int) a.getDimension(R.styleable.CircleImageViewWithMeasuring_margin, margin * density);

        borderColor = a.getColor(R.styleable.CircleImageViewWithMeasuring_borderColor, DEFAULT_BORDER_COLOR);

        int gradient_color_1 = a.getColor(R.styleable.CircleImageViewWithMeasuring_gradientColor1, 0x66000000);
        int gradient_color_2 = a.getColor(R.styleable.CircleImageViewWithMeasuring_gradientColor2, 0x66000000);
        int gradient_color_3 = a.getColor(R.styleable.CircleImageViewWithMeasuring_gradientColor3, 0x66000000);
        int gradient_color_4 = a.getColor(R.styleable.CircleImageViewWithMeasuring_gradientColor4, 0x66000000);

        a.recycle();

        gradientColors = new int[]{gradient_color_1, gradient_color_2, gradient_color_3, gradient_color_4};
        
        borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        imagePaint.setAntiAlias(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0x44000000);
        strokePaint.setStrokeWidth(2.5f * density);

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30 * density);
        textPaint.setTypeface(tf);
        textPaint.setColor(0x99ffffff);
        // Computed once because the text size is set only here. onDraw reuses it for both
        // baselines.
        textOffset = textPaint.descent() + textPaint.ascent();

        volPaint.setAntiAlias(true);
        volPaint.setTextSize(12 * density);
        volPaint.setTypeface(tf);
        volPaint.setColor(0x99ffffff);
        volTextWidth = volPaint.measureText("vol");

        backgroundPaint.setAntiAlias(true);
        //dark trnsp
        backgroundPaint.setColor(0x99000000);
        finishSetup();
    }
    
    /**
     * Returns a BitmapDrawable's own bitmap. Any other drawable is rendered onto a new ARGB_8888
     * bitmap, and null comes back for a null drawable or when allocation fails.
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
                // A ColorDrawable has no intrinsic size, so a 2 x 2 bitmap holds its colour and
                // the shader matrix scales it up.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                // A drawable without intrinsic size reports -1, which makes createBitmap throw
                // IllegalArgumentException, so this method returns null.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Reapplies any drawable set while the ImageView constructor ran. At that point
     * setImageDrawable returned early because imagePaint was not yet assigned.
     */
    private void finishSetup() {
        super.setScaleType(SCALE_TYPE);
        ready = true;
        if (getDrawable() != null)
            setImageDrawable(getDrawable());

        if (pendingUpdate) {
            updateLayout();
            pendingUpdate = false;
        }
    }

    private void updateLayout() {
        viewRect.set(0, 0, getWidth(), getHeight());

        // For a 284-pixel view with borderWidth 30, outerRadius is 127 and circleRadius is 112.
        // The gradient radius below, circleRadius plus half the border (112 + 15), is also 127, so
        // the gradient ends at the ring's edge.
        outerRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        circleRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        circleRadius = Math.min(circleRect.height() / 2, circleRect.width() / 2);

        // Both shader matrices depend on circleRect, so they are rebuilt each time it changes.
        if (primaryBitmap != null)
            imageShader.setLocalMatrix(createImageMatrix(primaryBitmap));

        if (toRecycleBitmap != null)
            secondaryShader.setLocalMatrix(createImageMatrix(toRecycleBitmap));

        // RadialGradient rejects a radius that is not positive, which occurs before the view has a
        // size. In that case the previous shader is kept.
        if(circleRadius > 0.0f) {

            int cx = getWidth() / 2;
            int cy = getHeight() / 2;

            RadialGradient radialGradient = new RadialGradient(cx, cy, circleRadius + (borderWidth >> 1),
                    gradientColors, gradientStops, Shader.TileMode.CLAMP);

            borderPaint.setAntiAlias(true);
            borderPaint.setShader(radialGradient);
        }

        invalidate();
    }

    /**
     * Covers circleRect the way center-crop does. The relatively shorter side of the bitmap fills
     * the rectangle, the other side is centred with a rounded offset, and everything is shifted by
     * borderWidth. A 200 x 100 bitmap in a 224 x 224 rectangle takes the first branch with scale
     * 2.24 and dx -112, giving an x translation of -111 + 30 = -81.
     */
    private Matrix createImageMatrix(Bitmap bitmap) {
        Matrix imageMatrix = new Matrix();
        float dx = 0;
        float dy = 0;
        float scale;

        imageMatrix.set(null);

        if (bitmap.getWidth() * circleRect.height() > circleRect.width() * bitmap.getHeight()) {
            scale = circleRect.height() / (float) bitmap.getHeight();
            dx = (circleRect.width() - bitmap.getWidth() * scale) * 0.5f;
        } else {
            scale = circleRect.width() / (float) bitmap.getWidth();
            dy = (circleRect.height() - bitmap.getHeight() * scale) * 0.5f;
        }

        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        return imageMatrix;
    }

    public void setShowCircle(boolean show) {
        showCircle = show;
        if (!showCircle)
            showText = false;
        updateLayout();
    }

    /**
     * Replaces the image outright. It also drops any secondary bitmap and restores full opacity.
     */
    public void setPrimaryBitmap(Bitmap bitmap) {
        primaryBitmap = bitmap;
        toRecycleBitmap = null;
        secondaryAlpha = 0;
        imagePaint.setAlpha(255);

        imageShader = new BitmapShader(primaryBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(imageShader);
        updateLayout();
    }

    /**
     * With no primary yet, the bitmap becomes the primary. Otherwise it becomes the secondary
     * layer drawn above the primary.
     */
    public void addBitmap(Bitmap bitmap) {
        if (primaryBitmap == null) {
            primaryBitmap = bitmap;
            toRecycleBitmap = null;
            secondaryAlpha = 0;
            imagePaint.setAlpha(255);
        }
        else {
            // The incoming bitmap starts fully transparent, and setSecondaryAlpha fades it in.
            secondaryAlpha = 0;
            secondaryPaint.setAlpha(secondaryAlpha);
            toRecycleBitmap = bitmap;
            secondaryShader = new BitmapShader(toRecycleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            secondaryPaint.setShader(secondaryShader);
        }

        // Rebuilt in both branches, so imagePaint always shows primaryBitmap.
        imageShader = new BitmapShader(primaryBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setShader(imageShader);

        updateLayout();
    }

    public void setText(String text) {
        this.text = text;
        showText = true;
        showCircle = true;
        updateLayout();
    }

    /**
     * Only paint alpha changes, so the view is redrawn without rerunning updateLayout.
     * postInvalidate also allows calls from a non-UI thread.
     */
    public void setSecondaryAlpha(int alpha) {
        secondaryAlpha = alpha;
        imagePaint.setAlpha(255);
        secondaryPaint.setAlpha(secondaryAlpha);
        postInvalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    public Bitmap getToRecycleBitmap() {
        return toRecycleBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing before setup completes only marks that finishSetup must run updateLayout.
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        // Nothing is drawn unless the ImageView also holds a drawable. Bitmaps passed to
        // setPrimaryBitmap or addBitmap show only after a drawable was set through one of the
        // setImage methods.
        if (primaryBitmap != null && getDrawable() != null) {
            final int viewWidth = getWidth();
            final int viewHeight = getHeight();

            final int centre_x = viewWidth / 2;
            final int centre_y = viewHeight / 2;

            // Layer order: the secondary image covers the primary, and the gradient disc of
            // outerRadius tints over both. The stroke sits 1.5 dp inside the disc's edge, and the
            // dark disc and text come last so they stay on top.
            canvas.drawCircle(centre_x, centre_y, circleRadius, imagePaint);
            if (toRecycleBitmap != null)
                canvas.drawCircle(centre_x, centre_y, circleRadius, secondaryPaint);
            canvas.drawCircle(centre_x, centre_y, outerRadius, borderPaint);
            canvas.drawCircle(centre_x, centre_y, outerRadius - density * 1.5f, strokePaint);

            //Draw backgoround
            if (showCircle)
                canvas.drawCircle(centre_x ,centre_y, circleRadius, backgroundPaint);

            //To draw text
            if (showText) {
                // Baselines are as in the transparent variant: the main text sits half the text
                // offset below centre and "vol" the same distance above, both derived from the
                // width.
                canvas.drawText(text, (viewWidth - textPaint.measureText(text)) / 2, (viewWidth - textOffset) / 2, textPaint);
                canvas.drawText("vol", (viewWidth - volTextWidth) / 2, (viewWidth + textOffset) / 2, volPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For a 400 x 600 measurement with margin 16 and no padding, both sides become 284, and
        // the listener receives 284.
        final int viewWidth = (int)(getMeasuredWidth() * 7.5 / 10 - margin);
        final int viewHeigth = (int)(getMeasuredHeight() * 7.5 / 10 - margin);

        int minSize = Math.min(viewWidth - getPaddingLeft() - getPaddingRight(),
                viewHeigth - getPaddingTop() - getPaddingBottom());

        setMeasuredDimension(getPaddingLeft() + minSize + getPaddingRight(),
                getPaddingTop() + minSize + getPaddingBottom());
        if (widthListener != null)
            widthListener.onNewMeasuring(Math.min(viewWidth, viewHeigth));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new size changes every radius and matrix, so the whole layout is recomputed.
        updateLayout();

    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderColor(int borderColor) {
        // Only the paint colour changes and the view is redrawn. The geometry is untouched.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * Border width feeds every rectangle, radius and shader matrix, so a change reruns
     * updateLayout.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateLayout();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Applies only to the primary image paint. The secondary paint is not filtered.
        if (cf == this.colorFilter) {
            return;
        }

        this.colorFilter = cf;
        imagePaint.setColorFilter(this.colorFilter);
        invalidate();
    }

    /**
     * Each image setter resets the fade state to a single opaque image, then rebuilds
     * primaryBitmap and its shader from the new content.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        toRecycleBitmap = null;
        secondaryAlpha = 0;
        imagePaint.setAlpha(255);
        primaryBitmap = bm;
        imageShader = new BitmapShader(primaryBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(imageShader);
        updateLayout();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null when the ImageView constructor calls this method, because this class's field
        // initialisers have not run yet. finishSetup repeats the call afterwards.
        if (imagePaint == null)
            return;
        toRecycleBitmap = null;
        secondaryAlpha = 0;
        imagePaint.setAlpha(255);
        primaryBitmap = toBitmap(drawable);
        // A drawable that cannot be converted leaves primaryBitmap and the shader null, so onDraw
        // draws nothing.
        imageShader = primaryBitmap == null ? null : new BitmapShader(primaryBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(imageShader);
        updateLayout();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        toRecycleBitmap = null;
        secondaryAlpha = 0;
        imagePaint.setAlpha(255);
        // The superclass resolves the resource, so the bitmap is taken from the drawable it ends
        // up holding.
        primaryBitmap = toBitmap(getDrawable());
        imageShader = primaryBitmap == null ? null : new BitmapShader(primaryBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(imageShader);
        updateLayout();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        toRecycleBitmap = null;
        secondaryAlpha = 0;
        imagePaint.setAlpha(255);
        primaryBitmap = toBitmap(getDrawable());
        imageShader = primaryBitmap == null ? null : new BitmapShader(primaryBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(imageShader);
        updateLayout();
    }

    public void setNewMeasuringWidthListener(NewMeasuringWidthListener listener) {
        this.widthListener = listener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted. Any other value throws instead of being applied.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
