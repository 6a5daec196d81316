/*
 * Backs the recentlist table, which holds media entries with a pos ordering column, through a
 * content provider on the LiquidDatabaseHelper database. onCreate registers "recentlist" and
 * registers "recentlist/#" twice, under recent_id and recentlist_pos. query has an extra
 * recentlist_pos branch that runs raw SQL to compute the next pos value, while the other branches
 * go through SQLiteQueryBuilder. Insert, update and delete all notify the URI they were given.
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

public class RecentListContentProvider extends ContentProvider {
	/**
	 * Created in onCreate; every CRUD method gets its database here.
	 */
	private LiquidDatabaseHelper recentListHelper;
	public static String recentListAuthority = "com.melnotec.recentauthority";
	private static final UriMatcher recentListMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	public static Uri recentListUri = Uri.parse("content://"
			+ recentListAuthority + "/recentlist");
	private static final int recentlist = 10;
	private static final int recent_id = 20;
	/**
	 * Used only by query to choose the raw next-position SQL; update and delete have no case for
	 * it, so there it throws.
	 */
	private static final int recentlist_pos = 11;

	/**
	 * A null projection passes. Otherwise every name must match one of the whitelisted columns
	 * exactly, case included, or the thrown message lists the full requested array.
	 */
	private void checkRecentListProjection(String[] projection) {
		String[] available = { "_id",
				"mediaID", "pos",
				"TITLE", "ARTIST",
				"status" };
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns))
				throw new IllegalArgumentException(
						"Unknown columns in projection "+Arrays.toString(projection));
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
	 * A table URI passes the selection through, so a null selection clears the list. An id URI
	 * ANDs "_id=<id>" with any selection and drops selectionArgs when the selection is empty.
	 * Returns the count removed.
	 */
	@Override
	public int delete(Uri uri, String selction, String[] selectionArgs) {
		int uriType = recentListMatcher.match(uri);
		SQLiteDatabase sqlDB = recentListHelper.getDatabase();
		int rowsDeleted;
		switch (uriType) {
		case recentlist:
			rowsDeleted = sqlDB.delete("recentlist",
					selction, selectionArgs);
			break;
		case recent_id:
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selction)) {
				rowsDeleted = sqlDB.delete(
						"recentlist",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"recentlist",
						"_id=" + id + " and ("
								+ selction + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Deletes send a change notification.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	/**
	 * Only the table URI is accepted. The relative result is "recentlist/<rowid>", or
	 * "recentlist/-1" on a failed insert.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = recentListMatcher.match(uri);
		SQLiteDatabase sqlDB = recentListHelper.getDatabase();

		long id = 0;
		switch (uriType) {
		case recentlist:
			id = sqlDB.insert("recentlist", null,
					values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.parse("recentlist/" + id);
	}

	@Override
	public boolean onCreate() {
		recentListMatcher.addURI(recentListAuthority, "recentlist", recentlist);
		recentListMatcher.addURI(recentListAuthority, "recentlist/#",
				recent_id);
		recentListMatcher.addURI(recentListAuthority, "recentlist/#",
				recentlist_pos);
		recentListHelper = new LiquidDatabaseHelper(getContext());
		return false;
	}

	/**
	 * The projection is validated before the URI is matched, so an unknown column throws even in
	 * the recentlist_pos case, where the projection is otherwise unused.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Check if the caller has requested all columns or just some;throw
		// exception if unavailable columns
		checkRecentListProjection(projection);
		// Set the table
		queryBuilder.setTables("recentlist");
		// Query the URI,
		int uriType = recentListMatcher.match(uri);
		switch (uriType) {
		case recentlist:
			break;
		case recentlist_pos:
			break;
		case recent_id:
			// Adding the ID to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SQLiteDatabase sqldb = recentListHelper.getDatabase();
		
		// Projection, selection, selectionArgs and sortOrder are ignored here. The cursor has one
		// row with one pos column; existing positions 1, 2 and 5 give 6.
		if (uriType == recentlist_pos) {
			// Next free position: one past the highest, or 1 for an empty list
			cursor = sqldb.rawQuery("SELECT * FROM (" +
						"SELECT CASE WHEN (MAX(pos)) IS NOT NULL THEN (MAX(pos))+1 ELSE 1 END AS pos FROM " +
						"recentlist ) ",null);
		} else {
			cursor = queryBuilder.query(sqldb, projection, selection,
					selectionArgs, null, null, sortOrder);
		}
		
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Handles the table URI and recent_id the same way as delete. With an id URI and an empty
	 * selection, only that row is updated.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selction,
			String[] selectionArgs) {
		int uriType = recentListMatcher.match(uri);
		SQLiteDatabase sqlDB = recentListHelper.getDatabase();
		int rowsUpdated;
		switch (uriType) {
		case recentlist:
			rowsUpdated = sqlDB.update("recentlist",
					values, selction, selectionArgs);
			break;
		case recent_id:
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selction)) {
				rowsUpdated = sqlDB.update(
						"recentlist", values,
						"_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update(
						"recentlist", values,
						"_id=" + id + " and ("
								+ selction + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

}
