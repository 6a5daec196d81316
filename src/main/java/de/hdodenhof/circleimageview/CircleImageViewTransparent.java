/*
 * Draws an optional translucent dark disc over the ImageView's content, with centred text and a
 * small "vol" label, and shrinks the view to a square while measuring. onMeasure sets the size and
 * reports it to two optional listeners. onSizeChanged and the setters recompute the disc geometry
 * through updateBounds, and onDraw paints from that geometry. The ready and pendingUpdate flags
 * defer a bounds update if drawing happens before setup has finished.
 */
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnotec.R;

public class CircleImageViewTransparent extends ImageView {

    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    /**
     * Default margin in dp. The constructor scales it by density as the attribute fallback, so
     * with density 2 it becomes 32 px.
     */
    private int margin = 32 / 2;

    private final RectF circleRect = new RectF();
    private final RectF viewRect = new RectF();

    private final Paint circlePaint = new Paint();

    private final Paint textPaint = new Paint();
    private final Paint volPaint = new Paint();

    private float radius;

    private int borderWidth = 30;

    private boolean showCircle= false;
    private String text;
    private boolean showText = false;

    private boolean ready;
    private boolean pendingUpdate;

    /**
     * To measuring on new measures
     */
    public interface NewMeasuringListener {
        void onNewMeasuring(int width, int height);
    }

    private NewMeasuringListener measuringListener;

    /**
     * To measuring on new measures
     */
    public interface NewMeasuringWidthListener {
        void onNewMeasuring(int width);
    }

    private NewMeasuringWidthListener widthListener;

    public CircleImageViewTransparent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageViewTransparent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Thin.ttf");

        // Reads the same styleable as CircleImageViewWithMeasuring. The borderWidth fallback is 30
        // pixels and is not scaled by density.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageViewWithMeasuring, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageViewWithMeasuring_borderWidth, 30);
        margin = (int) a.getDimension(R.styleable.CircleImageViewWithMeasuring_margin, margin * density);

        a.recycle();
        
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30 * density);
        textPaint.setTypeface(tf);
        textPaint.setColor(0x99ffffff);

        volPaint.setAntiAlias(true);
        volPaint.setTextSize(12 * density);
        volPaint.setTypeface(tf);
        volPaint.setColor(0x99ffffff);

        circlePaint.setAntiAlias(true);
        //dark trnsp
        circlePaint.setColor(0x99000000);
        finishSetup();
    }
    
    
    /**
     * Calls super.setScaleType so the value reaches ImageView directly, not through the override
     * below, which only validates.
     */
    private void finishSetup() {
        super.setScaleType(SCALE_TYPE);
        ready = true;

        if (pendingUpdate) {
            updateBounds();
            pendingUpdate = false;
        }
    }

    /**
     * Insets the disc rectangle by borderWidth on every side and takes half its shorter side as
     * the radius. For a 284 x 284 view with borderWidth 30, the rectangle spans 30 to 254 and the
     * radius is 112.
     */
    private void updateBounds() {
        viewRect.set(0, 0, getWidth(), getHeight());
        int[] location = new int[2];
        getLocationOnScreen(location);

        circleRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        radius = Math.min(circleRect.height() / 2, circleRect.width() / 2);

        invalidate();
    }

    /**
     * Hiding the circle also clears showText, so the text cannot stay visible without the disc.
     * Showing the circle leaves showText as it was.
     */
    public void setShowCircle(boolean show) {
        showCircle = show;
        if (!showCircle)
            showText = false;
        updateBounds();
    }

    /**
     * Setting text turns on both the text and the disc.
     */
    public void setText(String text) {
        this.text = text;
        showText = true;
        showCircle = true;
        updateBounds();
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!ready) {
            pendingUpdate = true;
            return;
        }

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        final int centre_x = viewWidth /2;
        final int centre_y = viewHeight / 2;

        //Draw circle with text
        if (showCircle)
            canvas.drawCircle(centre_x ,centre_y, radius, circlePaint);

        //To draw text
        if (showText) {
            // Ascent is negative, so the offset is usually negative. The main text's baseline
            // falls below centre by half the offset, and the "vol" baseline falls the same
            // distance above it. With viewWidth 284 and an offset of -21, the baselines are 152.5
            // and 131.5. Both vertical positions are derived from the width.
            float textOffset = (textPaint.descent() + textPaint.ascent());
            canvas.drawText(text, (viewWidth - textPaint.measureText(text)) / 2, (viewWidth - textOffset) / 2, textPaint);
            canvas.drawText("vol", (viewWidth - volPaint.measureText("vol")) / 2, (viewWidth + textOffset) / 2, volPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Scales each measured side to 75 percent minus margin, then keeps the smaller inner side
        // so the result is square. For 400 x 600 with margin 16 and no padding, both sides become
        // 284.
        final int viewWidth = (int)(getMeasuredWidth() * 7.5 / 10 - margin);
        final int viewHeigth = (int)(getMeasuredHeight() * 7.5 / 10 - margin);

        int minSize = Math.min(viewWidth - getPaddingLeft() - getPaddingRight(),
                viewHeigth - getPaddingTop() - getPaddingBottom());

        setMeasuredDimension(getPaddingLeft() + minSize + getPaddingRight(),
                getPaddingTop() + minSize + getPaddingBottom());
        // The first listener receives the padded final size. The second receives the smaller
        // scaled side without padding.
        if (measuringListener != null)
           measuringListener.onNewMeasuring(getPaddingLeft() + minSize + getPaddingRight(),
                        getPaddingTop() + minSize + getPaddingBottom());
        if (widthListener != null)
            widthListener.onNewMeasuring(Math.min(viewWidth, viewHeigth));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only false is accepted, and it changes nothing. True throws.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setNewMeasuringListener(NewMeasuringListener listener) {
        this.measuringListener = listener;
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
