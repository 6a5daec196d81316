package com.melnotec.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.AllSongsAdapter;
import app.util.MainActivity;
import com.melnotec.Fragments.GLFragment;
import com.melnotec.R;
import com.melnotec.testutil.Host;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/** The app starts as a person opens it, and asks for the permissions its jobs need. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for every test that loads the engine stand-in (a JNI library loads in one class loader only)
public class StartTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity start() throws Exception {
        return (MainActivity) new Host().withMusic(Host.generatedMusic(tmp.newFolder("music"))).start();
    }

    @Test
    public void startShowsHeaderLibraryTabsAndFooterAndBindsTheService() throws Exception {
        MainActivity activity = start();

        assertNotNull("the service bound", MainActivity.playbackService);
        assertTrue(((TextView) activity.findViewById(R.id.songTitle)).isShown());
        List<String> texts = Host.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Allsongs", "Artists", "Albums", "Plst")));
        assertTrue(activity.findViewById(R.id.btnPlaylist).isShown());

        AllSongsAdapter songs = null;
        for (RecyclerView list : lists(activity)) {
            if (list.getAdapter() instanceof AllSongsAdapter) songs = (AllSongsAdapter) list.getAdapter();
        }
        assertNotNull("the all-songs tab", songs);
        List<String> titles = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"title"}, null, null, "title");
        while (cursor.moveToNext()) titles.add(cursor.getString(0));
        cursor.close();
        assertEquals(List.of("Alpha Song", "Bravo Song", "Charlie Song"), titles);
        assertEquals(titles.size(), songs.getItemCount());
    }

    @Test
    public void deniedRecordPermissionShowsTheRationaleAndGrantingOpensTheVisuals() throws Exception {
        MainActivity activity = start();

        activity.findViewById(R.id.btnVis).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(22, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(22, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull("no visuals before the grant", glFragment(activity));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Host.idle();
        assertNotNull("the visualizer opens once granted", glFragment(activity));
    }

    private static GLFragment glFragment(MainActivity activity) {
        for (Fragment f : activity.playbackFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof GLFragment && f.isAdded()) return (GLFragment) f;
        }
        return null;
    }

    private static List<RecyclerView> lists(Activity activity) {
        List<RecyclerView> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lists);
        return lists;
    }

    private static void collect(android.view.View v, List<RecyclerView> lists) {
        if (v instanceof RecyclerView) lists.add((RecyclerView) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), lists);
        }
    }
}
