/*
 * Touch handler for a TextView that holds TagSpans. It finds the span under the finger and shows
 * it pressed while the finger stays on it. On lift it passes the event to LinkMovementMethod,
 * which runs the ClickableSpan at that spot.
 */
package com.melnotec.UI.tagview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

class TagLinkMovementMethod extends LinkMovementMethod {
    private TagSpan currentSpan;

    private TagSpan findTouchedSpan(TextView widget,
                                     Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        // Converts the touch point to a character offset; the first TagSpan covering that offset
        // is returned, or null if there is none.
        int off = layout.getOffsetForHorizontal(line, x);

        TagSpan[] link = buffer.getSpans(off, off, TagSpan.class);
        if (link.length > 0) {
            return link[0];
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentSpan = findTouchedSpan(widget, buffer, event);
            if (currentSpan != null) {
                currentSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(currentSpan), buffer.getSpanEnd(currentSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TagSpan span = findTouchedSpan(widget, buffer, event);

            // Moving onto another span, or off all spans, cancels the press; the new span is not
            // pressed, so a later lift triggers no click.
            if (currentSpan != null && span != currentSpan) {
                // finger out of the span
                currentSpan.setPressed(false);
                currentSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (currentSpan != null) {
                currentSpan.setPressed(false);
                super.onTouchEvent(widget, buffer, event);
            }
            currentSpan = null;
            Selection.removeSelection(buffer);
        }
        // Returns true for every action so the widget keeps receiving the whole gesture.
        return true;
    }

}
