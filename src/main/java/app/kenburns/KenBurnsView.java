package app.kenburns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that slowly pans and zooms across its image (the Ken Burns effect): each frame
 * shows the part of the image that the current Transition gives for the time elapsed, scaled to
 * fill the view; when a transition ends the generator makes the next one.
 */
public class KenBurnsView extends ImageView {
    /** About 60 frames a second. */
    private static final long FRAME_DELAY = 1000 / 60;

    private final Matrix matrix = new Matrix();
    private final RectF viewportRect = new RectF();
    private final RectF drawableRect = new RectF();
    private TransitionGenerator transitionGenerator = new RandomTransitionGenerator();
    private Transition currentTransition;
    private long elapsedTime;
    private long lastFrameTime;
    private boolean paused;
    /** False while ImageView's constructor runs, before this class's fields exist. */
    private boolean initialized;
    private Bitmap bitmap;

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialized = true;
        super.setScaleType(ScaleType.MATRIX);
    }

    /** The image is always placed by the transitions, so other scale types are ignored. */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (!initialized)
            return;
        bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        restart();
    }

    /** The bitmap shown, or null when the image is not a bitmap. */
    public Bitmap getDrw() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        restart();
    }

    public void setTransitionGenerator(TransitionGenerator transitionGenerator) {
        this.transitionGenerator = transitionGenerator;
        startNewTransition();
    }

    /** Freezes the image where it is. */
    public void pause() {
        paused = true;
    }

    /** Continues from where pause() stopped. */
    public void resume() {
        paused = false;
        lastFrameTime = System.currentTimeMillis();
        invalidate();
    }

    /** Starts a new transition over the current image and view size. */
    public void restart() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0)
            return;
        viewportRect.set(0, 0, width, height);
        updateDrawableBounds();
        startNewTransition();
    }

    private void updateDrawableBounds() {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
            drawableRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        else
            drawableRect.setEmpty();
    }

    private boolean hasBounds() {
        return !viewportRect.isEmpty() && !drawableRect.isEmpty();
    }

    private void startNewTransition() {
        if (!hasBounds())
            return;
        currentTransition = transitionGenerator.generateTransition(drawableRect, viewportRect);
        elapsedTime = 0;
        lastFrameTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!paused && getDrawable() != null) {
            if (drawableRect.isEmpty())
                updateDrawableBounds();
            if (hasBounds()) {
                if (currentTransition == null)
                    startNewTransition();
                long now = System.currentTimeMillis();
                elapsedTime += now - lastFrameTime;
                RectF current = currentTransition.computeRect(elapsedTime);
                // The rect has the viewport's aspect ratio, so it fills the view exactly.
                matrix.setRectToRect(current, viewportRect, Matrix.ScaleToFit.FILL);
                setImageMatrix(matrix);
                if (elapsedTime >= currentTransition.getDuration())
                    startNewTransition();
            }
            lastFrameTime = System.currentTimeMillis();
            postInvalidateDelayed(FRAME_DELAY);
        }
        super.onDraw(canvas);
    }
}
