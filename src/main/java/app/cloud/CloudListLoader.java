/*
 * Fills one shared sectioned adapter from two sources: local rows read through a cursor loader,
 * and cloud track pages cached in a DataStore. loadTracks restarts loader 332 and turns each row
 * into a list item for section "5". loadCloudList either rebuilds the section from the cache or
 * starts a paged query that has this object as its listener. cloudObjects holds whichever cloud
 * page or cache hit came last, and publishCloudList hands that list to the playback service.
 */
package app.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.SectionData;
import app.adapter.SectionedAdapter;
import app.callback.PageListener;
import app.cursor.FolderCursorLoader;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;
import app.util.UiUtils;

import com.melnotec.contentprovider.FastRecognitionContentProvider;
import com.melnotec.service.CloudObject;

import app.db.FolderCursor2;

import java.util.ArrayList;
import java.util.List;

import app.cache.CacheEntry;
import app.cache.DataStore;

import model.CloudTrack;
import model.ListItem;
import model.MediaTrack;

import app.query.CloudQuery;

public class CloudListLoader implements PageListener<CloudObject>
{
	private final SectionedAdapter<SectionData> songList;
	/**
	 * Cache of built cloud sections keyed by section key together with 13; onPageLoaded fills it,
	 * loadCloudList reads it, and only reset empties it.
	 */
	private final DataStore store;
	/**
	 * Requested by both local queries; onLoadFinished reads four of these columns by name, and
	 * getColumnIndexOrThrow throws if one is absent.
	 */
	private final String[] projection = new String[]{"_id", "Title", "Album", "Artist", "ALBUMURL"};
	/**
	 * Null until the first page arrives; afterwards it is the list given to onPageLoaded, or a
	 * list refilled in place on a cache hit.
	 */
	private List<CloudObject> cloudObjects;
	private LoadListener listener;
	/**
	 * Row count of the last finished local load, set back to 0 when a load starts or reset runs.
	 */
	private int resultCount = 0;

	CloudListLoader(SectionedAdapter<SectionData> songAdapter, LoadListener listener)
	{
		this.songList = songAdapter;
		this.store = new DataStore();
		this.listener = listener;
	}

	/**
	 * A null searchQuery lists every row. The context must be a FragmentActivity or the cast
	 * throws. Rows arrive later in onLoadFinished, so getCount reads 0 until then.
	 */
	void loadTracks(Context context, String searchQuery)
	{
		LoaderManager.LoaderCallbacks<FolderCursor2> loaderCallbacks = new LoaderManager.LoaderCallbacks<FolderCursor2>()
		{
			@NonNull
			@Override
			public Loader<FolderCursor2> onCreateLoader(int id, Bundle args)
			{
				// restartLoader replaces any existing loader 332, so this method, and the query
				// chosen in it, runs on every call.
				resultCount = 0;
				songList.clearAll();
				if (searchQuery != null)
				{
					// Both columns get the same pattern, so "abc" becomes "%abc%" and matches any
					// title or artist containing it; % and _ in the input are not escaped and act
					// as LIKE wildcards.
					return new FolderCursorLoader(context, FastRecognitionContentProvider.contentUri,
							projection, " (Title LIKE ? OR Artist LIKE ? )",
							new String[]{"%" + searchQuery + "%", "%" + searchQuery + "%"}, "_id");
				}
				return new FolderCursorLoader(context, FastRecognitionContentProvider.contentUri,
						projection, null, null, "_id");
			}

			@Override
			public void onLoaderReset(@NonNull Loader<FolderCursor2> loader)
			{
				songList.insertOrReplaceSection(null, "5", "5");
			}

			@Override
			public void onLoadFinished(@NonNull Loader<FolderCursor2> loader, FolderCursor2 cursor)
			{
				songList.clearAll();
				final List<ListItem> songs = new ArrayList<>();
				// A cursor already read may be delivered again, so the walk starts before the first row.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext())
				{
					String title = cursor.getString(cursor.getColumnIndexOrThrow("Title"));
					String artist = cursor.getString(cursor.getColumnIndexOrThrow("Artist"));
					String albumUrl = cursor.getString(cursor.getColumnIndexOrThrow("ALBUMURL"));
					int sourceId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					MediaTrack track = new MediaTrack(UiUtils.toSpanned(artist), UiUtils.toSpanned(title), albumUrl, sourceId);
					songs.add(new ListItem(8, track));
				}
				// An empty result inserts no section and sends no broadcast, and the old rows are
				// already gone. Example: 3 matching rows give a 3-item section, a broadcast
				// carrying 3 under "recognition", and resultCount 3.
				if (songs.size() > 0)
				{
					SectionData data = new SectionData(songs, songs.size());
					songList.insertOrReplaceSection(data, "5", "5");
					Intent updateIntent = new Intent();
					updateIntent.setAction("com.melnotec.totalsongsfilter");
					updateIntent.putExtra("recognition", songs.size());
					context.getApplicationContext().sendBroadcast(updateIntent);
				}
				resultCount = songs.size();
			}
		};
		LoaderManager.getInstance((FragmentActivity) context).restartLoader(332, null, loaderCallbacks);
	}

