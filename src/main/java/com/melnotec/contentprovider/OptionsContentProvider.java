/*
 * Serves the options table through a content provider backed by LiquidDatabaseHelper. Each row
 * carries a typename, a numeric value column and a text valueT column. onCreate fills the static
 * matcher with the table path and with two registrations of the numeric-id path, one under
 * option_id and one under soft_reset; each CRUD method then switches on the matched code. Besides
 * the usual table-wide and single-row branches, update has a soft_reset branch that runs a fixed
 * list of UPDATE statements keyed by typename, and query treats soft_reset like the whole table.
 * Every write notifies the URI it was called with.
 */
package com.melnotec.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import app.util.LiquidDatabaseHelper;

public class OptionsContentProvider extends ContentProvider {
    /**
     * Built in onCreate and read by each CRUD method for its database.
     */
    private LiquidDatabaseHelper optionsHelper;
    public static String optionsAuthority = "com.melnotec.optionsauthority";
    /**
     * Static and shared by every instance; a URI that was never registered returns NO_MATCH and
     * reaches the throwing default branch.
     */
    private static final UriMatcher optionsMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static Uri optionsUri = Uri.parse("content://" + optionsAuthority + "/options");
    /**
     * Match codes that optionsMatcher returns and that every CRUD method switches on; soft_reset
     * and option_id are both registered for the same "options/#" pattern.
     */
    private static final int options = 11;
    private static final int soft_reset = 12;
    private static final int option_id = 22;

