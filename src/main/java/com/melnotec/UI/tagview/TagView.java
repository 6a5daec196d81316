package com.melnotec.UI.tagview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

import app.callback.FilterListener;

/**
 * Shows tags as rounded labels flowing like words. A tap selects the tag (only one at a time) and
 * reports its key to the listener with the row given to setTags. Each tag's index is its
 * background colour; the view's text colour is the label colour, and a selected tag swaps the two.
 */
public class TagView extends AppCompatTextView {

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param tags      the tags, in order
     * @param separator the text put after each tag
     * @param listener  told of a tapped tag as onEvent(row, key, false, position, 0); may be null
     * @param row       the action number reported with each tap
     */
    public void setTags(Tag2[] tags, String separator, FilterListener listener, int row) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        float fontSize = getTextSize();
        int hSpacing = (int) (fontSize / 3);
        int textColor = getCurrentTextColor();
        for (int i = 0; i < tags.length; i++) {
            Tag2 tag = tags[i];
            int bgColor = tag.getIndex();
            int start = builder.length();
            builder.append(tag.getText());
            int end = builder.length();
            TagSpan span = new TagSpan(tag.getText(), hSpacing, fontSize, false, textColor, bgColor,
                    hSpacing, ColorUtils.blendARGB(bgColor, Color.BLACK, 0.2f), textColor, bgColor, tag);
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new TagClickableSpan(span, tag, builder, listener, row, false, i),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(separator);
        }
        setMovementMethod(new TagLinkMovementMethod());
        setText(builder, BufferType.SPANNABLE);
    }
}