	void loadAllTracks(Context context)
	{
		loadTracks(context, null);
	}

	void loadCloudList(String sectionKey, int sectionId)
	{
		CacheEntry<SectionData> entry = store.get(sectionKey, 13);
		if (entry != null)
		{
			// Cached result: show it directly
			SectionData data = entry.getValue();
			List<ListItem> items = data.getItems();
			// Refilled in place so a later publishCloudList sends the cached tracks; the cast
			// below holds because onPageLoaded caches only CloudTrack items.
			cloudObjects.clear();
			for (int i = 0; i < items.size(); i++)
			{
				CloudTrack track = (CloudTrack) items.get(i).getData();
				CloudObject obj = new CloudObject(1, track.getCloudUrl(), track.getArtwork(),
						track.getDuration(), track.getLabelName(), track.getTitle(), sectionKey);
				cloudObjects.add(obj);
			}
			songList.insertSection(data, sectionId, "6", "6", true);
			if (listener != null)
			{
				listener.onLoadComplete();
			}
		}
		else
		{
			// Not cached: query SoundCloud
			if (listener != null)
			{
				listener.setLoading(true);
			}
			LiquidApplication.logEvent("SoundCloudQuery", "query", "PrepareSoundCloudList");
			CloudQuery query = new CloudQuery(0, sectionId);
			query.setQuery(sectionKey, MediaRepository.pageSize, 0);
			query.setListener(this);
			query.execute();
		}
	}

	/**
	 * The list is sent before the section id. The outer catch prints any other exception, so
	 * nothing reaches the caller.
	 */
	void publishCloudList(int sectionId)
	{
		try
		{
			try
			{
				CloudObject[] objects = cloudObjects.toArray(new CloudObject[0]);
				MainActivity.playbackService.setCloudList(objects);
				MainActivity.playbackService.setSoundCloudId(sectionId);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onItemsMoved(int pageIndex, int sectionId)
	{
		if (cloudObjects != null)
		{
			cloudObjects.clear();
		}
		if (listener != null)
		{
			listener.setLoading(false);
			listener.onLoadError();
		}
	}

	/**
	 * Clearing the cache makes the next loadCloudList query again; cloudObjects is left as it is.
	 */
	void reset()
	{
		resultCount = 0;
		store.clear();
		songList.clearAll();
	}

	void detachListener()
	{
		this.listener = null;
	}

	int getCount()
	{
		return resultCount;
	}

	/**
	 * Keeps the page as cloudObjects, tags each track 9, shows the items at sectionId and caches
	 * them under sectionKey so the next loadCloudList hits. A null or empty page changes nothing,
	 * yet the listener is still told loading finished, even after an exception.
	 */
	@Override
	public void onPageLoaded(int pageIndex, List<CloudObject> trackIds, int sectionId, String sectionKey)
	{
		try
		{
			if (trackIds != null && trackIds.size() > 0)
			{
				// Kept by reference, not copied, so the clear() calls elsewhere also empty the
				// list the caller passed in.
				cloudObjects = trackIds;
				List<ListItem> items = new ArrayList<>();
				for (int i = 0; i < cloudObjects.size(); i++)
				{
					CloudObject obj = cloudObjects.get(i);
					CloudTrack cloudTrack = new CloudTrack(obj.getTitle(), obj.getLabelName(), obj.getArtWorkUrl(),
							obj.getCloudUrl(), obj.getDuration());
					items.add(new ListItem(9, cloudTrack));
				}
				if (items.size() > 0)
				{
					SectionData data = new SectionData(items, items.size());
					songList.insertSection(data, sectionId, "6", "6", true);
					store.put(sectionKey, 13, data);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (listener != null)
		{
			listener.setLoading(false);
			listener.onLoadComplete();
		}
	}

	/**
	 * A query sends setLoading(true), then setLoading(false) with onLoadComplete or onLoadError; a
	 * cache hit sends only onLoadComplete.
	 */
	public interface LoadListener
	{
		void onLoadComplete();

		void setLoading(boolean loading);

		void onLoadError();
	}
}
