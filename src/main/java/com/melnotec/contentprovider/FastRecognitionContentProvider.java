/*
 * Exposes the SQLite table recognition through content URIs: ".../recognitions" addresses every
 * row, and ".../recognitions/<number>" addresses a single row by _id. onCreate registers both
 * routes in the shared UriMatcher and creates the LiquidDatabaseHelper, so every other method
 * relies on it having run first. Each operation matches the URI, then works on the database
 * returned by dbHelper.getDatabase(). Insert and update notify observers of the URI, and query
 * registers its cursor on that same URI so those notifications reach it.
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

public class FastRecognitionContentProvider extends ContentProvider {
    /**
     * The matcher is static, so the routes added in onCreate are shared by every instance in the
     * process.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int RECOGNITIONS = 5001;
    private static final int RECOGNITION_ID = 5002;

    public static String authority="com.melnotec.recognizerauthority";

    public static Uri contentUri=Uri.parse("content://"+authority+"/"+"recognitions");

    /**
     * These are the only columns a query may request; checkProjection rejects any others.
     */
    private static final String[] recognitionPprojection = { "_id", "Title",
            "Album","Artist","ALBUMURL"
    };

    private LiquidDatabaseHelper dbHelper;


    /**
     * A null projection passes and means all columns. The comparison uses sets, so order and
     * duplicates do not matter. For example, {"_id", "Genre"} throws because Genre is not listed.
     */
    private void checkProjection(String[] projection, String[] available) {
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(
                    Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(
                    Arrays.asList(available));

            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException(
                        "Unknown columns in projection");
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uritype = uriMatcher.match(uri);
        SQLiteDatabase sqldb = dbHelper.getDatabase();

        int rowsDeleted=0;
        switch (uritype) {
        case RECOGNITIONS:
            rowsDeleted = sqldb.delete("recognition", selection, selectionArgs);
            break;
        case RECOGNITION_ID:
            // The "#" route matches digits only, so id is numeric and the clause reads like
            // "_id=7".
            String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsDeleted = sqldb.delete("recognition",
                        "_id" + "=" + id,
                        null);
            } else {
                // With a selection, the clause becomes "_id=7 and (Artist=?)" and selectionArgs
                // fill its placeholders. Without one, the id alone is used and the args are
                // dropped.
                rowsDeleted = sqldb.delete("recognition",
                        "_id" + "=" + id
                        + " and (" + selection + ")",
                        selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uritype = uriMatcher.match(uri);
        SQLiteDatabase sqldb = dbHelper.getDatabase();
        long id = 0;
        switch (uritype) {
        case RECOGNITIONS:
            // Only the collection URI accepts inserts. SQLiteDatabase.insert returns -1 on
            // failure, which appears in the result as "recognitions/-1".
            id = sqldb.insert("recognition", null, values);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);

        // The returned Uri is a bare relative path, with no scheme or authority.
        return Uri.parse("recognitions" + "/" + id);
    }

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(authority, "recognitions", RECOGNITIONS);
        uriMatcher.addURI(authority, "recognitions/#", RECOGNITION_ID);
        dbHelper = new LiquidDatabaseHelper(getContext());

        return false;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // The projection is checked before the URI is matched, so an unknown column fails even for
        // an unknown URI.
        checkProjection(projection,recognitionPprojection);
        // Set the table
        queryBuilder.setTables("recognition");

        int uritype = uriMatcher.match(uri);
        switch (uritype) {
        case RECOGNITIONS:
            break;
        case RECOGNITION_ID:
            // adding the ID to the original query
            queryBuilder.appendWhere("_id" + "=" + uri.getLastPathSegment());
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase database = dbHelper.getDatabase();

        // No grouping or having clause is applied; sortOrder passes straight through.
        Cursor cursor = queryBuilder.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);

        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int uritype = uriMatcher.match(uri);
        SQLiteDatabase sqldb = dbHelper.getDatabase();
        int rowsUpdated = 0;

        switch (uritype) {
        case RECOGNITIONS:
            // On the collection URI the values go to every row matching the caller's selection, or
            // to all rows when the selection is null.
            rowsUpdated = sqldb.update("recognition",values,selection,selectionArgs);
            break;
        case RECOGNITION_ID:

            String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = sqldb.update("recognition", values,
                        "_id" + "=" + id,
                        null);
            } else {
                rowsUpdated = sqldb.update("recognition", values,
                        "_id" + "=" + id
                        + " and (" + selection + ")",
                        selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified only while the provider still has a context.
        if(getContext()!=null)
            getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

}
