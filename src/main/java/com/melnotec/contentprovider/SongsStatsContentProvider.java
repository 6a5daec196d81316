/*
 * Exposes the songsstats table of the database from LiquidDatabaseHelper through a content
 * provider with two URI shapes: the whole table, and a single row addressed by a numeric id. Every
 * operation first matches the URI with the shared static UriMatcher, which onCreate fills, so
 * onCreate must run before any call. Unmatched URIs throw IllegalArgumentException. Row URIs turn
 * the last path segment into an _id condition, which is joined with any caller selection. Writes
 * notify the content resolver on the request URI, and query registers that same URI on its cursor
 * so observers hear of the change.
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

public class SongsStatsContentProvider extends ContentProvider {
	/**
	 * Public and mutable. contentUri is built from it both here and in onCreate, so both use the
	 * authority value that is current at that time.
	 */
	public static String authority = "com.melnotec.songsstatsauthority";

	private LiquidDatabaseHelper dbHelper;
	// helper constants for use with the UriMatcher
	private static final int SONGSSTATS_TABLE_URI_CODE = 11;
	private static final int SONGSSTATS_ITEM_URI_CODE = 21;
	/**
	 * Starts empty and returns NO_MATCH until onCreate registers the two routes. Because it is
	 * static, every instance of this provider shares it.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	public static Uri contentUri = Uri.parse("content://" + authority
			+ "/songsstats");

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
		case SONGSSTATS_TABLE_URI_CODE:
			rowsDeleted = sqlDB.delete("songsstats", selection,
					selectionArgs);
			break;
		case SONGSSTATS_ITEM_URI_CODE:
			// The "#" pattern only matches a numeric segment, so id is always digits here.
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("songsstats",
						"_id" + "=" + id, null);
			} else {
				rowsDeleted = sqlDB
						.delete("songsstats", "_id"
								+ "=" + id + " AND (" + selection + ")",
								selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// This line is reached only after a matched URI, because unknown URIs throw first. It
		// fires even when rowsDeleted is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getDatabase();
		long id = 0;
		switch (uriType) {
		case SONGSSTATS_TABLE_URI_CODE:
			// Only the table URI accepts inserts; a row URI falls to the default case and throws.
			// The returned value is the relative path "songsstats/" followed by the row id that
			// SQLiteDatabase.insert reports.
			id = sqlDB.insert("songsstats", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.parse("songsstats/" + id);
	}

	@Override
	public boolean onCreate() {

		// Rebuilds the same URI as the field initializer, using the current authority.
		contentUri = Uri.parse("content://" + authority + "/songsstats");

		uriMatcher.addURI(authority, "songsstats", SONGSSTATS_TABLE_URI_CODE);
		// "#" matches one numeric path segment, so "songsstats/12" gets the item code and
		// "songsstats/abc" gets NO_MATCH.
		uriMatcher.addURI(authority, "songsstats/#", SONGSSTATS_ITEM_URI_CODE);
		dbHelper = new LiquidDatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Runs before the URI is matched, so an unknown column is rejected even on a valid URI.
		checkProjection(projection);
		queryBuilder.setTables("songsstats");

		int uriType = uriMatcher.match(uri);
		switch (uriType) {
		case SONGSSTATS_TABLE_URI_CODE:
			break;
		case SONGSSTATS_ITEM_URI_CODE:
			// SQLiteQueryBuilder ANDs this appended clause with the caller's selection, which
			// gives the same narrowing that delete and update build by hand.
			queryBuilder.appendWhere("_id" + "="
					+ uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SQLiteDatabase db = dbHelper.getDatabase();
		// Group-by and having are always null. Sort order, selection and projection come straight
		// from the caller.
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getDatabase();
		// Follows the same routing and _id/selection combination as delete. For example, values
		// {rating=5} on songsstats/3 with no selection update only the row where _id=3.
		int rowsUpdated = 0;
		switch (uriType) {
		case SONGSSTATS_TABLE_URI_CODE:
			rowsUpdated = sqlDB.update("songsstats",
					values, selection, selectionArgs);
			break;
		case SONGSSTATS_ITEM_URI_CODE:
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("songsstats", values,
						"_id" + "=" + id, null);
			} else {
				rowsUpdated = sqlDB
						.update("songsstats", values,
								"_id" + "=" + id + " AND ("
										+ selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
	
	/**
	 * A null projection passes, which means all columns. An empty array also passes. Duplicate
	 * names collapse in the HashSet, so they are allowed. Any name outside this list throws before
	 * the query runs.
	 */
	private void checkProjection(String[] projection) {
		String[] available = { "_id", "mediaID",
				"keynameIndex", "audioanalysisTime",
				"counter", "songtempo",
				"danceability", "echonestTitle",
				"echonestArtist", "rating",
				"echonested", "lastfm",
				"lyricspath", "infopath",
				"lastfmImagePath"

		};
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}

}