    /**
     * A null projection passes and yields all columns. Otherwise each requested name must appear
     * exactly, case included, among _id, typename, value and valueT, or an
     * IllegalArgumentException is thrown.
     */
    private void checkOptionsProjection(String[] projection) {
        String[] available = {"_id", "typename", "value", "valueT"};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns))
                throw new IllegalArgumentException("Unknown columns in projection");
        }
    }
    /**
     * Returns no MIME type for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A whole-table URI passes the selection straight through, so a null selection removes every
     * option row. An id URI ANDs "_id=<id>" with any selection, for example "_id=4 and
     * (typename=?)". With an empty selection, selectionArgs are discarded. Returns the count of
     * deleted rows.
     */
    @Override
    public int delete(Uri uri, String selction, String[] selectionArgs) {
        int uriType = optionsMatcher.match(uri);
        SQLiteDatabase sqlDB = optionsHelper.getDatabase();
        int rowsDeleted;
        switch (uriType) {
            case options:
                rowsDeleted = sqlDB.delete("options", selction,selectionArgs);
                break;
            case option_id:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selction)) {
                    rowsDeleted = sqlDB.delete("options",
                            "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("options",
                            "_id=" + id
                                    + " and (" + selction + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Only the table URI is accepted. The result is a relative Uri built from the new row id, and
     * becomes "options/-1" when the insert fails.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = optionsMatcher.match(uri);
        SQLiteDatabase sqlDB = optionsHelper.getDatabase();
        long id = 0;
        switch (uriType) {
            case options:
                id = sqlDB.insert("options", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse("options/" + id);
    }

    /**
     * Registers the "options/#" pattern twice on the one static matcher, first under option_id and
     * then under soft_reset, and creates the database helper afterwards.
     */
    @Override
    public boolean onCreate() {
        optionsMatcher.addURI(optionsAuthority, "options", options);
        optionsMatcher.addURI(optionsAuthority, "options/#", option_id);
        optionsMatcher.addURI(optionsAuthority, "options/#", soft_reset);
        optionsHelper = new LiquidDatabaseHelper(getContext());
        return false;
    }

    /**
     * The projection is validated before the URI is matched, so an unknown column throws even for
     * a URI that would otherwise be rejected. Only option_id adds an _id term, which
     * SQLiteQueryBuilder ANDs with the caller's selection.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Check if the caller has requested all columns or just some;throw exception if unavailable columns
        checkOptionsProjection(projection);
        // Set the table
        queryBuilder.setTables("options");
        // Query the URI,
        int uriType = optionsMatcher.match(uri);
        switch (uriType) {
            case options:
                break;
            // No _id term is added, so this reads the same rows as the whole-table case.
            case soft_reset:
                break;
            case option_id:
                // Adding the ID to the original query
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Cursor cursor = queryBuilder.query(optionsHelper.getDatabase(), projection, selection, selectionArgs, null,
                null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Three accepted branches: the table URI updates rows matching the selection, option_id
     * updates one row by _id, and soft_reset rewrites many named options regardless of values or
     * selection.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selction, String[] selectionArgs) {
        int uriType = optionsMatcher.match(uri);
        SQLiteDatabase sqlDB = optionsHelper.getDatabase();
        int rowsUpdated;
        switch (uriType) {
            case options:
                rowsUpdated = sqlDB.update("options", values,selction,selectionArgs);
                break;
            case soft_reset:
                // Restore the default value of every option
                File newdirz = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                // Each statement changes only rows whose typename matches exactly, so a typename
                // with no row is left as is. The values, selection and selectionArgs passed in are
                // not used anywhere in this branch.
                sqlDB.execSQL("UPDATE options SET value=0 where typename='emptyrecent';");
                sqlDB.execSQL("UPDATE options SET value=0 where typename='emptydiskcache';");
                sqlDB.execSQL("UPDATE options SET value=0 where typename='emptymemorycache';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='preloadthumbs';");
                sqlDB.execSQL("UPDATE options SET value=-1 where typename='lastplayedID';");
                sqlDB.execSQL("UPDATE options SET value=0 where typename='lastplayedList';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='enablemixmode';");
                sqlDB.execSQL("UPDATE options SET value=20 where typename='mixmodevalue';");
                sqlDB.execSQL("UPDATE options SET value=10 where typename='fifosizevalue';");
                sqlDB.execSQL("UPDATE options SET value=0 where typename='enableaudiocontrol';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='drawFPS';");
                sqlDB.execSQL("UPDATE options SET value=40 where typename='fpsValue';");
                sqlDB.execSQL("UPDATE options SET value=0 where typename='antialias';");
                // This option is reset through the text column valueT to an empty string, not
                // through value.
                sqlDB.execSQL("UPDATE options SET valueT='' where typename='lastplayedRadio';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='laststreamtype';");
                sqlDB.execSQL("UPDATE options SET value=0 where typename='lasttype';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='Batterylevelcontrol';");
                sqlDB.execSQL("UPDATE options SET value=20 where typename='minimumBatterylevel';");
                // The directory path is placed inside single quotes directly in the SQL text.
                sqlDB.execSQL("UPDATE options SET valueT='" + newdirz.getAbsolutePath()
                        + "' where typename='recordpath';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='enablefullscreen';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='enablevibration';");
                sqlDB.execSQL("UPDATE options SET value=20 where typename='vibeduration';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='dynamictextures';");
                sqlDB.execSQL("UPDATE options SET value=20 where typename='beatsensitivity';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='transitiontime';");
                sqlDB.execSQL("UPDATE options SET value=60 where typename='sleepmode';");
                sqlDB.execSQL("UPDATE options SET value=30 where typename='Scenetime';");
                sqlDB.execSQL("UPDATE options SET value=0 where typename='Shuffle';");
                sqlDB.execSQL("UPDATE options SET value=0 where typename='Repeat';");
                sqlDB.execSQL("UPDATE options SET value=0 where typename='activatesleepmode';");
                sqlDB.execSQL("UPDATE options SET value=30 where typename='danceTimeValue';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='RecentPos';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='AllsongsPos';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='ArtistsPos';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='PlaylistsPos';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='AlbumsPos';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='FoldersPos';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='RadiosPos';");
                sqlDB.execSQL("UPDATE options SET value=1 where typename='RecognitionPos';");
                sqlDB.execSQL("UPDATE options SET value=30 where typename='enableVolumeFade';");
                sqlDB.execSQL("UPDATE options SET value=0 where typename='showAllAudioFiles';");
                // Returns a fixed 40 instead of a count read from the database.
                rowsUpdated = 40;
                break;
            // As in delete, …/options/6 with an empty selection updates only the row with _id=6
            // and ignores selectionArgs; with a selection, the two conditions are ANDed.
            case option_id:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selction)) {
                    rowsUpdated = sqlDB.update("options",
                            values,
                            "_id=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("options",
                            values,
                            "_id=" + id
                                    + " and ("
                                    + selction + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent for every accepted branch, soft_reset included, on the exact URI the caller used.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

}
