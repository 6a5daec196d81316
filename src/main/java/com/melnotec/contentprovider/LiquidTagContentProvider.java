/*
 * Exposes the liquidtag table of the LiquidDatabaseHelper database through a content provider.
 * onCreate registers two URI shapes on the static matcher: the whole table, and the table followed
 * by a numeric id. Each CRUD method matches the incoming URI to choose between a table-wide
 * operation and one narrowed to that _id. Queries are checked against a fixed column whitelist
 * before they run. Writes send a change notification on the same URI, so cursors from query that
 * registered it can refresh.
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

public class LiquidTagContentProvider extends ContentProvider {
    /**
     * Created in onCreate; every CRUD method takes its SQLiteDatabase from it, so each of them
     * depends on onCreate having run first.
     */
    private LiquidDatabaseHelper liquidTagHelper;
    public static String liquidTagAuthority = "com.melnotec.liquidtagauthority";
    /**
     * Static and shared by all instances, and filled only in onCreate; any URI not registered
     * there matches NO_MATCH and falls to the default branch, which throws.
     */
    private static final UriMatcher liquidTagMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int liquidTags = 330;
    private static final int liquidTag_id = 332;
    public static Uri liquidTagUri = Uri.parse("content://" + liquidTagAuthority + "/liquidtag");

    /**
     * Throws if the projection names any column outside the whitelist. A null projection skips the
     * check, and the query then returns every column. Matching is exact and case-sensitive, so
     * "YEAR" passes but "year" throws, and repeated names collapse in the set before the check.
     */
    private void checkLiquidTagProjection(String[] projection) {
        String[] available = {"_id", "songid", "title",
                "artistid", "albumid", "YEAR", "coverart", "artistart", "DATE_MODIFIED"};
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
     * For a whole-table URI the caller's selection is passed straight to SQLite, so a null
     * selection deletes every row. For an id URI the id is ANDed in front of the selection:
     * …/liquidtag/5 with "title=?" becomes "_id=5 and (title=?)". With no selection, the
     * selectionArgs are dropped and null is passed. Returns the count of rows removed.
     */
    @Override
    public int delete(Uri uri, String selction, String[] selectionArgs) {
        int uriType = liquidTagMatcher.match(uri);
        SQLiteDatabase sqlDB = liquidTagHelper.getDatabase();
        int rowsDeleted;
        switch (uriType) {
            case liquidTags:
                rowsDeleted = sqlDB.delete("liquidtag", selction,selectionArgs);
                break;
            case liquidTag_id:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selction)) {
                    rowsDeleted = sqlDB.delete("liquidtag",
                            "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("liquidtag",
                            "_id=" + id
                                    + " and (" + selction + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The notification is sent only when both the context and its resolver exist, and it goes
        // to the URI exactly as it was given.
        if (!(getContext() == null) && !(getContext().getContentResolver() == null)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Only the whole-table URI is accepted; an id URI throws. The returned Uri is relative, built
     * from the new row id, and reads "liquidtag/-1" when SQLiteDatabase.insert reports a failure.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = liquidTagMatcher.match(uri);
        SQLiteDatabase sqlDB = liquidTagHelper.getDatabase();
        long id = 0;
        switch (uriType) {
            case liquidTags:
                id = sqlDB.insert("liquidtag", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse("liquidtag/" + id);
    }

    /**
     * The "#" pattern matches only a numeric last segment, so a non-numeric id URI is rejected by
     * every CRUD method.
     */
    @Override
    public boolean onCreate() {
        liquidTagMatcher.addURI(liquidTagAuthority, "liquidtag", liquidTags);
        liquidTagMatcher.addURI(liquidTagAuthority, "liquidtag/#", liquidTag_id);
        liquidTagHelper = new LiquidDatabaseHelper(getContext());
        return false;
    }

    /**
     * For an id URI the _id term goes in through appendWhere, and SQLiteQueryBuilder ANDs it with
     * the caller's selection. Grouping and having are always null. The notification URI ties the
     * cursor to later notifyChange calls on that same URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Check if the caller has requested all columns or just some;throw exception if unavailable columns
        checkLiquidTagProjection(projection);
        // Set the table
        queryBuilder.setTables("liquidtag");
        // Query the URI,
        int uriType = liquidTagMatcher.match(uri);
        switch (uriType) {
            case liquidTags:
                break;
            case liquidTag_id:
                // Adding the ID to the original query
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Cursor cursor = queryBuilder.query(liquidTagHelper.getDatabase(), projection, selection, selectionArgs, null,
                null, sortOrder);
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Follows the same branching as delete, writing values to the matched rows. With …/liquidtag/3
     * and an empty selection, only the row with _id=3 is updated and selectionArgs are ignored.
     * Returns the count of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selction, String[] selectionArgs) {
        int uriType = liquidTagMatcher.match(uri);
        SQLiteDatabase sqlDB = liquidTagHelper.getDatabase();
        int rowsUpdated;
        switch (uriType) {
            case liquidTags:
                rowsUpdated = sqlDB.update("liquidtag", values,selction,selectionArgs);
                break;
            case liquidTag_id:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selction)) {
                    rowsUpdated = sqlDB.update("liquidtag",
                            values,
                            "_id=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("liquidtag",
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
        if (!(getContext() == null) && !(getContext().getContentResolver() == null)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

}
