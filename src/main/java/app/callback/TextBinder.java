/*
 * Binds text for a position into a TextView and reports that position's type and presence.
 */
package app.callback;

import android.widget.TextView;

public  interface TextBinder {
    void bindText(final TextView textView,  int position);

    int getItemType(int position);

    boolean hasItem(int position);
}
