/*
 * Gives content-provider access to the eqpresets table of the LiquidDatabaseHelper database; each
 * row holds a presetName and five band columns. The public URI path is "presets", while every SQL
 * call names the table eqpresets, and a trailing numeric segment narrows an operation to one _id.
 * onCreate registers both patterns and builds the helper that query, insert, update and delete all
 * read. Each write notifies the URI it received, so cursors from query watching that URI can
 * reload.
 */
package com.melnotec.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

import app.util.LiquidDatabaseHelper;

public class PresetsContentProvider extends ContentProvider {
    /**
     * Set in onCreate; each CRUD method obtains its database from it.
     */
    private LiquidDatabaseHelper presetsHelper;
    public static String presetsAuthority = "com.melnotec.presetsauthorithy";
    private static final UriMatcher presetsMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * URI for the whole preset table; adding a numeric segment such as /presets/2 targets one row.
     */
    public static Uri presetsUri = Uri.parse("content://" + presetsAuthority + "/presets");
    /**
     * Codes returned by presetsMatcher; a URI matching neither falls to the default branch and
     * throws.
     */
    private static final int presets = 1001;
    private static final int preset_id = 2001;

    /**
     * A null projection passes and returns all columns. Any name outside _id, presetName and band1
     * to band5 throws, with exact case-sensitive matching.
     */
    private void checkPresetsProjection(String[] projection) {
        String[] available = {"_id", "presetName", "band1",
                "band2", "band3", "band4", "band5"};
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
     * A table URI with a null selection deletes every preset. An id URI builds "_id=<id>", ANDed
     * with any selection; for example …/presets/3 with "presetName=?" becomes "_id=3 and
     * (presetName=?)". Returns the number of rows deleted.
     */
    @Override
    public int delete(Uri uri, String selction, String[] selectionArgs) {
        int uriType = presetsMatcher.match(uri);
        SQLiteDatabase sqlDB = presetsHelper.getDatabase();
        int rowsDeleted;
        switch (uriType) {
            case presets:
                rowsDeleted = sqlDB.delete("eqpresets", selction,selectionArgs);
                break;
            case preset_id:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selction)) {
                    rowsDeleted = sqlDB.delete("eqpresets",
                            "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("eqpresets",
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
     * Accepts only the table URI. It returns the relative Uri "presets/<rowid>", or "presets/-1"
     * when the insert fails.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = presetsMatcher.match(uri);
        SQLiteDatabase sqlDB = presetsHelper.getDatabase();
        long id = 0;
        switch (uriType) {
            case presets:
                id = sqlDB.insert("eqpresets", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse("presets/" + id);
    }

    /**
     * The "#" pattern matches only numeric ids.
     */
    @Override
    public boolean onCreate() {
        presetsMatcher.addURI(presetsAuthority, "presets", presets);
        presetsMatcher.addURI(presetsAuthority, "presets/#", preset_id);
        presetsHelper = new LiquidDatabaseHelper(getContext());
        return false;
    }

    /**
     * For an id URI, appendWhere adds "_id=<id>", and SQLiteQueryBuilder combines it with the
     * caller's selection using AND. The cursor is registered for notifications on the queried URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Check if the caller has requested all columns or just some;throw exception if unavailable columns
        checkPresetsProjection(projection);
        // Set the table
        queryBuilder.setTables("eqpresets");
        // Query the URI,
        int uriType = presetsMatcher.match(uri);
        switch (uriType) {
            case presets:
                break;
            case preset_id:
                // Adding the ID to the original query
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Cursor cursor = queryBuilder.query(presetsHelper.getDatabase(), projection, selection, selectionArgs, null,
                null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Mirrors delete, applying values to matched rows. With an empty selection on an id URI, only
     * that row changes and selectionArgs are ignored. Returns the count of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selction, String[] selectionArgs) {
        int uriType = presetsMatcher.match(uri);
        SQLiteDatabase sqlDB = presetsHelper.getDatabase();
        int rowsUpdated;
        switch (uriType) {
            case presets:
                rowsUpdated = sqlDB.update("eqpresets", values,selction,selectionArgs);
                break;
            case preset_id:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selction)) {
                    rowsUpdated = sqlDB.update("eqpresets",
                            values,
                            "_id=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("eqpresets",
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
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

}
