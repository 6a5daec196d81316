/*
 * Click handler paired with one TagSpan. On click it clears the selected look of every TagSpan in
 * the shared Spannable and marks its own span selected. It then reports the tag's key, row,
 * position and toggle flag to an optional FilterListener.
 */
package com.melnotec.UI.tagview;

import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import app.callback.FilterListener;

public class TagClickableSpan extends ClickableSpan {
    private final TagSpan span;
    private final Tag2 tag;
    private final Spannable spannable;
    private final int position;
    private final int row;
    private final FilterListener listener;
    private final boolean allowToggle;

    TagClickableSpan(TagSpan span, Tag2 tag, Spannable spannable, FilterListener listener, int row, boolean allowToggle, int position) {
        this.tag = tag;
        this.spannable = spannable;
        this.listener = listener;
        this.position = position;
        this.row = row;
        this.allowToggle = allowToggle;
        this.span = span;
    }

    private void deselectAll(Spannable spannable) {
        TagSpan[] spans = spannable.getSpans(0, spannable.length(), TagSpan.class);
        for (TagSpan span : spans)
            span.setSelected(false);
    }

    @Override
    public void onClick(View widget) {
        // Only drawable state changes here; the Tag2 selected flags are left as they are.
        deselectAll(spannable);
        span.setSelected(true);

        if (listener != null)
            listener.onEvent(row, tag.key, allowToggle, position, 0);
    }
}
