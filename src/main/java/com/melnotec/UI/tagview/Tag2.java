/*
 * Holds one tag's display text converted to a Spanned, its numeric type (returned by getIndex), a
 * key that is reported to filter listeners, and a mutable selected flag that starts false.
 */
package com.melnotec.UI.tagview;

import android.text.Spanned;

import app.util.UiUtils;

public class Tag2 {
    final String key;
    private final int index;
    private final Spanned text;
    private boolean selected;

    public Tag2(String text, int type, String key) {
        this.text = UiUtils.toSpanned(text);
        this.index = type;
        this.key = key;
        selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getIndex() {
        return index;
    }

    Spanned getText() {
        return text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
