package com.melnotec.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.util.MainActivity;
import app.util.MediaRepository;
import com.melnotec.Fragments.MainPagerFragment;
import com.melnotec.R;
import com.melnotec.pro.MainActivityPro;
import com.melnotec.service.HeadPhoneDetectorService;
import com.melnotec.testutil.Host;
import com.melnotec.testutil.PacedAudio;
import com.melnotec.testutil.SongsWindow;
import com.melnotec.testutil.WavFiles;
import com.slidinglayer.SlidingLayer;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

/** Jobs of the options pager, each driven through the running app's views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsJobsTest {
    private Host host;
    private MainActivity a;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final PacedAudio sink = new PacedAudio();

    @Before
    public void start() throws Exception {
        // The "show all audio" option turned on: with it off the songs list's selection is a blanked literal.
        RuntimeEnvironment.getApplication().getSharedPreferences("OpPrefs", 0).edit().putBoolean("allAudio", true).commit();
        host = new Host().withMusic(Host.generatedMusic(new File("target/music")));
        a = (MainActivity) host.start();
    }

    @After
    public void stop() {
        ShadowAudioTrack.removeAudioDataListener(sink);
        host.service.destroy();
    }

    // ---- helpers: a person's taps ----
    static void settle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /** Opens the options pager from the footer and picks its tab by title. */
    Fragment openTab(MainActivity act, Class<? extends Fragment> page, int title) {
        act.findViewById(R.id.btnoptions).performClick();
        settle();
        MainPagerFragment pager = act.playbackFragment.getOptionsFragment();
        View tab = find(pager.getView(), act.getString(title));
        tab.performClick();
        settle();
        for (Fragment f : pager.getChildFragmentManager().getFragments())
            if (page.isInstance(f)) return f;
        throw new AssertionError("no page " + page);
    }

    static RecyclerView list(Fragment f) { return f.getView().findViewById(R.id.recyclerview); }

    static void relayout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** Scrolls the list to the row showing text and returns that row. */
    static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            relayout(rv);
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
            if (vh != null && find(vh.itemView, text) != null) return vh.itemView;
        }
        throw new AssertionError("no row " + text);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Drags a seek bar's thumb to the given fraction of its track and lets go. */
    static void slide(View bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), y = bar.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    MainActivity restart() {
        // closed and opened again, as a person does (a fresh start, no saved state)
        Activity old = host.activity.get();
        host.activity.pause().stop().destroy();
        host.activity = Robolectric.buildActivity(old.getClass(), new Intent(Intent.ACTION_MAIN).setClass(old, old.getClass())).setup();
        host.deliverServiceIntents();
        settle();
        return (MainActivity) host.activity.get();
    }

    // ---- headset plug ----
    @Test
    public void headsetPlugOpensThePlayerWhileItsSwitchIsOn() throws Exception {
        String detector = HeadPhoneDetectorService.class.getName();
        RecyclerView rv = list(openTab(a, com.melnotec.Fragments.ThemesFragment2.class, R.string.options));
        OptionsJobs2Test.tap(row(rv, a.getString(R.string.activateheadPlugMode)).findViewById(R.id.switcheq));
        host.deliverServiceIntents();
        assertTrue(plugOpensThePlayer());

        host.services.remove(detector).destroy(); // the app's process ends; a fresh start reads the stored option
        rv = list(openTab(restart(), com.melnotec.Fragments.ThemesFragment2.class, R.string.options));
        assertTrue(plugOpensThePlayer());

        OptionsJobs2Test.tap(row(rv, a.getString(R.string.activateheadPlugMode)).findViewById(R.id.switcheq));
        host.deliverServiceIntents();
        assertFalse(host.services.containsKey(detector)); // switched off, it stopped itself
        assertFalse(plugOpensThePlayer());
    }

    /** An unplug opens nothing; then a plug: true when it opened the player. */
    private boolean plugOpensThePlayer() {
        while (shadowOf(host.app).getNextStartedActivity() != null) { }
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Host.idle();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Host.idle();
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        return opened != null && MainActivityPro.class.getName().equals(opened.getComponent().getClassName());
    }

    // ---- settings ----
    @Test
    public void settingsAreStoredReadBackAndReachTheirOwners() throws Exception {
        RecyclerView rv = list(openTab(a, com.melnotec.Fragments.ThemesFragment2.class, R.string.options));
        // battery control is on and full screen too, as a first start has them; a tap turns full screen off
        OptionsJobs2Test.tap(row(rv, a.getString(R.string.EnableFullscreeninterface)).findViewById(R.id.switcheq));
        slide(row(rv, a.getString(R.string.minimumBatterylevel)).findViewById(R.id.seekBar), 1f);
        slide(row(rv, a.getString(R.string.Shoutcastbuffersize)).findViewById(R.id.seekBar), 1f);

        // the owners: the battery rule, the window, the service's buffer
        a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100));
        assertFalse(a.isBatteryOk());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(30, MainActivity.playbackService.GetFifoTime(0));

        MainActivity b = restart();
        assertFalse(b.isBatteryOk());
        assertEquals(0, b.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rv = list(openTab(b, com.melnotec.Fragments.ThemesFragment2.class, R.string.options));
        assertTrue(((CompoundButton) row(rv, b.getString(R.string.batterycontrol)).findViewById(R.id.switcheq)).isChecked());
        assertFalse(((CompoundButton) row(rv, b.getString(R.string.EnableFullscreeninterface)).findViewById(R.id.switcheq)).isChecked());
        assertEquals(50, MediaRepository.getInstance().getOptionInt(b, "minimumBatterylevel"));
    }

    static int showcases(Activity act) {
        int n = 0;
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof uk.co.deanwild.materialshowcaseview.MaterialShowcaseView && decor.getChildAt(i).isShown()) n++;
        return n;
    }

    static Bitmap draw(Activity act) {
        View root = act.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        return b;
    }

    // ---- settings, the maintenance rows ----
    @Test
    public void maintenanceRowsRunAndFeedbackOpensMail() throws Exception {
        RecyclerView rv = list(openTab(a, com.melnotec.Fragments.ThemesFragment2.class, R.string.options));
        row(rv, a.getString(R.string.mailUs)).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // reset tours: the dismissed first-start tour shows again on the next start
        Host.screenshot(a, new File("target/screens/tour.png"));
        assertTrue(showcases(a) > 0);
        for (View ok; (ok = find(a.getWindow().getDecorView(), a.getString(R.string.Showcaseok))) != null; settle()) ok.performClick();
        assertEquals(0, showcases(restart()));
        a = (MainActivity) host.activity.get();
        rv = list(openTab(a, com.melnotec.Fragments.ThemesFragment2.class, R.string.options));
        row(rv, a.getString(R.string.resetshowcase)).findViewById(R.id.button).performClick();
        settle();
        assertTrue(showcases(restart()) > 0);
    }

    // ---- themes ----
    @Test
    public void choosingAThemeRestartsTheScreenInIt() throws Exception {
        ShadowAudioTrack.addAudioDataListener(sink); // heard at the speed it plays
        Bitmap before = draw(a);
        MainActivity b = changeTheme(a, R.string.materialmint); // from a fresh start, nothing playing
        assertEquals(2, b.getSharedPreferences("themePref", 0).getInt("cTheme", -1));
        b.findViewById(R.id.btnoptions).performClick();
        settle();
        Host.screenshot(b, new File("target/screens/theme-mint.png"));
        assertFalse(before.sameAs(draw(b)));
        b.findViewById(R.id.btnoptions).performClick();
        settle();
        host.mediaStore.scan(WavFiles.write(new File(tmp.getRoot(), "long.wav"), "Long Song", "Lena Long", "Long Album", 30, 330).getParentFile());
        playFromAllSongs(b, "Long Song");
        closeSongsWindow(b);

        MainActivity c = changeTheme(b, R.string.materialblue); // while a song plays
        assertEquals(0, c.getSharedPreferences("themePref", 0).getInt("cTheme", -1));
        assertEquals("Long Song", MainActivity.playbackService.getCurrentSongTitle());
        PlaybackJobsTest.await("the header shows it", () -> header(c).startsWith("Long Song"));
        assertEquals(0, MainActivity.playbackService.MPStatus());
        c.findViewById(R.id.btnPlay).performClick();
        assertEquals(1, MainActivity.playbackService.MPStatus());
        Thread.sleep(350); // the button ignores a second tap within 300 ms
        c.findViewById(R.id.btnPlay).performClick();
        assertEquals(0, MainActivity.playbackService.MPStatus());
        playFromAllSongs(c, "Charlie Song");
        PlaybackJobsTest.await("the header follows", () -> header(c).startsWith("Charlie Song"));
        View recent = SongsWindow.find(c.getWindow().getDecorView(), "Recentlst");
        recent.performClick();
        SongsWindow.settle(c);
        assertEquals(List.of("Savepls", "Long Song", "Charlie Song"), SongsWindow.titles(SongsWindow.shownList((View) recent.getParent().getParent())));
        closeSongsWindow(c);
    }

    /** Options, Themes, the theme: the old screen pauses, the new one starts, then the old one stops and goes, in Android's order. */
    private MainActivity changeTheme(MainActivity old, int theme) throws Exception {
        RecyclerView rv = list(openTab(old, com.melnotec.Fragments.ThemesFragment.class, R.string.themes));
        row(rv, old.getString(theme)).performClick();
        assertTrue(old.isFinishing());
        ActivityController<? extends Activity> closing = host.activity;
        closing.pause();
        host.activity = Robolectric.buildActivity(old.getClass(), shadowOf(old).getNextStartedActivity()).setup();
        host.deliverServiceIntents();
        closing.stop().destroy();
        settle();
        return (MainActivity) host.activity.get();
    }

    /** The songs window, All songs (the four songs), the song's row and its Play action; waits until it plays. */
    private static void playFromAllSongs(MainActivity act, String title) throws Exception {
        act.findViewById(R.id.btnPlaylist).performClick();
        SongsWindow.settle(act);
        RecyclerView list = SongsWindow.allSongs(act);
        assertEquals(4, SongsWindow.titles(list).size());
        SongsWindow.tapRow(act, list, title);
        list.findViewById(R.id.play).performClick();
        PlaybackJobsTest.await(title + " playing", () -> title.equals(MainActivity.playbackService.getCurrentSongTitle())
                && MainActivity.playbackService.MPStatus() == 0);
    }

    private static void closeSongsWindow(MainActivity act) throws Exception {
        SlidingLayer window = act.findViewById(R.id.slidingLayer1);
        assertTrue(window.isOpened());
        act.findViewById(R.id.btnPlaylist).performClick();
        SongsWindow.settle(act);
        assertFalse(window.isOpened());
    }

    private static String header(MainActivity act) {
        return ((TextView) act.findViewById(R.id.songTitle)).getText().toString();
    }

    @Test
    public void aGatedThemeOffersTheProVersionInstead() {
        int theme = MediaRepository.getInstance().themeManager.getThemeIndex();
        MediaRepository.getInstance().themeManager.changeTheme(a, 9, false);
        assertFalse(a.isFinishing());
        assertEquals(theme, MediaRepository.getInstance().themeManager.getThemeIndex());
    }

    // ---- credits ----
    @Test
    public void creditsListShowsAndOpensTheirPages() throws Exception {
        RecyclerView rv = list(openTab(a, com.melnotec.Fragments.ThemesFragment3.class, R.string.credit));
        row(rv, "FFmpeg").performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.ffmpeg.org/", page.getDataString());
    }
}
