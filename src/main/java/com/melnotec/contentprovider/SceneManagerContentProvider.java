/*
 * Serves scene data by joining sceneManager to sceneModels on sceneID for reads, while every write
 * touches sceneManager alone. Both query and the projection check require table-qualified column
 * names, because both tables share _id and sceneID. onCreate registers the table path and a
 * numeric-id path, and each method matches against them. insert and update notify the given URI;
 * delete returns its count without notifying.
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

public class SceneManagerContentProvider extends ContentProvider {
	/**
	 * Built in onCreate and used by every CRUD method for the database.
	 */
	private LiquidDatabaseHelper sceneManagerHelper;
	public static String sceneManagerAuthority = "com.melnotec.scenemanagerauthority";
	private static final UriMatcher sceneManagerMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	private static final int scenemanagers = 756;
	private static final int scenemanager_id = 757;
	/**
	 * Base URI; appending a numeric segment selects one sceneManager row by its _id.
	 */
	public static Uri sceneManagerUri = Uri.parse("content://"
			+ sceneManagerAuthority + "/scenemanagers");

	/**
	 * Names must be table-qualified: "sceneManager._id" passes, while a bare "_id" throws. A null
	 * projection skips the check and returns every column of the join.
	 */
	private void checkSceneManagerProjection(String[] projection) {
		String[] available = { "sceneManager._id",
				"sceneManager.sceneID",
				"sceneManager.active", "sceneManager.requireGLES3",
				"sceneModels._id",
				"sceneModels.sceneID",
				"sceneModels.sceneTitle", "sceneModels.sceneDescription", "sceneModels.sceneImagePath", "sceneModels.scenePro"};
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns))
				throw new IllegalArgumentException(
						"Unknown columns in projection");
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
	 * Deletes from sceneManager only, leaving sceneModels rows untouched. An id URI ANDs
	 * "_id=<id>" with any selection, and a null selection on the table URI deletes all rows. No
	 * change notification is sent.
	 */
	@Override
	public int delete(Uri uri, String selction, String[] selectionArgs) {
		int uriType = sceneManagerMatcher.match(uri);
		SQLiteDatabase sqlDB = sceneManagerHelper.getDatabase();
		int rowsDeleted;
		switch (uriType) {
		case scenemanagers:
			rowsDeleted = sqlDB.delete("sceneManager", selction,
					selectionArgs);
			break;
		case scenemanager_id:
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selction)) {
				rowsDeleted = sqlDB.delete(
						"sceneManager",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"sceneManager",
						"_id=" + id + " and ("
								+ selction + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return rowsDeleted;
	}

	/**
	 * Accepts only the table URI. It returns "scenemanagers/<rowid>" as a relative Uri, or
	 * "scenemanagers/-1" when the insert fails.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sceneManagerMatcher.match(uri);
		SQLiteDatabase sqlDB = sceneManagerHelper.getDatabase();
		long id = 0;
		switch (uriType) {
		case scenemanagers:
			id = sqlDB.insert("sceneManager", null,
					values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.parse("scenemanagers/" + id);
	}

	/**
	 * The "#" pattern accepts only numeric last segments.
	 */
	@Override
	public boolean onCreate() {
		sceneManagerMatcher.addURI(sceneManagerAuthority, "scenemanagers",
				scenemanagers);
		sceneManagerMatcher.addURI(sceneManagerAuthority, "scenemanagers/#",
				scenemanager_id);
		sceneManagerHelper = new LiquidDatabaseHelper(getContext());
		return false;
	}

	/**
	 * The INNER JOIN returns only sceneManager rows that have a sceneModels row with the same
	 * sceneID. The id filter is written as sceneManager._id, because a bare _id would be ambiguous
	 * across the two tables.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		checkSceneManagerProjection(projection);
		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Set the table: scene managers joined with their scene models
		queryBuilder
				.setTables("sceneManager INNER JOIN sceneModels  ON sceneManager.sceneID"
						+ "=sceneModels.sceneID");
		// Query the URI,
		int uriType = sceneManagerMatcher.match(uri);
		switch (uriType) {
		case scenemanagers:
			break;
		case scenemanager_id:
			// Adding the ID to the original query
			queryBuilder.appendWhere("sceneManager._id="
					+ uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SQLiteDatabase sqldb = sceneManagerHelper.getDatabase();
		Cursor cursor = queryBuilder.query(sqldb, projection, selection,
				selectionArgs, null, null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Writes only to sceneManager, so the unqualified "_id=<id>" is unambiguous here. An empty
	 * selection on an id URI updates just that row and ignores selectionArgs.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selction,
			String[] selectionArgs) {
		int uriType = sceneManagerMatcher.match(uri);
		SQLiteDatabase sqlDB = sceneManagerHelper.getDatabase();
		int rowsUpdated;
		switch (uriType) {
		case scenemanagers:
			rowsUpdated = sqlDB.update("sceneManager",
					values, selction, selectionArgs);
			break;
		case scenemanager_id:
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selction)) {
				rowsUpdated = sqlDB.update(
						"sceneManager", values,
						"_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update(
						"sceneManager", values,
						"_id=" + id + " and ("
								+ selction + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The notification is skipped only when there is no context; it goes to the URI as passed.
		if (!(getContext() == null))
			getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

}
