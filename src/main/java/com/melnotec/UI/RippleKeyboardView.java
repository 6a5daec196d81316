/*
 * Renders a keyboard whose keys are painted into an offscreen bitmap that is then copied to the
 * screen, with a short animated ripple drawn over the copy for the key being pressed. dispatchKey
 * turns a touch into listener calls, toggles a modifier mode that swaps which text a digit key
 * shows, and starts the ripple. The animator then drives setAnimationlayerProgress each frame,
 * which repaints only the ripple's area. clearDirtyRect repaints just the part of the bitmap named
 * by dirtyRect, and onDraw calls it only when needsRedraw is set or the bitmap is missing.
 * Detaching from the window frees the bitmap, paints, icons and animator, and attaching again
 * rebuilds them.
 */
package com.melnotec.UI;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;

import java.util.Arrays;

import app.util.AttrIds;
import app.util.LiquidApplication;

import app.icons.BackspaceIcon;
import app.icons.CloseIcon;
import app.icons.KeyboardIcon;
import app.icons.ShadowCircleIcon;

public class RippleKeyboardView extends KeyboardView {

    /**
     * Vertical shift from a key's midline to the text baseline, recomputed from textPaint's
     * current size before each drawText; dispatchKey also reads it.
     */
    private float textOffset;

    private Paint textPaint = new Paint();

    /**
     * Index into keys of the key whose ripple is shown, or -1 when none; onDraw and
     * setAnimationlayerProgress index keys with it.
     */
    private int pressedKeyIndex = -1;

    private final Paint ripplePaint = new Paint();

    /**
     * Scratch rectangle for the area to repaint around the ripple, reused so no rectangle is
     * allocated per frame.
     */
    private Rect invalidRect = new Rect();

    private ValueAnimator animator;
    private DecelerateInterpolator interpolator;

    /**
     * Current ripple radius in pixels, written by the animator through setAnimationlayerProgress.
     */
    private float animationLayerProgress;

    private Canvas bufferCanvas;

    private boolean bufferDirty;

    private boolean needsRedraw;

    /**
     * Ripple centre. For the -6 key only touchX is set, and it is relative to that key's left
     * edge; for other keys both are the key's centre in view coordinates.
     */
    private float touchX, touchY;

    private Bitmap buffer;

    /**
     * Flipped by the -7 key; when set, digit keys (codes 10..19) show the digit large and their
     * label as the small hint.
     */
    private boolean modifier = false;
    /**
     * Last drawn key with code 11, used by dispatchKey to size the area repainted when the
     * modifier flips.
     */
    private Keyboard.Key specialKey = null;
    /**
     * Last drawn -6 key; onDraw places that key's bar ripple with it.
     */
    private Keyboard.Key rippleKey = null;

    private final RectF rippleRect = new RectF();

    private final float density = LiquidApplication.density;

    /**
     * Icon unit size: the key height dimension divided by 1.8, so an icon drawn at baseSize * 1.8
     * is about one key high; a 90 px key height gives 50 here and 90 for the globe icon.
     */
    private final int baseSize = (int) (getResources().getDimension(com.melnotec.R.dimen.keyHeight) / 1.8);

    private final int labelTextSize;
    private final int hintTextSize;
    private final int rippleFillColor;
    private final int globeColor;
    private final int iconColor;
    private final int labelColor;
    private final int hintColor;
    private final int modifierColor;
    private final int rippleColor;
    private final float rippleStartRadius;
    private final float rippleMaxRadius;

    private BackspaceIcon deleteIconDrawer;
    private KeyboardIcon shiftIconDrawer;
    private ShadowCircleIcon globeIconDrawer;
    private CloseIcon extraIconDrawer;

