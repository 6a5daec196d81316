/*
 * Keeps an in-memory list of scenes read through SceneManagerContentProvider and writes it back.
 * loadScenes queries scene model and manager columns ordered by the manager's _id and wraps each
 * row in an HSlot holding a ViewConfig. saveScenes replaces all manager rows from the list, and
 * setSceneActive updates one row directly without touching the list.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.items.ViewConfig;
import app.model.HSlot;
import app.model.SceneSlot;

import com.melnotec.contentprovider.SceneManagerContentProvider;

import java.util.ArrayList;
import java.util.List;

public class SceneStore {
	/**
	 * getScenes returns this list itself, so changes callers make to it are what saveScenes
	 * writes.
	 */
	private final List<SceneSlot> scenes = new ArrayList<>();

	SceneStore(Context context) {
		scenes.clear();
		loadScenes(context);
	}

	private void loadScenes(Context context) {
		final String[] projection = new String[]{
			"sceneModels.sceneID",
			"sceneModels.sceneTitle",
			"sceneModels.sceneDescription",
			"sceneModels.sceneImagePath",
			"sceneModels.scenePro",
			"sceneManager.active",
			"sceneManager.requireGLES3"};

		Cursor cursor = context.getContentResolver().query(SceneManagerContentProvider.sceneManagerUri,
			projection, null, null, "sceneManager._id ASC");

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Column indexes follow the projection order; the three flag columns are ints
					// in which any nonzero value means true. A null cursor or an empty result
					// leaves the list unchanged.
					int sceneID = cursor.getInt(0);
					String sceneTitle = cursor.getString(1);
					String sceneDescription = cursor.getString(2);
					String sceneImagePath = cursor.getString(3);
					Boolean scenePro = cursor.getInt(4) != 0;
					Boolean sceneActive = cursor.getInt(5) != 0;
					Boolean sceneGLES3 = cursor.getInt(6) != 0;
					ViewConfig viewConfig = new ViewConfig(sceneTitle, sceneDescription, sceneImagePath, sceneID, scenePro, sceneActive, sceneGLES3);
					HSlot scene = new HSlot(0, viewConfig);
					addScene(scene);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	private void addScene(HSlot scene) {
		scenes.add(scene);
	}

	public List<SceneSlot> getScenes() {
		return scenes;
	}

	public void reloadScenes(Context context) {
		// The tables are reset through the helper before the list is cleared and refilled, so the
		// list reflects the reset data.
		LiquidDatabaseHelper liquidDatabaseHelper = new LiquidDatabaseHelper(context);
		liquidDatabaseHelper.resetSceneTables();
		scenes.clear();
		loadScenes(context);
	}

	public void saveScenes(Context context) {
		// Every manager row is deleted first, then one row per scene is inserted in list order,
		// holding only sceneID, active and requireGLES3 from each entry's getValue().
		context.getContentResolver().delete(SceneManagerContentProvider.sceneManagerUri, null, null);

		ContentValues contentValues = new ContentValues();

		for (int i = 0; i < scenes.size(); i++) {
			contentValues.clear();
			contentValues.put("sceneID", scenes.get(i).getValue().level);
			contentValues.put("active", scenes.get(i).getValue().checked);
			contentValues.put("requireGLES3", scenes.get(i).getValue().loading);
			context.getContentResolver().insert(SceneManagerContentProvider.sceneManagerUri, contentValues);
		}
	}

	/**
	 * pos is compared with the sceneID column, not used as a list index; the in-memory list is not
	 * updated.
	 */
	public void setSceneActive(@NonNull Context context, int pos, int active) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("active", active);

		context.getContentResolver().update(SceneManagerContentProvider.sceneManagerUri,
			contentValues,
			"sceneID = ? ",
			new String[]{String.valueOf(pos)});
	}
}
