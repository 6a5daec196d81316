/*
 * Draws one tag as a filled rounded rectangle with its text upper-cased and centred, sized once at
 * construction from the measured text plus padding. The background has three colours (normal,
 * pressed, selected) and the text has two. setSelected and setPressed swap the Paint colours and
 * invalidate, so the hosting span redraws.
 */
package com.melnotec.UI.tagview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;

import app.util.MediaRepository;

class TagDrawable extends Drawable {
    private final Paint textPaint;
    private final float cornerRadius;
    private final Paint bgPaint;
    private final int textColor;
    private final int selectedTextColor;
    private final int bgColor;
    private final int selectedBgColor;
    private final int pressedBgColor;
    private final RectF bounds;
    private final Spanned text;
    private final Tag2 tag;
    private boolean selected;
    private final float textX;
    private final float textY;

    TagDrawable(Spanned text, int hSpacing,
                float fontSize, boolean fontBold, int textColor, int bgColor,
                float cornerRadius, int pressedBgColor, int selectedBgColor, int selectedTextColor, Tag2 tag) {
        this.text = text;
        this.tag = tag;
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        this.selectedBgColor = selectedBgColor;
        Typeface custom_font = MediaRepository
                .getInstance().getCondensedTypeface();
        this.cornerRadius = cornerRadius;
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(fontBold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(custom_font);

        this.bgColor = bgColor;
        this.pressedBgColor = pressedBgColor;
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        // Width is the upper-cased text width and height is the font size, each with hSpacing
        // added on both sides; text 40px wide at size 14 with hSpacing 6 gives bounds of 52 x 26.
        int w = (int) textPaint.measureText(text.toString().toUpperCase());
        int h = (int) textPaint.getTextSize();

        w += hSpacing * 2;
        h += hSpacing * 2;

        setBounds(0, 0, w, h);

        bounds = new RectF(getBounds());
        // Starts the text so that it is centred horizontally; with the numbers above, 26 - 40/2 =
        // 6, which is exactly hSpacing.
        textX = bounds.centerX() -
                textPaint.measureText(text.toString().toUpperCase()) / 2.0f;
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline below
        // the box centre by half the glyph height, which centres the glyphs vertically; the result
        // is truncated to whole pixels.
        textY = (int) (bounds.centerY() -
                (textPaint.descent() + textPaint.ascent()) / 2.0f);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    void setSelected(boolean selected) {
        // An unchanged value skips the redraw; selected starts false, so an initial false call
        // does nothing.
        if (this.selected == selected)
            return;
        this.selected = selected;
        if (selected) {
            bgPaint.setColor(selectedBgColor);
            textPaint.setColor(selectedTextColor);
        } else {
            textPaint.setColor(textColor);
            bgPaint.setColor(bgColor);
        }
        invalidateSelf();
    }

    void setPressed(boolean pressed) {
        // Pressing changes only the background, so the text keeps its selected or normal colour.
        if (pressed) {
            bgPaint.setColor(pressedBgColor);
        } else {
            // On release the background returns to the selected colour if either this drawable or
            // its Tag2 is selected; otherwise it returns to the normal colour.
            if (selected || tag.isSelected()) {
                bgPaint.setColor(selectedBgColor);
            } else {
                bgPaint.setColor(bgColor);
            }
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint);
        canvas.drawText(text.toString().toUpperCase(), textX, textY, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        bgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }
}
