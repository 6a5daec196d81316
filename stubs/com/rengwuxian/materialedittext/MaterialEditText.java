// Stand-in for rengwuxian's MaterialEditText com.rengwuxian.materialedittext.MaterialEditText (the
// served AAR is built on android.support.v7 and can't run against AndroidX): an AppCompatEditText
// with an underline, a floating label above the text, an error line below it and a left icon.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

public class MaterialEditText extends AppCompatEditText {
    public static final int FLOATING_LABEL_NONE = 0;
    public static final int FLOATING_LABEL_NORMAL = 1;
    public static final int FLOATING_LABEL_HIGHLIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int basePaddingLeft, basePaddingTop, basePaddingBottom;
    private boolean hideUnderline;
    private int floatingLabel = FLOATING_LABEL_NONE;
    private CharSequence floatingLabelText;
    private CharSequence error;
    private Drawable iconLeft;

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setBackground(null);
        basePaddingLeft = getPaddingLeft();
        basePaddingTop = getPaddingTop();
        basePaddingBottom = getPaddingBottom();
        paint.setTextSize(12 * density);
        updatePaddings();
    }

    private int labelSpace() {
        return Math.round(16 * density);
    }

    private int iconSize() {
        return Math.round(24 * density);
    }

    private void updatePaddings() {
        int left = basePaddingLeft + (iconLeft != null ? iconSize() + Math.round(8 * density) : 0);
        int top = basePaddingTop + (floatingLabel != FLOATING_LABEL_NONE ? labelSpace() : 0);
        setPadding(left, top, getPaddingRight(), basePaddingBottom + labelSpace());
    }

    public void setHideUnderline(boolean hideUnderline) {
        this.hideUnderline = hideUnderline;
        invalidate();
    }

    public void setFloatingLabel(int mode) {
        floatingLabel = mode;
        updatePaddings();
        invalidate();
    }

    public void setFloatingLabelText(CharSequence text) {
        floatingLabelText = text;
        invalidate();
    }

    /** The message is drawn under the text (no popup), until a null one is set. */
    @Override
    public void setError(CharSequence errorText) {
        error = errorText;
        invalidate();
    }

    @Override
    public CharSequence getError() {
        return error;
    }

    public void setIconLeft(int res) {
        setIconLeft(ContextCompat.getDrawable(getContext(), res));
    }

    /** Draws its own copy: the caller may recycle its bitmap while this view can still draw. */
    public void setIconLeft(Bitmap bitmap) {
        setIconLeft(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap.copy(bitmap.getConfig(), false)));
    }

    public void setIconLeft(Drawable drawable) {
        iconLeft = drawable == null ? null : drawable.mutate();
        updatePaddings();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int sx = getScrollX(), sy = getScrollY();
        int left = sx + basePaddingLeft;
        int right = sx + getWidth() - getPaddingRight();
        int lineY = sy + getHeight() - basePaddingBottom - labelSpace() + Math.round(4 * density);
        int color = getCurrentTextColor();
        if (iconLeft != null) {
            int size = iconSize();
            int top = sy + getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
            iconLeft.setBounds(left, top, left + size, top + size);
            iconLeft.setTint(color);
            iconLeft.draw(canvas);
        }
        int textLeft = sx + getPaddingLeft();
        if (!hideUnderline) {
            paint.setColor(color);
            paint.setAlpha(isFocused() ? 255 : 110);
            canvas.drawRect(textLeft, lineY, right, lineY + Math.max(1, density), paint);
        }
        boolean showLabel = floatingLabel == FLOATING_LABEL_NORMAL && length() > 0
                || floatingLabel == FLOATING_LABEL_HIGHLIGHT && (length() > 0 || isFocused());
        if (showLabel && !TextUtils.isEmpty(floatingLabelText)) {
            paint.setColor(color);
            paint.setAlpha(floatingLabel == FLOATING_LABEL_HIGHLIGHT && isFocused() ? 255 : 160);
            canvas.drawText(floatingLabelText.toString(), textLeft, sy + basePaddingTop - paint.ascent(), paint);
        }
        if (!TextUtils.isEmpty(error)) {
            paint.setColor(Color.RED);
            canvas.drawText(error.toString(), textLeft, lineY + 4 * density - paint.ascent(), paint);
        }
    }
}
