package com.melnotec.testutil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.melnotec.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;

/** A person's way through the songs window: the footer's songs button, the All songs tab, a row and its actions. */
public final class SongsWindow {
    private SongsWindow() {}

    /** Opens the songs window on its All songs tab; a window still marked open is closed first. */
    public static RecyclerView allSongs(Activity a) throws Exception {
        for (int i = 0; i < 2 && find(a.getWindow().getDecorView(), "Allsongs") == null; i++) {
            a.findViewById(R.id.btnPlaylist).performClick();
            settle(a);
        }
        View tab = find(a.getWindow().getDecorView(), "Allsongs");
        tab.performClick();
        settle(a);
        return shownList(((View) tab.getParent().getParent()).findViewById(R.id.viewpager));
    }

    /** Taps the song's row in All songs, then the Info action of the row that opens under it. */
    public static void info(Activity a, String title) throws Exception {
        RecyclerView list = allSongs(a);
        tapRow(a, list, title);
        list.findViewById(R.id.info).performClick();
        settle(a);
    }

    /** Taps the song's row, which opens its actions under it. */
    public static void tapRow(Activity a, RecyclerView list, String title) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleTexts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                settle(a);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** Lets animations run out: the clock moves on and the window is laid out and scrolled, as frames would. */
    public static void settle(Activity a) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        for (int i = 0; i < 4; i++) {
            Thread.sleep(100); // the list filters run on a worker thread
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 320, 470);
            computeScroll(root);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs every view's scroller one step, as a frame does. */
    public static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) computeScroll(((ViewGroup) v).getChildAt(i));
    }

    /** The pager's page on screen. */
    public static RecyclerView shownList(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        if (v instanceof RecyclerView && v.isShown() && v.getHeight() > 0 && at[0] == 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView f = shownList(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** The shown view whose text is this. */
    public static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The first text of each row, as shown. */
    public static List<String> titles(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = Host.visibleTexts(list.getChildAt(i));
            if (!texts.isEmpty()) rows.add(texts.get(0));
        }
        return rows;
    }
}
