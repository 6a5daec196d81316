/*
 * Exposes the SQLite table favouritelist through content URIs: ".../favouritelist" addresses every
 * row, and ".../favouritelist/<number>" addresses one row by _id. onCreate must run first, because
 * it registers both routes in the static UriMatcher and creates the LiquidDatabaseHelper that
 * every operation uses through getDatabase(). Queries may request only the six listed columns.
 * Delete and update notify observers only when both a context and a resolver exist, while insert
 * notifies unconditionally. Query cursors watch the requested URI, so those notifications reach
 * them.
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

public class FavouriteListContentProvider extends ContentProvider {
    /**
     * The matcher is shared by all instances, so the routes registered in onCreate apply
     * process-wide.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ENTRIES = 110;
    private static final int ENTRY_ID = 120;

    public static String authority="com.melnotec.favauthority";

    public static Uri contentUri=Uri.parse("content://"+authority+"/"+"favouritelist");

    /**
     * This is the whitelist for query projections; checkProjection compares requested names
     * against it.
     */
    private static final String[] favouriteListProjecion = { "_id",
            "type","mediaID",
            "urlID","Name",
            "UrlPic"
    };

    private LiquidDatabaseHelper dbHelper;


    /**
     * A null projection is allowed and returns all columns. Because both sides become sets, a
     * request such as {"Name", "Name"} passes, while {"Name", "Rating"} throws.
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
        case ENTRIES:
            rowsDeleted = sqldb.delete("favouritelist", selection, selectionArgs);
            break;
        case ENTRY_ID:
            // The id comes from the last path segment, which the "/#" route limits to digits.
            String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsDeleted = sqldb.delete("favouritelist",
                        "_id" + "=" + id,
                        null);
            } else {
                // A caller's selection is wrapped in parentheses and ANDed with the id, for
                // example "_id=3 and (type=?)", with selectionArgs filling the placeholders. An
                // empty selection uses the id clause alone and passes null args.
                rowsDeleted = sqldb.delete("favouritelist",
                        "_id" + "=" + id
                        + " and (" + selection + ")",
                        selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The notification is skipped when there is no context or resolver.
        if(getContext()!=null&&getContext().getContentResolver()!=null)
            getContext().getContentResolver().notifyChange(uri, null);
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
        case ENTRIES:
            // Inserts are accepted only on the collection URI. A failed insert yields id -1, so
            // the result would read "favouritelist/-1".
            id = sqldb.insert("favouritelist", null, values);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);

        // The Uri returned is a relative path, not a full content URI.
        return Uri.parse("favouritelist" + "/" + id);
    }

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(authority, "favouritelist", ENTRIES);
        // This pattern matches exactly one numeric segment after the table path.
        uriMatcher.addURI(authority, "favouritelist"+"/#", ENTRY_ID);
        dbHelper = new LiquidDatabaseHelper(getContext());

        return false;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // The projection is validated before the URI is checked, so a bad column is reported even
        // for an unknown URI.
        checkProjection(projection,favouriteListProjecion);
        // Set the table
        queryBuilder.setTables("favouritelist");

        int uritype = uriMatcher.match(uri);
        switch (uritype) {
        case ENTRIES:
            break;
        case ENTRY_ID:
            // adding the ID to the original query
            queryBuilder.appendWhere("_id" + "=" + uri.getLastPathSegment());
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase database = dbHelper.getDatabase();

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
        case ENTRIES:
            // On the collection URI, a null selection updates every row in the table.
            rowsUpdated = sqldb.update("favouritelist",values,selection,selectionArgs);
            break;
        case ENTRY_ID:

            String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = sqldb.update("favouritelist", values,
                        "_id" + "=" + id,
                        null);
            } else {
                // This builds the same combined clause as delete, so both operations treat the row
                // id and the caller's filter alike.
                rowsUpdated = sqldb.update("favouritelist", values,
                        "_id" + "=" + id
                        + " and (" + selection + ")",
                        selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if(getContext()!=null&&getContext().getContentResolver()!=null)
            getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

}
