package com.melnotec.jobs;

import static com.melnotec.jobs.OptionsJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;
import app.util.MainActivity;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.melnotec.Fragments.DirectoryChooserFragment;
import com.melnotec.Fragments.GLFragment;
import com.melnotec.Fragments.MainPagerFragment;
import com.melnotec.Fragments.SceneListFragment;
import com.melnotec.R;
import com.melnotec.UI.RippleKeyboardView;
import com.melnotec.UI.SearchEditText;
import com.melnotec.cast.PresentationService;
import com.melnotec.contentprovider.SceneManagerContentProvider;
import com.melnotec.testutil.Host;
import java.io.File;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** More jobs of the options pager: scenes, folder chooser, search keyboard, cast. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsJobs2Test {
    private Host host;
    private MainActivity a;

    @Before
    public void start() throws Exception {
        // androidx's media router and the app's database helper keep an earlier test's in statics
        java.lang.reflect.Field router = MediaRouter.class.getDeclaredField("sGlobal"),
                database = app.util.LiquidDatabaseHelper.class.getDeclaredField("sharedDatabase");
        router.setAccessible(true);
        router.set(null, null);
        database.setAccessible(true);
        database.set(null, null);
        host = new Host().withMusic(Host.generatedMusic(new File("target/music")));
        a = (MainActivity) host.start();
    }

    /** Pausing stops the visualizer's frame thread. */
    @After
    public void pause() {
        host.activity.pause();
    }

    // ---- helpers: a person's taps ----
    Fragment openTab(MainActivity act, Class<? extends Fragment> page, int title) {
        act.findViewById(R.id.btnoptions).performClick();
        settle();
        MainPagerFragment pager = act.playbackFragment.getOptionsFragment();
        find(pager.getView(), act.getString(title)).performClick();
        settle();
        for (Fragment f : pager.getChildFragmentManager().getFragments())
            if (page.isInstance(f)) return f;
        throw new AssertionError("no page " + page);
    }

    MainActivity restart() {
        Activity old = host.activity.get();
        host.activity.pause().stop().destroy();
        host.activity = Robolectric.buildActivity(old.getClass(), new Intent(Intent.ACTION_MAIN).setClass(old, old.getClass())).setup();
        host.deliverServiceIntents();
        settle();
        return (MainActivity) host.activity.get();
    }

    static void touch(View v, int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, t);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, t);
        settle();
    }

    /** Long-presses a row and drags it down just past the target row, as ItemTouchHelper sees it. */
    static void drag(RecyclerView rv, View row, View target) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f, dy = target.getBottom() - row.getBottom() + 10;
        touch(rv, MotionEvent.ACTION_DOWN, x, y, t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = 1; i <= 6; i++) {
            touch(rv, MotionEvent.ACTION_MOVE, x, y + dy * i / 6, t);
            relayout(rv);
        }
        touch(rv, MotionEvent.ACTION_UP, x, y + dy, t);
        settle();
    }

    static void typeKeys(RippleKeyboardView keyboard, int... codes) {
        for (int code : codes)
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys())
                if (key.codes[0] == code) {
                    long t = SystemClock.uptimeMillis();
                    touch(keyboard, MotionEvent.ACTION_DOWN, key.x + key.width / 2f, key.y + key.height / 2f, t);
                    touch(keyboard, MotionEvent.ACTION_UP, key.x + key.width / 2f, key.y + key.height / 2f, t);
                    settle();
                    break;
                }
    }

    static GLFragment openVisuals(MainActivity act) {
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        act.findViewById(R.id.btnVis).performClick();
        settle();
        for (Fragment f : act.playbackFragment.getChildFragmentManager().getFragments())
            if (f instanceof GLFragment && f.isAdded()) return (GLFragment) f;
        throw new AssertionError("no visuals");
    }

    static int active(Activity act, int sceneId) {
        try (Cursor c = act.getContentResolver().query(SceneManagerContentProvider.sceneManagerUri,
                new String[]{"sceneManager.active"}, "sceneManager.sceneID=?", new String[]{"" + sceneId}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static String lua(GLFragment gl, String expr) {
        gl.getScript().runScript("");
        return gl.getScript().runScript("print(" + expr + ")").trim();
    }

    static String titleAt(RecyclerView rv, int pos) {
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.sceneTitle)).getText().toString();
    }

    // ---- scenes ----
    @Test
    public void scenesAreSwitchedReorderedKeptAndPlayedInTheVisualizer() throws Exception {
        GLFragment gl = openVisuals(a);
        RecyclerView rv = list(openTab(a, SceneListFragment.class, R.string.scenes));
        String plasma = a.getString(R.string.plasmaCubeTitle), cubes = a.getString(R.string.lightningCubesTitle);

        // a tap on a scene opens its buttons: disable it, then close them again
        row(rv, plasma).performClick();
        settle();
        row(rv, a.getString(R.string.disable)).findViewById(R.id.enable).performClick();
        settle();
        assertEquals(0, active(a, 0));
        row(rv, plasma).performClick();
        settle();

        // drag the first scene below the second: the visualizer cycles the new order without it
        drag(rv, row(rv, plasma), row(rv, cubes));
        assertEquals(cubes, titleAt(rv, 0));
        assertEquals(plasma, titleAt(rv, 1));
        assertEquals("1", lua(gl, "Active[1]"));

        // the fourth scene, played from its buttons, is the one the visualizer moves to
        row(rv, a.getString(R.string.magmaballTitle)).performClick();
        settle();
        row(rv, a.getString(R.string.item_activate)).findViewById(R.id.activate).performClick();
        settle();
        assertEquals("3", lua(gl, "Active[Current]"));

        MainActivity b = restart();
        rv = list(openTab(b, SceneListFragment.class, R.string.scenes));
        assertEquals(cubes, titleAt(rv, 0));
        assertEquals(plasma, titleAt(rv, 1));
        assertEquals(0, active(b, 0));
    }

    static List<Integer> storedOrder(Activity act) {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = act.getContentResolver().query(SceneManagerContentProvider.sceneManagerUri,
                new String[]{"sceneManager.sceneID"}, null, null, "sceneManager._id ASC")) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }

    @Test
    public void draggingAnOpenSceneCarriesItsButtonsAlong() {
        RecyclerView rv = list(openTab(a, SceneListFragment.class, R.string.scenes));
        String plasma = a.getString(R.string.plasmaCubeTitle), cubes = a.getString(R.string.lightningCubesTitle);
        row(rv, plasma).performClick();
        settle();
        drag(rv, row(rv, plasma), row(rv, cubes));
        assertEquals(cubes, titleAt(rv, 0));
        assertEquals(plasma, titleAt(rv, 1));
        assertTrue(rv.findViewHolderForAdapterPosition(2) instanceof com.melnotec.viewholder.ToggleViewHolder);
        assertEquals(List.of(1, 0, 2), storedOrder(a).subList(0, 3));
    }

    @Test
    public void aSceneThatNeedsGles3IsRefusedWithAMessage() {
        RecyclerView rv = list(openTab(a, SceneListFragment.class, R.string.scenes));
        int rows = rv.getAdapter().getItemCount();
        row(rv, a.getString(R.string.cloudLightTitle)).performClick();
        settle();
        assertEquals(a.getString(R.string.gles3_required), ShadowToast.getTextOfLatestToast());
        assertEquals("no buttons open", rows, rv.getAdapter().getItemCount());
    }

    // ---- search keyboard ----
    @Test
    public void searchKeyboardTypesIntoTheHeaderAndFiltersTheList() throws Exception {
        // with the default "music only" the filter's selection is a blanked literal (see the report):
        // the songs list is searched over all audio files
        RecyclerView options = list(openTab(a, com.melnotec.Fragments.ThemesFragment2.class, R.string.options));
        tap(row(options, a.getString(R.string.enableAllAudio)).findViewById(R.id.switcheq));
        assertTrue(MainActivity.playbackService.isAllAudiosEnabled());
        a.findViewById(R.id.btnPlaylist).performClick();
        settle();
        find(a.getWindow().getDecorView(), "Allsongs").performClick();
        settle();

        SearchEditText search = a.findViewById(R.id.inputSearch);
        tap(search);
        assertTrue(a.slidingLayer.isOpened());
        typeKeys(a.findViewById(R.id.keyboardview), 'b', 'r');
        assertEquals("br", search.getText().toString());
        RecyclerView songs = songList(a.getWindow().getDecorView());
        for (int i = 0; i < 100 && songs.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            settle();
        }
        relayout(songs);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertTrue(Host.visibleTexts(songs).contains("Bravo Song"));
    }

    static RecyclerView songList(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof app.adapter.AllSongsAdapter) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = songList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    // ---- folder chooser ----
    @Test
    public void folderChooserBrowsesCreatesAndChoosesTheRecordFolder() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), root = music.getParentFile();
        new File(music, "live").mkdirs();
        new File(root, "podcasts/old").mkdirs();
        RecyclerView options = list(openTab(a, com.melnotec.Fragments.ThemesFragment2.class, R.string.options));
        row(options, a.getString(R.string.Shoutcastrecordpath)).performClick();
        settle();
        RecyclerView dirs = null;
        for (Fragment f : a.playbackFragment.getChildFragmentManager().getFragments())
            if (f instanceof DirectoryChooserFragment) dirs = list(f);
        // it opens beside the stored record folder; browse into Music and back up
        row(dirs, "Music").performClick();
        assertEquals(List.of("live"), shownDirs(dirs));
        a.findViewById(R.id.btnNavUp).performClick();
        assertTrue(shownDirs(dirs).containsAll(List.of("Music", "podcasts")));

        // "New Folder" types the name on the search keyboard: an existing name opens that folder
        a.findViewById(R.id.btnCreateFolder).performClick();
        settle();
        SearchEditText name = a.findViewById(R.id.inputSearch);
        tap(name);
        RippleKeyboardView keyboard = a.findViewById(R.id.keyboardview);
        typeKeys(keyboard, 'p', 'o', 'd', 'c', 'a', 's', 't', 's', -100);
        assertEquals(List.of("old"), shownDirs(dirs));
        typeKeys(keyboard, -5, -5, -5, -5, -5, -5, -5, -5, 'n', 'e', 'w', -100);
        assertEquals(List.of("new", "old"), shownDirs(dirs));

        // tick it and confirm: the stored option and the service's record folder
        row(dirs, "new").findViewById(R.id.cb).performClick();
        a.findViewById(R.id.btnConfirm).performClick();
        settle();
        String chosen = new File(root, "podcasts/new").getAbsolutePath();
        assertEquals(chosen, app.util.MediaRepository.getInstance().getOptionText(a, "recordpath"));
        assertEquals(chosen, host.service.get().GetSavePath());
        assertNotNull(find(options, chosen));
    }

    // ---- cast ----
    /** What Google Cast's route provider publishes for a receiver on the network: one cast route. */
    static class CastRouteProvider extends MediaRouteProvider {
        CastRouteProvider(Context context) {
            super(context);
            IntentFilter cast = new IntentFilter();
            cast.addCategory(CastMediaControlIntent.CATEGORY_CAST);
            Bundle extras = new Bundle();
            extras.putParcelable("com.google.android.gms.cast.EXTRA_CAST_DEVICE", new CastDevice("tv-1", "Living Room TV"));
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(
                    new MediaRouteDescriptor.Builder("tv-1", "Living Room TV").addControlFilter(cast).setExtras(extras)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).setEnabled(true).build()).build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {};
        }
    }

    static void clickListRow(View root, String text) {
        View row = find(root, text);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        settle();
    }

    @Test
    public void castRouteStartsThePresentationServiceWhichReportsTheUnreachableDevice() throws Exception {
        ComponentName presentation = new ComponentName(a, PresentationService.class);
        shadowOf(a.getApplication()).setComponentNameAndServiceForBindService(presentation,
                Robolectric.buildService(PresentationService.class).create().get().onBind(new Intent().setComponent(presentation)));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        com.melnotec.cast.MediaRouterButtonView button = a.findViewById(R.id.media_route_button_view);
        assertFalse(button.isShown());
        MediaRouter router = MediaRouter.getInstance(a);
        router.addProvider(new CastRouteProvider(a));
        settle();
        assertTrue("a cast route shows the cast button", button.isShown());

        // choose the TV: the presentation service starts and reports that the stand-in can't reach a device
        tap(button.getMediaRouteButton());
        clickListRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Living Room TV");
        assertEquals(a.getString(R.string.init_error), ShadowToast.getTextOfLatestToast());
        assertNull(CastRemoteDisplayLocalService.getInstance());

        // the failed route is left for the default route, which ends the cast
        settle();
        assertFalse(a.playbackFragment.getCoverFragment().hasPresentationService());
        assertTrue(router.getSelectedRoute().isDefault());
    }

    static List<String> shownDirs(RecyclerView dirs) {
        relayout(dirs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < dirs.getChildCount(); i++)
            names.add(((TextView) dirs.getChildAt(i).findViewById(R.id.text)).getText().toString());
        return names;
    }
}
