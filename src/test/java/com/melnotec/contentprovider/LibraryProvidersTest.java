package com.melnotec.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import app.util.LiquidDatabaseHelper;
import app.util.MainActivity;
import app.util.MediaRepository;
import com.android.providers.media.MediaStoreProvider;
import com.melnotec.service.IPlaybackService;
import com.melnotec.testutil.WavFiles;
import com.melnotec.utils.FolderIndex;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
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

/** The library's providers: the recent list, the favourites and the music folders, their URIs and SQL. */
@RunWith(RobolectricTestRunner.class)
public class LibraryProvidersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** The helper's connection is static: each test opens its own database. */
    @Before
    @After
    public void closeSharedDatabase() {
        new LiquidDatabaseHelper(RuntimeEnvironment.getApplication()).close();
        MainActivity.playbackService = null;
    }

    private void addRecent(String mediaId, String title) {
        try (Cursor next = resolver.query(ContentUris.withAppendedId(RecentListContentProvider.recentListUri, 11), null, null, null, null)) {
            next.moveToFirst();
            ContentValues row = new ContentValues();
            row.put("pos", next.getInt(0));
            row.put("mediaID", mediaId);
            row.put("TITLE", title);
            row.put("ARTIST", "Anna Artist");
            row.put("status", "0");
            resolver.insert(RecentListContentProvider.recentListUri, row);
        }
    }

    private static List<String> column(Cursor c, int index) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(index));
        c.close();
        return values;
    }

    /** Folder rows as name|song count, song rows as their title. */
    private static List<String> rows(Cursor c) {
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            int name = c.getColumnIndex("name");
            rows.add(name >= 0 ? c.getString(name) + "|" + c.getString(c.getColumnIndex("_count")) : c.getString(c.getColumnIndex("title")));
        }
        c.close();
        return rows;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        copy.sort(null);
        return copy;
    }

    @Test
    public void recentListHandsOutTheNextPositionKeepsPosOrderAndRefusesUnknownColumnsAndUris() {
        Uri list = RecentListContentProvider.recentListUri;
        addRecent("7", "Alpha Song");
        addRecent("8", "Bravo Song");
        addRecent("9", "Charlie Song");
        assertEquals(List.of("1", "2", "3"), column(resolver.query(list, new String[] {"pos"}, null, null, "pos ASC"), 0));
        ContentValues first = new ContentValues();
        first.put("pos", 0);
        resolver.update(list, first, "mediaID=?", new String[] {"9"}); // Charlie moved to the top
        assertEquals(List.of("Charlie Song", "Alpha Song", "Bravo Song"), column(resolver.query(list, new String[] {"TITLE"}, null, null, "pos ASC"), 0));
        // any number after the list asks for the next free position: one past the highest
        assertEquals(List.of("3"), column(resolver.query(ContentUris.withAppendedId(list, 2), null, null, null, null), 0));
        resolver.delete(list, "mediaID=?", new String[] {"8"}); // a swiped song
        assertEquals(List.of("Charlie Song", "Alpha Song"), column(resolver.query(list, new String[] {"TITLE"}, null, null, "pos ASC"), 0));

        assertThrows(IllegalArgumentException.class, () -> resolver.query(list, new String[] {"title"}, null, null, null)); // names are case-sensitive
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse("content://" + RecentListContentProvider.recentListAuthority + "/recent"), null, null, null, null));
        resolver.delete(list, null, null); // reset
        assertEquals(List.of("1"), column(resolver.query(ContentUris.withAppendedId(list, 11), null, null, null, null), 0));
    }

    @Test
    public void favouritesAreReadWholeOrByIdAndDeletedByIdWithTheCallersSelection() {
        Uri favourites = FavouriteListContentProvider.contentUri;
        ContentValues song = new ContentValues();
        song.put("type", 0);
        song.put("mediaID", "7");
        song.put("urlID", "");
        song.put("Name", "Alpha Song");
        long songRow = Long.parseLong(resolver.insert(favourites, song).getLastPathSegment());
        ContentValues station = new ContentValues();
        station.put("type", 1);
        station.put("mediaID", "");
        station.put("urlID", "http://radio.example/live");
        station.put("Name", "Test Radio");
        resolver.insert(favourites, station);
        assertEquals(List.of("Alpha Song", "Test Radio"), column(resolver.query(favourites, new String[] {"Name"}, null, null, "_id"), 0));
        assertEquals(List.of("7"), column(resolver.query(ContentUris.withAppendedId(favourites, songRow), new String[] {"mediaID"}, null, null, null), 0));
        assertEquals(List.of("Test Radio"), column(resolver.query(favourites, new String[] {"Name"}, "type=?", new String[] {"1"}, null), 0));

        // by id with a selection that does not hold for it: nothing goes
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(favourites, songRow), "type=?", new String[] {"1"}));
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(favourites, songRow), "type=?", new String[] {"0"}));
        assertEquals(List.of("Test Radio"), column(resolver.query(favourites, new String[] {"Name"}, null, null, null), 0));

        assertThrows(IllegalArgumentException.class, () -> resolver.query(favourites, new String[] {"TITLE"}, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(Uri.parse("content://" + FavouriteListContentProvider.authority + "/favourites"), null, null));
    }

    @Test
    public void musicFoldersListSubfolderRowsThenTheSongsBelowAndFilterOnlyOnARealPattern() throws Exception {
        File music = tmp.newFolder("music");
        WavFiles.write(new File(music, "alpha.wav"), "Alpha Song", "Anna Artist", "First Album", 1, 440);
        WavFiles.write(new File(music, "rock/bravo.wav"), "Bravo Song", "Anna Artist", "First Album", 1, 550);
        WavFiles.write(new File(music, "jazz/charlie.wav"), "Charlie Song", "Carl Composer", "Second Album", 1, 660);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media").scan(music);
        MediaRepository.musicPathCollector = new FolderIndex();
        // the provider reads the "show all audio" choice from the bound service
        MainActivity.playbackService = (IPlaybackService) Proxy.newProxyInstance(IPlaybackService.class.getClassLoader(),
                new Class<?>[] {IPlaybackService.class}, (proxy, method, args) -> method.getName().equals("isAllAudiosEnabled") ? true : null);

        List<String> rows = rows(resolver.query(FolderContentProvider.contentUri, null, null, null, null));
        assertEquals(List.of("jazz|1", "rock|1"), sorted(rows.subList(0, 2))); // folder rows: name and song count
        assertEquals(List.of("Alpha Song", "Charlie Song", "Bravo Song"), rows.subList(2, 5)); // then every song below, by path

        Uri rock = ContentUris.withAppendedId(FolderContentProvider.contentUri, 15002L).buildUpon().appendPath(new File(music, "rock").getPath()).build();
        assertEquals(List.of("Bravo Song"), rows(resolver.query(rock, FolderContentProvider.projection,
                "( title LIKE ? OR artist LIKE ? )", new String[] {"%%", "%%"}, null))); // "%%" filters nothing; no subfolders
        rows = rows(resolver.query(FolderContentProvider.contentUri, FolderContentProvider.projection,
                "( title LIKE ? OR artist LIKE ? )", new String[] {"%carl%", "%carl%"}, null));
        assertEquals(List.of("Charlie Song"), rows.subList(2, rows.size())); // the folder rows stay, the songs are filtered

        assertEquals(null, resolver.insert(FolderContentProvider.contentUri, new ContentValues())); // read-only
        assertEquals(0, resolver.delete(FolderContentProvider.contentUri, null, null));
    }
}
