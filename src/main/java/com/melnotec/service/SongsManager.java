/*
 * Keeps the playback queue for a PlaybackService as an ordered list of MediaStore audio IDs,
 * loaded from one source (all audio, album, artist, recent, playlist, favourites, folder) or built
 * by an auto-mixer, plus a separate list of cloud stream entries used when the type is 8. The
 * fields currPos and nextPos index into that list, and title, artist, album, path and length are
 * looked up on each call by querying MediaStore with the ID at that position. Shuffle walks a
 * permuted index array with shufflePos and rebuilds it once shuffleCounter reaches its length. The
 * loading methods record type and mediaTypeData so that unsetMixList and isMixableListAvailable
 * can query the same source again later.
 */
package com.melnotec.service;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.melnotec.contentprovider.FavouriteListContentProvider;
import com.melnotec.contentprovider.FolderContentProvider;
import com.melnotec.contentprovider.OptionsContentProvider;
import com.melnotec.contentprovider.RecentListContentProvider;
import com.melnotec.contentprovider.SongsStatsContentProvider;
import com.melnotec.service.Backend.NativeWrapper;
import com.melnotec.service.automixer.AutoMixManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.util.LiquidApplication;
import app.util.MediaRepository;

public class SongsManager {

	protected PlaybackService context;
	/**
	 * currPos indexes audioPlayList and is -1 after clearList until the first ID is added;
	 * soundCloudIndex indexes SoundCloudUrlList and stays -1 until setCloudList sets it.
	 */
	private int currPos, nextPos, soundCloudIndex;
	/**
	 * The album ID, artist ID, playlist ID or folder name passed to the last load, kept so the
	 * same source can be queried again.
	 */
	private String mediaTypeData;
	/**
	 * Source of the current list: -1 before any load, 0 all audio, 1 album, 2 recent, 3 playlist,
	 * 4 artist, 5 favourites, 6 folder, 7 mix, 8 cloud.
	 */
	private int type = -1;
	/**
	 * Set by isMixableListAvailable before it clears the list, and read by setMixList to find the
	 * same song again in the new mix.
	 */
	private String currentMediaID;

	/**
	 * Holds the audio _ID column name, used as the only projection column for MediaStore list
	 * queries.
	 */
	private final String ANDROID_MEDIA_ALBUM_ID = MediaStore.Audio.Media._ID;

	/**
	 * Media IDs as strings in play order; every position field in this class is an index into this
	 * list.
	 */
	private final List<String> audioPlayList = new ArrayList<String>();

	// SHUFFLE AND REPEAT
	private int shuffleCounter, shufflePos;
	/**
	 * A permutation of 0..size-1; shufflePos is the slot of the next entry to play, and
	 * shuffleCounter counts steps since the last rebuild.
	 */
	private int[] shuffleArray;
	private boolean isShuffle = false;

	/**
	 * Cloud entries, used only while type is 8; in non-debug builds this holds a copy of at most
	 * five entries.
	 */
	private List<CloudObject> SoundCloudUrlList;

	/**
	 * Leaves the list empty, so a load method must run before any position refers to a song.
	 */
	SongsManager(PlaybackService context) {
		this.context = context;
		shufflePos = -1;
		currPos = nextPos = 0;
		soundCloudIndex = -1;
	}

	/**
	 * Stream types 0 and 1 return before loading anything, which leaves an empty list with currPos
	 * 0. Case 7 mixes from the whole library, because the type field is still -1 here and
	 * setMixList therefore queries all audio by date_added.
	 */
	SongsManager(PlaybackService context, int type, int pos, int streamType) {
		// List of all songs (Default option)
		currPos = nextPos = 0;

		this.context = context;
		shufflePos = -1;
		soundCloudIndex = -1;

		if (streamType == 0 || streamType == 1) {
			return;
		}

		switch (type) {
		case 2: // List of recent songs (Up Next)
			setRecentMediaList(true, true, "pos");
			break;
		case 3: // PlayList
			setAllMediaList(null);
			break;
		case 5: // favourites
			setFavouriteList();
			break;
		case 7: // mixlist
			setMixList();
			break;
		default:
			setAllMediaList("date_added");
			break;
		}

		// pos is treated as a media ID, not an index, and only values above 0 are searched for.
		setServiceCurrentPos(pos);
	}

