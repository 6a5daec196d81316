/*
 * Image span whose image is a TagDrawable built from the given style values; it starts in the
 * Tag2's selected state and forwards selected and pressed changes to that drawable.
 */
package com.melnotec.UI.tagview;

import android.text.Spanned;
import android.text.style.ImageSpan;

class TagSpan extends ImageSpan {
    private final TagDrawable tagDrawable;

    TagSpan(Spanned text, int hSpacing,
            float fontSize, boolean fontBold, int textColor, int bgColor,
            float cornerRadius, int pressedBgColor, int selectedBgColor, int selectedTextColor, Tag2 tag) {
        super(new TagDrawable(text, hSpacing, fontSize, fontBold, textColor, bgColor, cornerRadius, pressedBgColor, selectedBgColor, selectedTextColor, tag));
        // ImageSpan returns the drawable it was given, so the cast yields the one built above.
        tagDrawable = (TagDrawable) getDrawable();
        setSelected(tag.isSelected());
    }

    void setSelected(boolean selected) {
        tagDrawable.setSelected(selected);
    }

    void setPressed(boolean pressed) {
        tagDrawable.setPressed(pressed);
    }
}
