/*
 * Passes a click on to onSingleClick only if 300 ms have passed since the last passed click. For
 * example, with clicks at 1000 and 1200 ms only the first is kept.
 */
package app.util;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long timeNow = System.currentTimeMillis();
        if (timeNow - lastClickTime >= 300) {
            lastClickTime = timeNow;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