    public RippleKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Values are read by position in AttrIds.layoutAttrs, each with a fallback when the theme
        // leaves it unset; size fallbacks scale by density, so with density 2 the label size falls
        // back to 30 px and the hint size to 20 px.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, AttrIds.layoutAttrs, 0, 0);
        labelTextSize = attributes.getDimensionPixelSize(2, (int) (15 * density));
        hintTextSize = attributes.getDimensionPixelSize(3, (int) (10 * density));
        rippleFillColor = attributes.getColor(7, 0x88DFDFDF);
        globeColor = attributes.getColor(1, 0x88DFDFDF);
        iconColor = attributes.getColor(5, 0x88DFDFDF);
        labelColor = attributes.getColor(8, 0xFF5A5A5A);
        hintColor = attributes.getColor(0, 0xFFAAAAAA);
        modifierColor = attributes.getColor(4, 0x883F51B5);
        rippleColor = attributes.getColor(6, 0x223F51B5);
        // The ripple grows from 12.5 dp to 25 dp; with density 2 that is 25 px to 50 px.
        rippleStartRadius = 12.5f * density;
        rippleMaxRadius = 25f * density;
        attributes.recycle();
        animationLayerProgress = 0;
        // The property name maps to setAnimationlayerProgress, which the animator calls by
        // reflection; the start and end values given here are replaced in startPressAnimation
        // before every run.
        animator = ObjectAnimator.ofFloat(this, "animationlayerProgress", rippleMaxRadius, 0);
        animator.setDuration(250);
        interpolator = new DecelerateInterpolator();
        animator.setInterpolator(interpolator);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        ripplePaint.setColor(rippleColor);

        super.setProximityCorrectionEnabled(false);

        deleteIconDrawer = new BackspaceIcon(this);
        shiftIconDrawer = new KeyboardIcon(this);
        globeIconDrawer = new ShadowCircleIcon(this, (int) (baseSize * 1.8), density);
        extraIconDrawer = new CloseIcon(this, (int) (baseSize * 1.8));