	@SuppressLint("InlinedApi")
	private int GetAndroidSongLength(String mediaID) {

		if (audioPlayList.isEmpty() || context == null || mediaID == null) {
			return 0;
		}

		Uri contentUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaID);
		Cursor cursor = context.getContentResolver().query(Uri.parse(contentUri.toString()), new String[] { "duration" }, null, null, null);
		int totalLength = 0;
		
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						totalLength = cursor
								.getInt(cursor.getColumnIndexOrThrow("duration"));
					} while (false);
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return totalLength;
	}

	/**
	 * Returns the _data path of the entry at pos, or null for a negative pos, an empty list, no
	 * service, a null entry or a missing row.
	 */
	private String GetFilePathP(int pos) {
		String filePath = null;
		if (pos < 0 || audioPlayList.isEmpty()) {
			return filePath;
		}

		if (context == null) {
			return filePath;
		}

		String mediaId = audioPlayList.get(pos);
		if (mediaId == null) {
			return null;
		}

		Uri contentuir = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
		Cursor cursor = context.getContentResolver().query(Uri.parse(contentuir.toString()), new String[] { "_data" }, null, null, null);
		
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// The projection holds only _data, so column 0 is the path.
					int filecol = 0;
					do {
						filePath = cursor.getString(filecol);
					} while (false);
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return filePath;
	}

	private String GetMediaIdFromListPosition(int pos) {

		if (pos < 0 || audioPlayList.isEmpty()) {
			return null;
		}

		return audioPlayList.get(pos);
	}

	/**
	 * Reads the _id column of the song row, so an existing row returns its own media ID. A null
	 * entry gives an empty string, whereas the sibling getters give null.
	 */
	private String GetSongAlbumIDP(int pos) {

		String album_id = null;

		if (pos < 0 || audioPlayList.isEmpty()) {
			return album_id;
		}

		if (context == null) {
			return album_id;
		}

		String mediaID = audioPlayList.get(pos);
		if (mediaID == null) {
			return "";
		}
		Uri contentUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaID);
		Cursor cursor = context.getContentResolver().query(Uri.parse(contentUri.toString()), new String[] { "_id" }, null, null,
				null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					album_id = cursor.getString(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return album_id;
	}

	private String GetSongAlbumP(int pos) {
		String album = null;

		if (pos < 0 || audioPlayList.isEmpty()) {
			return album;
		}

		if (context == null) {
			return album;
		}

		String mediaID = audioPlayList.get(pos);
		if (mediaID == null) {
			return null;
		}

		Uri contentUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaID);
		Cursor cursor = context.getContentResolver().query(Uri.parse(contentUri.toString()), new String[] { "album" }, null, null,
				null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					album = cursor.getString(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return album;
	}

	private String GetSongArtistP(int pos) {
		if (pos < 0 || audioPlayList.isEmpty()) {
			return null;
		}

		String mediaID = audioPlayList.get(pos);
		if (mediaID == null) {
			return null;
		}

		return GetSongArtistP(mediaID);
	}

	/**
	 * Maps the position to its media ID and then queries the duration; positions below 0 or an
	 * empty list give 0.
	 */
	private int GetSongLength(int pos) {
		if (pos < 0 || audioPlayList.isEmpty()) {
			return 0;
		}

		String mediaID = GetMediaIdFromListPosition(pos);

		return GetAndroidSongLength(mediaID);
	}

	private String GetSongTitleP(int pos) {

		if (pos < 0 || audioPlayList.isEmpty()) {
			return null;
		}

		String mediaID = audioPlayList.get(pos);
		if (mediaID == null) {
			return null;
		}

		return GetSongTitleP(mediaID);
	}

	/**
	 * Builds a Fisher-Yates permutation in which each slot i swaps with a random slot in [i,
	 * size). Example: for size 3, the array [0,1,2] might become [2,0,1]. A size below 1 returns
	 * early and leaves any earlier array in place.
	 */
	private void PrepareShuffleArray(int size) {
		if (size < 1) {
			return;
		}

		/** Initialize Array **/
		Random rgen = new Random();
		rgen.nextInt();
		shuffleArray = new int[size];

		for (int i = 0; i < size; i++) {
			shuffleArray[i] = i;
		}

		for (int i = 0; i < shuffleArray.length; i++) {
			int randomPosition = rgen.nextInt(shuffleArray.length - i) + i;
			swap(shuffleArray, i, randomPosition);
		}
	}

	/**
	 * The first add after clearList moves currPos from -1 to 0, so a non-empty list always starts
	 * with a current entry.
	 */
	private void addAudioList(String songID) {

		if (currPos == -1) {
			currPos = 0;
		}
		audioPlayList.add(songID);
	}

	/**
	 * CursorJoiner needs both cursors sorted ascending on their keys, so callers sort unionCursor
	 * by the key column and the stats query sorts by mediaID. The count is the number of listed
	 * songs that have a stats row with keynameIndex set. unionCursor is left open for the caller
	 * to close.
	 */
	private int checkUnionCursor(Cursor unionCursor, String[] key) {
		int validCount = 0;

		Cursor fileTable = context.getContentResolver().query(SongsStatsContentProvider.contentUri, new String[] { "mediaID" },
				"keynameIndex NOT NULL ", null, "mediaID ASC ");

		CursorJoiner joiner = new CursorJoiner(unionCursor, key, fileTable, new String[] { "mediaID" });
		// count the ids present in both cursors
		for (CursorJoiner.Result joinerResult : joiner) {
			switch (joinerResult) {
			case BOTH:
				validCount++;
				break;
			default:
				break;
			}
		}

		if (fileTable != null) {
			fileTable.close();
		}

		return validCount;
	}

	/**
	 * In shuffle mode this returns the entry at shufflePos and then advances shufflePos, the same
	 * step as moving forward. It returns -1 when shufflePos is negative or the list is empty.
	 * Otherwise it steps back and wraps: position 0 in a list of 5 gives 4.
	 */
	private int getPrevPos(int position, boolean noNext, boolean shuffle) {
		if (noNext) {
			return position;
		}

		if (shuffle) {
			if (shuffleArray == null) {
				return position;
			} else {
				if (shufflePos >= 0 && audioPlayList.size() > 0) {
					return shuffleArray[shufflePos++ % shuffleArray.length];
				} else {
					return -1;
				}
			}
		} else {
			int nextPos = position - 1;
			if (nextPos < 0) {
				nextPos = audioPlayList.size() - 1;
			}
			return nextPos;
		}
	}

	/**
	 * increaseShuffle false lets callers peek at the next shuffled entry without using up the
	 * step. Outside shuffle mode it wraps forward: position 2 in a list of 3 gives 0.
	 */
	private int getNextPos(int position, boolean noNext, boolean shuffle, boolean increaseShuffle) {
		if (noNext) {
			return position;
		}

		if (shuffle) {
			if (shuffleArray == null) {
				return position;
			} else {
				if (shufflePos >= 0 && audioPlayList.size() > 0) {
					int pos = shuffleArray[shufflePos % shuffleArray.length];
					if (increaseShuffle)
						shufflePos++;
					return pos;
				} else {
					return -1;
				}
			}
		} else {
			int nextPos = position + 1;
			if (nextPos >= audioPlayList.size()) {
				nextPos = 0;
			}
			return nextPos;
		}
	}

	/**
	 * Plays the cloud entry at soundCloudIndex, so that index must already be valid. Each side
	 * effect runs in its own try block, so a failing broadcast, option write or notification does
	 * not skip the ones after it.
	 */
	private void processSoundCloudPosition(boolean isLoading) {
		CloudObject Obj = SoundCloudUrlList.get(soundCloudIndex);
		final String pls = Obj.getCloudUrl();
		final String title = Obj.getTitle();
		final String tnUrl = Obj.getArtWorkUrl();
		try {
			Intent intent = new Intent();
			intent.setAction("com.melnotec.playradio");
			intent.putExtra("pls", pls);
			intent.putExtra("name", title);
			intent.putExtra("radioImg", tnUrl);
			intent.putExtra("cloud", true);
			intent.putExtra("forceLoading", isLoading);
			context.sendBroadcast(intent);
			context.updateStreamData(pls, title, tnUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Intent intent = new Intent();
			intent.setAction("com.melnotec.playurlradio");
			intent.putExtra("songtitle", "");
			intent.putExtra("songartist", title);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			context.setStreamData("", title);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Log.e(getClass().getName(), "#1" + Obj.getCloudArtist());
			// Stores the entry as the last played stream and sets both last-type options to 1, so
			// it can be restored as a stream later.
			MediaRepository.getInstance().setTextOption(context, "lastplayedRadio", pls);
			MediaRepository.getInstance().setTextOption(context, "lastplayedRadioName", title);
			MediaRepository.getInstance().setTextOption(context, "lastplayedRadioUrl", tnUrl);
			MediaRepository.getInstance().setTextOption(context, "lastplayedCloudUrl", Obj.getCloudArtist());
			MediaRepository.getInstance().setLongOption(context, "lasttype", 1L);
			MediaRepository.getInstance().setLongOption(context, "laststreamtype", 1L);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			NativeWrapper.setCloudData(title, tnUrl, "SoundCloud service");
			context.CreateCloudNotification(title, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SwitchIntDef")
	private Cursor setMediaList(int type, String sortOrder, String... typeData) {
		// Clearing here means every call, including the counting queries in
		// isMixableListAvailable, empties the list and sets currPos to -1. The returned cursor is
		// open and the caller must close it; column 0 holds the ID for every type except folder.
		clearList();
		String[] columns = { ANDROID_MEDIA_ALBUM_ID };
		Cursor cursor = null;

		ContentResolver cr = context.getContentResolver();
		// With all audio shown there is no music selection, and only the album or artist clause applies.
		String musicAnd = PlaybackService.isMusicSelection() == null ? "" : PlaybackService.isMusicSelection() + " AND ";

		switch (type) {
		case 1: // ALBUM
			cursor = cr
					.query(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()), columns,
							musicAnd + "(album_id =? )", new String[] { typeData[0] }, sortOrder);
			break;
		case 2: // RECENT
			cursor = cr.query(RecentListContentProvider.recentListUri, new String[] { "mediaID" }, null, null, sortOrder
					+ " ASC ");
			break;
		case 3: // PLAYLIST

			// Long.parseLong throws if typeData[0] is not a number.
			Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(typeData[0]));
			cursor = cr.query(Uri.parse(playlistUri.toString()), new String[] { "audio_id" }, null, null, sortOrder);

			break;

		case 4: // ARTIST
			cursor = cr
					.query(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()), columns,
							musicAnd + "( artist_id =? ) ", new String[] { typeData[0] }, sortOrder);
			break;
		case 5: // FAVOURITES
			// Only favourite rows of type 0 are read.
			cursor = cr.query(FavouriteListContentProvider.contentUri, new String[] { "mediaID", "type" }, "type =? ",
					new String[] { "0" }, sortOrder);
			break;
		case 6: // FOLDER
			if (typeData != null && typeData[0] != null) {

				// The folder name goes in as a path segment under a fixed ID on the folder
				// provider URI; with no name, the whole folder table is queried.
				Uri folderUri = ContentUris.withAppendedId(FolderContentProvider.contentUri, 15002L).buildUpon()
						.appendPath(typeData[0]).build();
				cursor = cr.query(folderUri, null, null, null, null);

			} else {
				cursor = cr.query(FolderContentProvider.contentUri, null, null, null, null);
			}
			break;
		// TODO: enum-ize all this
		default: // ALL
			// No album or artist clause applies here, and a null music selection means no filter
			// at all.
			cursor = cr
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
							PlaybackService.isMusicSelection(), null, sortOrder);
			break;
		}

		return cursor;
	}

	/**
	 * Copies column 0 of each row into the list, then rebuilds the shuffle order if shuffle is on,
	 * then stores the type as the lastplayedList option. If no rows come back, currPos stays -1.
	 */
	private void setMediaListByType(int type, String sortOrder, String typeData) {
		String id;
		Cursor cursor = setMediaList(type, sortOrder, typeData);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Folder rows have their own column layout, and rows whose column 5 holds "-1"
					// are left out of the list.
					if (type == 6) {
						if (!cursor.getString(5).equals("-1")) {
							id = cursor.getString(0);
							addAudioList(id); // add all songs ids to the
												// ArrayList that represents the
												// song list
						}
					} else {
						id = cursor.getString(0);
						addAudioList(id); // add all songs ids to the ArrayList
											// that represents the song list
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// The permutation must match the new list size, or positions taken from it could fall
		// outside the list.
		if (isShuffle) {
			RegenerateShuffleList();
		}

		ContentValues args = new ContentValues();
		args.put("value", type);
		context.getContentResolver().update(OptionsContentProvider.optionsUri, args,
				"typename =? ", new String[] { "lastplayedList" });
	}

	private void setServiceCurrentPos(int pos) {
		// A pos of 0 or below keeps the position left by the load, which is 0 if any rows were
		// added.
		if (pos > 0) {
			setCurrentPositionID(String.valueOf(pos));
		}
	}

	private void swap(int[] array, int i, int j) {
		int t = array[i];
		array[i] = array[j];
		array[j] = t;
	}

	/**
	 * After this, the metadata getters return null, 0 or an empty string, but the loading methods
	 * use context without a check, so they must not run afterwards.
	 */
	public void Free() {

		context = null;
	}

	/**
	 * Returns the MediaStore duration in milliseconds, or 0 if there is no current song.
	 */
	int GetCurrentSongLength() {
		return GetSongLength(currPos);
	}

	int GetNextSongLength() {
		return GetSongLength(nextPos);
	}

	String GetSongArtistP(String mediaID) {

		if (context == null) {
			return "";
		}

		String artist = "";
		Uri contentUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaID);
		Cursor cursor = context.getContentResolver().query(Uri.parse(contentUri.toString()), new String[] { "artist" }, null, null,
				null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					artist = cursor.getString(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return artist;
	}

	/**
	 * Replaces the list with the single song whose _data matches path. The path is used as a LIKE
	 * pattern, so % and _ in it act as wildcards. If nothing matches, a null ID is added, and the
	 * position getters return null for it.
	 */
	void PlayFilePath(String path) {

		if (path == null)
			return;

		if (context == null) {
			return;
		}

		clearList();

		String[] columns;
		Cursor cursor = null;
		String mediaId = null;

		columns = new String[] { "_id", "_data" };
		cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
				"_data LIKE ? ", new String[] { path }, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					mediaId = cursor.getString(cursor.getColumnIndexOrThrow(columns[0]));
					int datacol = cursor.getColumnIndex(columns[1]);
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		try {
			addAudioList(mediaId);
			if (isShuffle) {
				RegenerateShuffleList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		currPos = 0;
	}

	void RegenerateShuffleList() {
		// Resets currPos to 0. It then sets shufflePos to the slot after the one holding index 0,
		// so index 0 is not picked again straight away. Example: for [2,0,1], 0 is in slot 1, so
		// shufflePos becomes 2 and the next entry is 1.
		currPos = 0;
		shufflePos = 0;
		shuffleCounter = 0;

		PrepareShuffleArray(audioPlayList.size());
		if (shuffleArray == null) {
			return;
		}

		for (int i = 0; i < shuffleArray.length; ++i) {
			if (shuffleArray[i] == currPos)
				shufflePos = (i + 1) % shuffleArray.length;
		}

	}

	void SetCloudPlayList(List<CloudObject> CloudUrlObjList) {
		// In debug builds the caller's list is kept by reference; otherwise at most the first five
		// entries are copied into this class's own list.
		if (LiquidApplication.debugEnabled) {
			SoundCloudUrlList = CloudUrlObjList;
		} else {
			int howMuch = Math.min(CloudUrlObjList.size(), 5);

			if (SoundCloudUrlList == null) {
				SoundCloudUrlList = new ArrayList<CloudObject>();
			}
			SoundCloudUrlList.clear();
			for (int i = 0; i < howMuch; ++i) {
				SoundCloudUrlList.add(CloudUrlObjList.get(i));
			}
		}
	}

	void SetNextPos(int nextPos) {
		this.nextPos = nextPos;
	}

	/**
	 * Advances currPos and uses up one shuffle step, then peeks at nextPos without using one. When
	 * shuffle is on and shuffleCounter reaches the array length, meaning every entry has been
	 * played, it rebuilds the order. It then restores currPos, which the rebuild reset to 0,
	 * points shufflePos just past that entry and recomputes nextPos. Example: in a list of 4, the
	 * fourth advance triggers the rebuild.
	 */
	void UpdateNextSong(boolean noRepeat, boolean shuffle) {
		int nextpos = getNextPos(currPos, noRepeat, shuffle, true);
		currPos = nextpos;
		nextPos = getNextPos(nextpos, noRepeat, shuffle, false);

		if (isShuffle) {
			if (shuffleArray != null && ++shuffleCounter >= shuffleArray.length) {
				RegenerateShuffleList();
				currPos = nextpos;
				updateShufflePos();
				shufflePos = (shufflePos + 1) % shuffleArray.length;
				nextPos = getNextPos(currPos, noRepeat, shuffle, false);
			}
		}
	}

	/**
	 * Same structure as UpdateNextSong. In shuffle mode, getPrevPos steps forward through the
	 * shuffle order as well.
	 */
	void UpdatePrevSong(boolean noRepeat, boolean shuffle) {
		int nextpos = getPrevPos(currPos, noRepeat, shuffle);
		currPos = nextpos;
		nextPos = getNextPos(nextpos, noRepeat, shuffle, false);

		if (isShuffle) {
			if (shuffleArray != null && ++shuffleCounter >= shuffleArray.length) {
				RegenerateShuffleList();
				currPos = nextpos;
				updateShufflePos();
				shufflePos = (shufflePos + 1) % shuffleArray.length;
				nextPos = getNextPos(currPos, noRepeat, shuffle, false);
			}
		}
	}

	void clearList() {
		currPos = -1;
		audioPlayList.clear();
	}

	/**
	 * Only stream types 0 and 1 return an ID; any exception from the lookup, such as an
	 * out-of-range position, becomes null.
	 */
	String getCurPlayedSongID(int lastStreamType) {
		if (lastStreamType == 0 || lastStreamType == 1) {
			try {
				return getCurSongId();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	String getCurSongId() {
		if (currPos < 0) {
			return null;
		}

		if (audioPlayList.size() > 0) {
			return audioPlayList.get(currPos);
		} else {
			return null;
		}
	}

	int getCurrPos() {
		return currPos;
	}

	String getCurrentAlbumID() {
		return GetSongAlbumIDP(currPos);
	}

	String getCurrentFilePath() {
		return GetFilePathP(currPos);
	}

	String getCurrentSongAlbum() {
		return GetSongAlbumP(currPos);
	}

	String getCurrentSongArtist() {
		return GetSongArtistP(currPos);
	}

	String getCurrentSongTitle() {
		return GetSongTitleP(currPos);
	}

	String getNextFilePath() {
		return GetFilePathP(nextPos);
	}

	int getNextPos(boolean norepeat, boolean shuffle) {
		// In cloud mode (type 8) the index wraps: index 4 in a list of 5 gives 0. Otherwise this
		// uses up a shuffle step, and a rebuild after a full pass leaves currPos at 0, because it
		// does not restore currPos the way UpdateNextSong does.
		if (type != 8) {
			nextPos = getNextPos(currPos, norepeat, shuffle, true);
			if (isShuffle) {
				if (shuffleArray != null && ++shuffleCounter >= shuffleArray.length) {
					RegenerateShuffleList();
				}
			}
			return nextPos;
		} else {
			// we are in soundcloud mode, process next position
			soundCloudIndex++;
			soundCloudIndex = soundCloudIndex % SoundCloudUrlList.size();
			return soundCloudIndex;
		}
	}

	public int getSize() {
		return audioPlayList.size();
	}

	/**
	 * Plays the entry at soundCloudIndex and returns it, so setCloudList or getNextPos must have
	 * set the index first.
	 */
	CloudObject getSoundCloudUrl(boolean isLoading) {
		if (SoundCloudUrlList != null) {
			processSoundCloudPosition(isLoading);
			return SoundCloudUrlList.get(soundCloudIndex);
		} else {
			return null;
		}
	}

	/**
	 * Queries the current source again, sorted ascending on its ID column as CursorJoiner needs,
	 * and counts the songs that have stats rows. Because setMediaList clears the list, this
	 * empties the queue and sets currPos to -1 without reloading it. It saves currentMediaID
	 * first, so it must run before setMixList. Album, artist and playlist sources with no stored
	 * ID fall back to all audio.
	 */
	boolean isMixableListAvailable() {
		int validSelection = 0;
		int validIDs = 0;
		Cursor cursor = null;
		currentMediaID = getCurSongId();

		switch (type) {
		case -1:
		case 0:
		case 8:
			mediaTypeData = null;
			cursor = setMediaList(0, "_id ASC ", new String[] { null });
			validSelection = 0;
			validIDs = checkUnionCursor(cursor, new String[] { "_id" });
			break;
		case 1:
		case 4:
			if (mediaTypeData != null) {
				cursor = setMediaList(type, "_id ASC ", mediaTypeData);
			} else {
				cursor = setMediaList(0, "_id ASC ", new String[] { null });
			}
			validSelection = 0;
			validIDs = checkUnionCursor(cursor, new String[] { "_id" });
			break;
		case 2:
			mediaTypeData = null;
			cursor = setMediaList(type, "mediaID", new String[] { null });
			validSelection = 0;
			validIDs = checkUnionCursor(cursor, new String[] { "mediaID" });
			break;
		case 3:
			if (mediaTypeData != null) {
				cursor = setMediaList(type, "audio_id ASC ", mediaTypeData);
				validSelection = 0;
				validIDs = checkUnionCursor(cursor, new String[] { "audio_id" });
			} else {
				cursor = setMediaList(0, "_id ASC ", new String[] { null });
				validSelection = 0;
				validIDs = checkUnionCursor(cursor, new String[] { "_id" });
			}
			break;
		case 5:
			mediaTypeData = null;
			cursor = setMediaList(type, "mediaID ASC ", new String[] { null });
			validSelection = 0;
			validIDs = checkUnionCursor(cursor, new String[] { "mediaID" });
			break;
		case 6:
			cursor = setMediaList(type, "_id ASC ", mediaTypeData);
			validSelection = 0;
			validIDs = checkUnionCursor(cursor, new String[] { "_id" });
			break;
		case 7:
			validSelection = 1;
			validIDs = 0;
			break;
		}
		if (null != cursor) {
			cursor.close();
		}

		// Strictly more than three matched songs are needed: 4 gives true and 3 gives false. A
		// list that is already a mix is always mixable.
		boolean mixable = (validIDs > 3) || validSelection != 0;
		return mixable;

	}

	public boolean isValid() {
		return !audioPlayList.isEmpty();
	}

	void setAlbumMediaList(String albumID) {
		// Album List
		type = 1;
		mediaTypeData = albumID;
		// Album songs are sorted by their track column.
		setMediaListByType(1, "track", mediaTypeData);
	}

	void setAllMediaList(String sortOrder) {
		type = 0;
		mediaTypeData = null;
		setMediaListByType(0, sortOrder, null);
	}

	void setArtistsMediaList(String artistID) {
		// Artist List
		type = 4;
		mediaTypeData = artistID;
		setMediaListByType(4, "track", mediaTypeData);
	}

	/**
	 * The int parameter is used as the starting index into the cloud list, and that entry starts
	 * with forced loading.
	 */
	void setCloudList(int type) {
		// Cloud List
		this.type = 8;
		soundCloudIndex = type;
		processSoundCloudPosition(true);
	}

	/**
	 * A linear search in which the first matching entry wins. A match also stores lastplayedID. A
	 * non-numeric ID or a null entry in the list throws, and the exception is caught and printed,
	 * leaving currPos unchanged.
	 */
	void setCurrentPositionID(String mediaid) {
		try {
			for (int j = 0; j < audioPlayList.size(); ++j) {
				if (audioPlayList.get(j).equals(mediaid)) {
					currPos = j;
					MediaRepository.getInstance().setLongOption(context, "lastplayedID", Long.parseLong(mediaid));
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setFavouriteList() {
		// Favourite List
		type = 5;
		mediaTypeData = null;
		setMediaListByType(5, null, null);
	}

	void setFolderMediaList(String folderName) {
		// Folder List
		type = 6;
		mediaTypeData = folderName;
		setMediaListByType(6, "_data", mediaTypeData);
	}

	void setMixList() {
		// Mix List
		ContentValues args = new ContentValues();
		// The value stored is the type from before the mix, because the type field becomes 7 only
		// after this.
		args.put("value", type);
		// The recent and favourites tables have no date_added column; their _id follows the order
		// in which songs were added.
		Cursor trackCursor = setMediaList(type, type == 2 || type == 5 ? "_id" : "date_added", mediaTypeData);
		AutoMixManager mxManager = new AutoMixManager();
		type = 7;
		mxManager.generateMixList(context, trackCursor, audioPlayList);
		if (trackCursor != null)
			trackCursor.close();

		// Finds the song saved by isMixableListAvailable in the new mix; a null ID matches
		// nothing.
		setCurrentPositionID(currentMediaID);

		context.getContentResolver().update(OptionsContentProvider.optionsUri, args,
				"typename =? ", new String[] { "lastplayedList" });
	}

	void setPlayListMediaList(String playlistID) {
		// Playlist List
		type = 3;
		mediaTypeData = playlistID;
		// A null sort order leaves the playlist members in the provider's default order.
		setMediaListByType(3, null, mediaTypeData);
	}

	void setRecentMediaList(boolean available, boolean loadfile, String sort) {
		// Loads only when both flags are true; otherwise the list and type are unchanged.
		if (loadfile && available) {
			/** All Tracks **/
			type = 2;
			mediaTypeData = null;
			setMediaListByType(2, sort, null);
		}
	}

	void setShuffle(boolean shuffle) {
		this.isShuffle = shuffle;
	}

	void unsetMixList() {
		// Reloads the source recorded in type. Sources -1 and 8 fall back to all audio by
		// date_added. After setMixList has run, type is 7, so this builds a new mix instead of
		// loading the earlier source again.
		switch (type) {
		case -1:
		case 0:
		case 8:
			setAllMediaList("date_added");
			break;
		case 1:
			setAlbumMediaList(mediaTypeData);
			break;
		case 2:
			setRecentMediaList(true, true, "pos");
			break;
		case 3:
			setPlayListMediaList(mediaTypeData);
			break;
		case 4:
			setArtistsMediaList(mediaTypeData);
			break;
		case 5:
			setFavouriteList();
			break;
		case 6:
			setFolderMediaList(mediaTypeData);
			break;
		case 7:
			setMixList();
			break;
		}

	}

	/**
	 * Points shufflePos at the slot holding currPos; because the array is a permutation, at most
	 * one slot matches.
	 */
	void updateShufflePos() {
		if (shuffleArray == null) {
			return;
		}
		for (int i = 0; i < shuffleArray.length; ++i) {
			if (shuffleArray[i] == currPos) {
				shufflePos = i % shuffleArray.length;
			}
		}
	}

	/**
	 * Returns the title of the media ID's row, or an empty string when there is no service or no
	 * row.
	 */
	String GetSongTitleP(String mediaID) {

		if (context == null) {
			return "";
		}

		String songTitle = "";

		Uri contentUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaID);

		Cursor cursor = context.getContentResolver().query(Uri.parse(contentUri.toString()), new String[] { "title" }, null, null,
				null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					songTitle = cursor.getString(0);
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return songTitle;

	}
}
