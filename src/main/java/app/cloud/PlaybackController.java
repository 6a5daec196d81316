/*
 * Routes commands from accept() to a CloudListLoader and forwards adapter section changes to a
 * PlaybackListener. init() must run first: it stores the adapter and builds the loader around that
 * same adapter. Actions 13, 14 and 12 call loadCloudList, publishCloudList and loadAllTracks.
 * Searches and resets are posted to the UI thread of the context, which must be an Activity.
 */
package app.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.adapter.RecognitionAdapter2;
import app.adapter.SectionedAdapter;
import app.callback.FilterListener;

import model.ListItem;

public class PlaybackController implements FilterListener, SectionedAdapter.SectionChangeListener
{

	private CloudListLoader cloudLoader;
	private RecognitionAdapter2 player;
	private PlaybackListener listener;
	private final Context context;

	public PlaybackController(Context context, PlaybackListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	private void refreshOnUiThread()
	{
		((Activity) context).runOnUiThread(() -> resetPlayback());
	}

	@SuppressLint("SwitchIntDef")
	private void dispatchCommand(int action, String query, int sectionId)
	{
		// Before init() each command is dropped, yet accept still returns true.
		if (player == null) return;

		switch (action)
		{
			case 13:
				cloudLoader.loadCloudList(query, sectionId);
				break;
			case 14:
				cloudLoader.publishCloudList(sectionId);
				break;

			case 12:
				cloudLoader.loadAllTracks(context);
				break;

			default:
				break;
		}
	}

	private void resetPlayback()
	{
		cloudLoader.reset();
		player.clearAll();
	}

	private void searchOnUiThread(String searchQuery)
	{
		cloudLoader.reset();
		cloudLoader.loadTracks(context, searchQuery);
	}

	/**
	 * Ignores every event and reports it as unhandled.
	 */
	@Override
	public boolean onEvent(int eventType, String argument, boolean condition, Object extra, int index)
	{
		return false;
	}

	@Override
	public boolean accept(int action, String query, int sectionId)
	{
		dispatchCommand(action, query, sectionId);
		return true;
	}

	@Override
	public void onSectionRemoved(int sectionIndex)
	{
		// Any exception, including one from a call before init(), is caught and logged, and the
		// listener is simply not told.
		try
		{
			ListItem item = player.getItemAt(sectionIndex);
			player.setItemAt(sectionIndex, item);
			if (listener != null)
			{
				listener.onItemChanged(player, sectionIndex, player.getExpandedCount());
			}
		}
		catch (Exception e)
		{
			Log.w("PlaybackController", "onSectionRemoved failed for section " + sectionIndex, e);
		}
	}

	@Override
	public void onSectionInserted(int sectionIndex)
	{
		try
		{
			if (listener != null)
			{
				listener.onItemChanged(player, sectionIndex, player.getExpandedCount());
			}
		}
		catch (Exception e)
		{
			Log.w("PlaybackController", "onSectionInserted failed for section " + sectionIndex, e);
		}
	}

	/**
	 * songList is both the player and the loader's adapter, so reset and clearAll act on one
	 * object; calling init again replaces the loader and its cache.
	 */
	public void init(RecognitionAdapter2 songList, CloudListLoader.LoadListener loaderListener)
	{
		this.player = songList;
		this.cloudLoader = new CloudListLoader(songList, loaderListener);
	}

	public int getSongCount()
	{
		return cloudLoader.getCount();
	}

	public void requestRefresh()
	{
		dispatchCommand(12, null, -1);
	}

	/**
	 * Runs loadTracks against the content provider, after a reset, on the UI thread.
	 */
	public void searchSoundCloud(String searchQuery)
	{
		((Activity) context).runOnUiThread(() -> searchOnUiThread(searchQuery));
	}

	/**
	 * On the UI thread runOnUiThread runs the reset at once, before the reload; from another
	 * thread it is only posted and may run after requestRefresh has started loading.
	 */
	public void refreshAll()
	{
		refreshOnUiThread();
		requestRefresh();
	}

	/**
	 * Listeners are cleared first, so nothing the reset triggers reaches them; before init()
	 * nothing else happens.
	 */
	public void release()
	{
		this.listener = null;
		if (cloudLoader != null)
		{
			cloudLoader.detachListener();
			cloudLoader.reset();
			player.clearAll();
		}
	}

	public interface PlaybackListener
	{
		void onItemChanged(RecognitionAdapter2 adapter, int position, int itemCount);
	}
}