        touchX = touchY = 0;
    }

    /**
     * Ends any ripple still showing, then starts a new one for the key at index; x is the touch
     * position, used only for the -6 key.
     */
    private void startPressAnimation(final int index, final int x) {
        final Key[] keys = this.keys;
        // A running animation means an earlier key's ripple is on screen, so its last area is
        // repainted without it before pressedKeyIndex moves to the new key.
        if (animator.isRunning()) {
            if (keys[pressedKeyIndex].codes[0] == -6) {
                Keyboard.Key key = keys[pressedKeyIndex];
                invalidRect.set(key.x, key.y, key.x + key.width, key.y + key.height);
            } else {
                invalidRect.set((int) (touchX - animationLayerProgress - 4),
                        (int) (touchY - animationLayerProgress - 4),
                        (int) (touchX + animationLayerProgress + 4),
                        (int) (touchY + animationLayerProgress + 4));
            }

            pressedKeyIndex = -1;
            invalidate(invalidRect);
        }

        // Detaches the earlier press's listener, so the one added below is the only listener and
        // its end call reports only this key.
        animator.removeAllListeners();

        pressedKeyIndex = index;
        final Keyboard.Key key = keys[index];

        // Keys without a label get no ripple and no onKeyFinished call from here, and no
        // pressed key is kept for them.
        if (key.label == null) {
            animator.cancel();
            pressedKeyIndex = -1;
            return;
        }

        animator.setFloatValues(rippleStartRadius, rippleMaxRadius);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The -6 key keeps the touch column relative to the key, since onDraw draws its
                // bar after translating to the key's origin; other keys ripple from their centre.
                if (key.codes[0] == -6) {
                    touchX = x - key.x;
                } else {
                    touchX = key.x + (key.width >> 1);
                    touchY = key.y + (key.height >> 1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Repaints the final ripple area without the ripple and clears the pressed key,
                // and only then tells the listener the key is finished.
                if (key.codes[0] == -6) {
                    invalidRect.set(key.x, key.y, key.x + key.width, key.y + key.height);
                } else {
                    invalidRect.set((int) (touchX - animationLayerProgress - 4),
                            (int) (touchY - animationLayerProgress - 4),
                            (int) (touchX + animationLayerProgress + 4),
                            (int) (touchY + animationLayerProgress + 4));
                }
                pressedKeyIndex = -1;
                invalidate(invalidRect);
                listener.onKeyFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator.start();
    }

    /**
     * Draws a key's text centred on the key, with the canvas already at the key's origin. For
     * digit keys the code gives the digit, e.g. code 13 draws "3". The modifier decides whether
     * the digit or the label is drawn large; the other is drawn small and bold near the top right,
     * at three quarters of the width and a quarter of the height.
     */
    private void drawKeyLabel(Canvas canvas, Key key) {
        final String encodedLabel = key.label.toString();
        final int code = key.codes[0];

        if (modifier) {
            if ((code >= 10) && (code < 20)) {
                // codes 10..19 carry the digits 0..9

                // digit in regular text
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setColor(labelColor);
                textPaint.setTextSize(labelTextSize);
                // Half of the text size less the descent moves the baseline down so the glyphs sit
                // roughly centred on the vertical midpoint.
                textOffset = (textPaint.getTextSize() - textPaint.descent()) / 2F;

                canvas.drawText(String.valueOf(code - 10),
                        key.width >> 1, (key.height >> 1) + textOffset, textPaint);

                // label as small bold hint
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                textPaint.setColor(hintColor);
                // The hint size is divided by 1.5 here, so a 20 px hint size draws at 13 px.
                textPaint.setTextSize((int) (hintTextSize / 1.5));
                textOffset = (textPaint.getTextSize() - textPaint.descent()) / 2F;

                canvas.drawText(encodedLabel,
                        (int) (key.width * .75), (int) (key.height * .25) + textOffset, textPaint);
            } else {
                textPaint.setColor(labelColor);
                textPaint.setTextSize(labelTextSize);
                textPaint.setTypeface(Typeface.DEFAULT);

                textOffset = (textPaint.getTextSize() - textPaint.descent()) / 2F;

                canvas.drawText(encodedLabel, key.width >> 1, (key.height >> 1) + textOffset, textPaint);
            }
        } else {
            textPaint.setColor(labelColor);
            textPaint.setTextSize(labelTextSize);
            textPaint.setTypeface(Typeface.DEFAULT);

            textOffset = (textPaint.getTextSize() - textPaint.descent()) / 2F;

            canvas.drawText(encodedLabel, key.width >> 1, (key.height >> 1) + textOffset, textPaint);

            if ((code >= 10) && (code < 20)) {
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                textPaint.setColor(hintColor);
                textPaint.setTextSize((int) (hintTextSize / 1.5));
                textOffset = (textPaint.getTextSize() - textPaint.descent()) / 2F;

                canvas.drawText(String.valueOf(code - 10),
                        (int) (key.width * .75), (int) (key.height * .25) + textOffset, textPaint);
            }
        }
    }

    /**
     * Repaints the dirty part of the offscreen bitmap. The bitmap is recreated when it is missing
     * or sized differently from the view, and then the whole view is marked dirty. Drawing is
     * clipped to dirtyRect, that area is cleared to transparent, and every key is drawn through
     * the clip at its own origin.
     */
    private void clearDirtyRect() {
        final Key[] keys = this.keys;

        if (buffer == null || bufferDirty) {
            if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
                // Width and height are held to at least 1, since Bitmap.createBitmap throws on a
                // zero size, as the view has before its first layout.
                buffer = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                        Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(buffer);
            }

            invalidateDirtyRect();
            bufferDirty = false;
        }

        final Canvas canvas = bufferCanvas;

        // From Android P on, clipRect rejects the REPLACE op for apps targeting it, so the old
        // clip is dropped by restoring to the base save level and a fresh save holds the new clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.restoreToCount(1);
            canvas.save();
            canvas.clipRect(dirtyRect);
        } else {
            canvas.clipRect(dirtyRect, Region.Op.REPLACE);
        }

        // CLEAR makes the clipped pixels fully transparent, so keys redrawn there do not blend
        // with old pixels.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Without a keyboard, needsRedraw and dirtyRect stay as they are, so the next onDraw tries
        // again.
        if (keyboard == null) return;

        for (final Key key : this.keys) {
            // Each key is drawn with the canvas moved to its top left corner and moved back
            // afterwards, so the translations must stay paired.
            canvas.translate(key.x, key.y);

            switch (key.codes[0]) {
                case -100: {
                    // Centres the globe icon: on a 100 px wide key with a 90 px icon, dx is 5.
                    final int dx = ((key.width - (int) (baseSize * 1.8)) / 2);
                    final int dy = ((key.height - (int) (baseSize * 1.8)) / 2);
                    canvas.translate(dx, dy);
                    globeIconDrawer.drawContent(canvas, (int) (baseSize * 1.8), (int) (baseSize * 1.8), globeColor, density);
                    canvas.translate(-dx, -dy);
                    break;
                }
                case 50: {
                    final int dx = ((key.width - baseSize) / 2);
                    final int dy = ((key.height - baseSize) / 2);
                    canvas.translate(dx, dy);
                    shiftIconDrawer.drawContent(canvas, (int) (baseSize * 1.2), (int) (baseSize * 1.2), iconColor, density);
                    canvas.translate(-dx, -dy);
                    break;
                }
                case Keyboard.KEYCODE_DELETE: {
                    final int dx = ((key.width - baseSize) / 2);
                    final int dy = ((key.height - baseSize) / 2);
                    canvas.translate(dx, dy);
                    deleteIconDrawer.drawContent(canvas, baseSize, baseSize, iconColor, density);
                    canvas.translate(-dx, -dy);
                    break;
                }
                case -6:
                    rippleKey = key;

                    textPaint.setColor(rippleFillColor);
                    // The -6 key is a rounded bar over the middle 60 percent of its height, the
                    // same band onDraw fills with its ripple.
                    RectF rect = new RectF(0, 0.2f * (key.height), key.width, 0.8f * (key.height));
                    canvas.drawRoundRect(rect, 5 * density, 5 * density, textPaint);

                    textPaint.setColor(hintColor);
                    break;
                case -7:
                    final String encodedLabel = key.label.toString();

                    // The colour of this key's label shows whether the modifier is on.
                    textPaint.setColor(modifier ? modifierColor : hintColor);
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    textPaint.setTextSize(hintTextSize);

                    textOffset = (textPaint.getTextSize() - textPaint.descent()) / 2F;

                    canvas.drawText(encodedLabel, key.width >> 1, (key.height >> 1) + textOffset, textPaint);
                    break;
                default:
                    // Remembers the code 11 key for the repaint band dispatchKey marks when the
                    // modifier flips.
                    if (key.codes[0] == 11) specialKey = key;
                    drawKeyLabel(canvas, key);
            }

            canvas.translate(-key.x, -key.y);
        }

        needsRedraw = false;
        dirtyRect.setEmpty();
    }

    public float getAnimationlayerProgress() {
        return animationLayerProgress;
    }

    public boolean getModifier() {
        return modifier;
    }

    /**
     * Sends the key at index to the listener. Keys with text send it whole and report completion
     * with -1; otherwise the nearest key codes are gathered, with unused slots left at -1, and
     * passed along with the key's code.
     */
    @Override
    protected void dispatchKey(int index, int x, int y, long eventTime) {
        if (index != -1 && index < keys.length) {
            final Key key = keys[index];
            if (key.text != null) {
                listener.onText(key.text);
                listener.onKeyComplete(-1);
            } else {
                int code = key.codes[0];
                final int[] codes = new int[MAX_NEAREST_KEYS];
                Arrays.fill(codes, -1);
                nearestKey(x, y, codes);

                switch (code) {
                    // The -7 key sends nothing to the listener. It flips the modifier and marks
                    // for repaint its own rect plus a full-width band from the top of the view
                    // down to the code 11 key's height plus the text offset.
                    case -7:
                        modifier = !modifier;
                        dirtyRect.union(key.x, key.y, key.x + key.width, key.y + key.height);
                        if (specialKey != null) {
                            textOffset = (textPaint.getTextSize() - textPaint.descent()) / 2F;
                            dirtyRect.union(0, 0, getWidth(), specialKey.height + (int) textOffset);
                        }
                        needsRedraw = true;
                        invalidate(dirtyRect);
                        break;
                    // Delete reports finished at once and starts no ripple here; invalidateKey
                    // starts its ripple.
                    case Keyboard.KEYCODE_DELETE:
                        listener.onKey(code, codes);
                        listener.onKeyComplete(code);
                        listener.onKeyFinished();
                        break;
                    default:
                        listener.onKey(code, codes);
                        listener.onKeyComplete(code);
                        // For other keys, onKeyFinished comes from the ripple's end listener after
                        // the 250 ms animation.
                        startPressAnimation(index, x);
                }
            }

            lastKeyIndex = index;
            lastKeyTime = eventTime;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds what onDetachedFromWindow released, so a reattached view can draw and ripple.
        if (animator == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            dirtyRect = new Rect();
            invalidRect = new Rect();
            interpolator = new DecelerateInterpolator();
            animator = ObjectAnimator.ofFloat(this, "animationlayerProgress", rippleMaxRadius, 0);
            animator.setDuration(250);
            animator.setInterpolator(interpolator);

            deleteIconDrawer = new BackspaceIcon(this);
            shiftIconDrawer = new KeyboardIcon(this);
            globeIconDrawer = new ShadowCircleIcon(this, (int) (baseSize * 1.8), density);
            extraIconDrawer = new CloseIcon(this, (int) (baseSize * 1.8));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are removed before cancel because cancel also delivers onAnimationEnd, which
        // would call onKeyFinished and use fields nulled below.
        animator.removeAllListeners();
        // Stops the frame callbacks, which would otherwise reach the nulled fields.
        animator.cancel();
        pressedKeyIndex = -1;

        deleteIconDrawer.release();
        shiftIconDrawer.release();
        globeIconDrawer.release();
        extraIconDrawer.release();

        deleteIconDrawer = null;
        shiftIconDrawer = null;
        globeIconDrawer = null;
        extraIconDrawer = null;

        buffer = null;
        textPaint = null;
        dirtyRect = null;
        invalidRect = null;
        bufferCanvas = null;
        interpolator = null;
        animator = null;
    }

    /**
     * Brings the bitmap up to date if needed, copies it, then draws the ripple on the view's
     * canvas, so ripple frames never touch the bitmap.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needsRedraw || buffer == null || bufferDirty) {
            clearDirtyRect();
        }

        canvas.drawBitmap(buffer, 0, 0, null);

        if ((pressedKeyIndex != -1) && (keys[pressedKeyIndex].codes[0] != -6)) {
            // The two translations cancel out, leaving a circle centred on the touch point with
            // the animated radius.
            canvas.translate(touchX - rippleMaxRadius, touchY - rippleMaxRadius);
            canvas.drawCircle(rippleMaxRadius, rippleMaxRadius,
                    getAnimationlayerProgress(), ripplePaint);
            canvas.translate(rippleMaxRadius - touchX, rippleMaxRadius - touchY);
        } else if ((pressedKeyIndex != -1) && (keys[pressedKeyIndex].codes[0] == -6)) {
            // the -6 key gets a horizontally growing bar instead of a circle
            final float horizontal = Math.max(rippleKey.width - touchX, touchX) * 4;
            // The bar's half-width is four times the farther distance to a key edge, scaled by
            // radius/100 and clamped to the key. For example, on a 200 px key touched at 50,
            // horizontal is 600, so at a radius of 25 the half-width is 150 and the bar spans 0 to
            // 200.
            final float radius = horizontal * getAnimationlayerProgress() / 100f;
            final float left = touchX - radius < 0 ? 0 : touchX - radius;
            final float right = touchX + radius > rippleKey.width ? rippleKey.width : touchX + radius;
            canvas.translate(rippleKey.x, rippleKey.y);
            rippleRect.set(left, 0.2f * (rippleKey.height), right, 0.8f * (rippleKey.height));
            canvas.drawRoundRect(rippleRect, 5 * density, 5 * density, ripplePaint);
            canvas.translate(-rippleKey.x, -rippleKey.y);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the bitmap makes the next onDraw build one at the new size.
        buffer = null;
    }

    @Override
    public void invalidateDirtyRect() {
        // Marks the whole view for repaint on the next draw.
        dirtyRect.union(0, 0, getWidth(), getHeight());
        needsRedraw = true;
    }

    @Override
    public boolean performClick() {
        // The click is reported as handled whatever the base view returns.
        super.performClick();
        return true;
    }

    @Override
    public void invalidateKey(int keyIndex) {
        // Ignores a missing key array and out-of-range indexes; only the delete key reacts, by
        // starting its ripple, with x 0 since x matters only for the -6 key.
        if (keys == null) return;
        if ((keyIndex < 0) || (keyIndex >= keys.length)) return;

        final Key key = keys[keyIndex];

        if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
            startPressAnimation(keyIndex, 0);
        }
    }

    @Keep
    public void setAnimationlayerProgress(float progress) {
        animationLayerProgress = progress;

        if (keys[pressedKeyIndex].codes[0] == -6) {
            Keyboard.Key key = keys[pressedKeyIndex];
            invalidRect.set(key.x, key.y, key.x + key.width, key.y + key.height);
        } else {
            invalidRect.set((int) (touchX - animationLayerProgress - 4),
                    (int) (touchY - animationLayerProgress - 4),
                    (int) (touchX + animationLayerProgress + 4),
                    (int) (touchY + animationLayerProgress + 4));
        }
        invalidate(invalidRect);
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
    }
}
