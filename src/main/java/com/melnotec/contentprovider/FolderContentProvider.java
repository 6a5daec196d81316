/*
 * Lists music folders as a cursor that merges folder rows with the audio tracks MediaStore reports
 * under a path. query picks the path, from MediaRepository.collectMusicPaths for the bare
 * "musicfolders" URI or from the URI's last segment otherwise, and hands it to queryMerged.
 * queryMerged puts the rows from listFolder first, one per direct child folder and cached per path
 * in folderCache, followed by the MediaStore tracks whose file path starts with that path. Insert,
 * update and delete change nothing.
 */
package com.melnotec.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.MediaRepository;

public class FolderContentProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int FOLDERS = 15001;
    private static final int FOLDER_MERGED = 15002;

    public static String authority="com.melnotec.musicfolderauthority";

    public static Uri contentUri=Uri.parse("content://"+authority+"/"+"musicfolders");

    /**
     * queryMediaStore reads this static array, not the projection passed into query, so callers
     * cannot narrow the track columns.
     */
    public static final String[] projection = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DATE_MODIFIED
    };

    /**
     * Maps a scanned folder path to the rows built for it. Later queries for a cached path reuse
     * those rows without touching the file system, and nothing in this class removes entries.
     */
    private final Map<String, List<Object[]>> folderCache = Collections.synchronizedMap(new HashMap<String, List<Object[]>>());

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(authority, "musicfolders", FOLDERS);
        // Both patterns route to FOLDER_MERGED. For "musicfolders/a/b", only the last segment "b"
        // becomes the folder path.
        uriMatcher.addURI(authority, "musicfolders/*", FOLDER_MERGED);
        uriMatcher.addURI(authority, "musicfolders/*/*", FOLDER_MERGED);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uritype=uriMatcher.match(uri);

        String folderPath;
        switch (uritype){
            case FOLDERS:
                Context ctx = getContext();
                // Without a context no paths can be collected, so the query returns null.
                if (ctx == null) return null;
                folderPath = MediaRepository.collectMusicPaths(ctx);
                return queryMerged(folderPath,selection,selectionArgs);
            case FOLDER_MERGED:
                folderPath = uri.getLastPathSegment();
                // Query MediaStore for tracks in this folder + scan filesystem for subfolders
                return queryMerged(folderPath, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Query MediaStore for audio tracks below the given path.
     */
    private Cursor queryMediaStore(String path, String sel, String[] selArgs) {
        if (getContext() == null) return null;
        String formatSel = MediaRepository.getAudioFilterSelection();
        // A null filter leaves a single space; otherwise the filter is joined on with AND.
        formatSel = formatSel == null ? " " : " AND " + formatSel;
        String pathLike = path + "%";
        // The caller's selection is appended only when sel is set and selArgs[0] is longer than 2
        // characters. For example, {"%ab%"} is kept, but {"ab"} drops both sel and its args.
        String s =
                "title != ''"
                        + " AND " + MediaStore.Audio.Media.DATA + " IS NOT NULL"
                        + " AND " + MediaStore.Audio.Media.DATA + " LIKE ? "
                        + formatSel
                        + ((sel != null) && (selArgs != null) && selArgs.length > 0 && selArgs[0].length()>2 ? (" AND (" + sel + ") "):"");

        // Index 0 always holds the path pattern, so the caller's arguments shift one place right.
        // The array grows only when the caller's selection was appended.
        String[] selection = new String[1+((sel != null)&&(selArgs!=null)&&selArgs.length>0&&selArgs[0].length()>2?selArgs.length:0)];
        selection[0] = pathLike;
        if((sel != null)&&(selArgs!=null)&&selArgs.length>0&&selArgs[0].length()>2)
            System.arraycopy(selArgs, 0, selection, 1, selArgs.length);
        // Tracks come back sorted by file path.
        return getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                s,
                selection,
                MediaStore.Audio.Media.DATA);
    }

    /**
     * Count the number of tracks in a given folder path.
     */
    private int countSongs(String folderPath) {
        // The LIKE "path%" pattern also counts tracks in nested folders, because their paths share
        // the prefix. The method returns 0 when there is no context or the query yields no cursor.
        Context ctx= getContext();
        if(ctx!=null) {
            String pathLike = folderPath + "%";
            String formatSel = MediaRepository.getAudioFilterSelection();
            formatSel = formatSel == null ? "" : formatSel + " AND ";
            Cursor cursor = getContext().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID},
                    formatSel + MediaStore.Audio.Media.DATA + " LIKE ?",
                    new String[]{pathLike},
                    null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }
        return 0;
    }

    private void addFileRow(MatrixCursor cursor, int[] rowId,File file, List<Object[]> cache) {
        // rowId is a one-element array shared through the recursion, so ids keep counting across
        // calls. The increment comes first, so the first row gets id 1.
        rowId[0] ++;
        String path = file.getAbsolutePath();
        String name = "";
        int pos = path.lastIndexOf("/");
        // The name is the text after the last "/", so "/storage/Music" gives "Music". When there
        // is no slash, or the only one is at index 0, the whole path is kept.
        if(pos>0){
            name = path.substring(pos+1);
        }else {
            name=path;
        }
        // The values follow listFolder's columns: _count holds the track count, "ar" and "arid"
        // hold "-1", and "date" holds "0".
        Object[] newRow = new Object[]{rowId[0], countSongs(path) , path, name, "-1", "-1","0"};
        cache.add(newRow);
        cursor.addRow(newRow);
    }

    /**
     * Returns true only when a non-null list is cached for the path, after copying its rows into
     * the cursor.
     */
    private boolean addCachedRows(String folderPath,MatrixCursor cursor){
        if (folderCache.containsKey(folderPath)) {
            List<Object[]> cache = folderCache.get(folderPath);
            if(cache!=null){
                for(int i=0;i<cache.size();i++){
                    cursor.addRow(cache.get(i));
                }
                return  true;
            }
            else
                return false;
        }
        return false;
    }

    private Cursor listFolder(String folderPath) {
        File currentFolder = toFile(folderPath);
        MatrixCursor matrixCursor = new MatrixCursor(
                new String[] {
                        "_id",
                        "_count",
                        "path",
                        "name",
                        "ar",
                        "arid",
                        "date",

                }
        );
        // A cache hit returns the cached rows and skips the scan.
        if(addCachedRows(folderPath,matrixCursor)) return matrixCursor;

        List<Object[]> cache = new ArrayList<>();
        // The folder is passed as both parent and root, so the scan starts at its top level.
        scanFolders(matrixCursor, new int[]{0}, currentFolder, currentFolder, cache);

        // The list is cached even when empty, so a folder with no children is not scanned again.
        folderCache.put(folderPath,cache);
        return matrixCursor;
    }

    private Cursor queryMerged(String folderPath,String sel,String[] selArgs) {
        if (folderPath == null) return null;
        MergeCursor mergedCursor = null;
        try {
            // MergeCursor skips a null entry, so a missing MediaStore cursor leaves only the
            // folder rows.
            Cursor cursor = listFolder(folderPath);
            Cursor mediaStoreCursor = queryMediaStore(folderPath, sel, selArgs);
            mergedCursor = new MergeCursor(new Cursor[] {cursor, mediaStoreCursor });
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return mergedCursor;
    }

    private File toFile(String folderPath) {
        return new File(folderPath);
    }



    private void scanFolders(MatrixCursor cursor,int[] rowId, File parentFolder, File rootFolder, final List<Object[]> cache) {
        File[] folders = MediaRepository.musicPathCollector.listChildren(parentFolder.getPath());
        MediaRepository.log(2, MediaRepository.class.getName(), "folders found: " + Arrays.toString(folders));
        // When listChildren returns null this branch stops; for a child folder, that also means
        // the child gets no row.
        if (folders == null) return;

        // The root folder itself never gets a row.
        if(!parentFolder.equals(rootFolder)) addFileRow(cursor, rowId, parentFolder,cache);

        // Recursion starts only from the root, so the listing covers direct children only.
        if(parentFolder.equals(rootFolder)) {
            for (File file : folders) {
                scanFolders(cursor, rowId, file, rootFolder, cache);
            }
        }
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uris, ContentValues contentValues) {
        // The provider is read-only: insert returns null, and update and delete report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uris, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
