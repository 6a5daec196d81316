/*
 * Routes list events from the UI to a ListController and keeps playback-related UI in step.
 * onEvent turns an action code into a call to dispatchAction, sometimes after it updates selection
 * or remembers a value. dispatchAction maps the code to one of the ListController's abstract
 * operations on the shared playlist adapter. pendingPls and pendingUrl carry state between events:
 * action 0 remembers the playlist value, action 8 the chosen tag, and a later action 5 uses both.
 * A lock-guarded cancelled flag makes onEvent refuse events until clearCancelled.
 */
package app.ui.tracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SectionData;
import app.adapter.SectionedAdapter;

import app.callback.FilterListener;

import com.melnotec.Fragments.AbstractCoverFragment;
import com.melnotec.Fragments.GLFragment;

import model.ListItem;
import model.RadioEntry;

import app.util.MainActivity;
import app.util.MediaRepository;

public abstract class PlaybackController<T extends ListController> implements FilterListener,
                                                                              SectionedAdapter.SectionChangeListener
{
    public interface StateListener
    {
        void onPlayStateChanged(boolean playing);
    }

    public interface AdapterCallback
    {
        void onItemChanged(final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int index);
    }

    public String dataUrl;
    private final Context context;
    private final Object lock = new Object();

    private final RecyclerView recycler;
    private StateListener dataController;
    private AdapterCallback adapterCallback;
    private SectionedAdapter<SectionData> playlist;

    private boolean busy = false;
    private boolean cancelled = false;

    private String pendingUrl, pendingPls;

    protected T listController;

    public PlaybackController(Context context,
                              RecyclerView recycler,
                              StateListener dataController,
                              AdapterCallback adapterCallback)
    {
        this.context = context;
        this.recycler = recycler;
        this.dataController = dataController;
        this.adapterCallback = adapterCallback;
    }

    private void reloadPlaylist()
    {
        // Needs setPlaylist and a list controller first. When posted through refreshOnUiThread, it
        // runs on the UI thread.
        listController.clearItems(playlist);
        playlist.clearAll();
    }

    @Override
    public void onSectionRemoved(int position)
    {
        ListItem item = playlist.getItemAt(position);

        if (item != null)
        {
            // The existing item is written back at the same position before the callback reports
            // that index as changed; a null item sends no notification.
            playlist.setItemAt(position, item);

            if (adapterCallback != null)
                adapterCallback.onItemChanged(playlist, position);
        }
    }

    @Override
    public void onSectionInserted(int position)
    {
        if (adapterCallback != null)
            adapterCallback.onItemChanged(playlist, position);
    }

    public void setPlaylist(SectionedAdapter<SectionData> playlist)
    {
        this.playlist = playlist;
    }

    public void refreshOnUiThread()
    {
        ((Activity) context).runOnUiThread(this::reloadPlaylist);
    }

    public boolean isBusy()
    {
        return busy;
    }

    @SuppressLint("SwitchIntDef")
    public void dispatchAction(int action, String url, boolean append, int pos, boolean resync)
    {
        if (playlist == null)
            return;

        switch (action)
        {
            // Action codes: 0 opens an item, 2 hands url and pos to handleAction, 4 plays, 1, 8
            // and 10 refresh, 6 starts a load and 7 updates. Any other code does nothing.
            case 0:
            {
                if (dataController != null)
                    dataController.onPlayStateChanged(true);

                listController.openItem(context, playlist, url);

                break;
            }

            case 2:
            {
                listController.handleAction(context, playlist, url, pos);
                break;
            }

            case 4:
            {
                if (dataController != null)
                    dataController.onPlayStateChanged(false);

                listController.playItem(context, playlist, url, append);

                return;
            }

            case 1:
            case 8:
            case 10:
            {
                // resync becomes refreshItem's clicked flag; onEvent passes true for action 8 and
                // false for actions 1 and 10.
                listController.refreshItem(context, playlist, url, resync);
                break;
            }

            case 6:
            {
                listController.startLoad(context, playlist);
                break;
            }

            case 7:
            {
                // url is passed as both url and name, and the position argument is the view type
                // at adapter position 1.
                listController.updateItem(playlist, url, url, playlist.getItemViewType(1));
                break;
            }
        }
    }

    public Boolean getStopped()
    {
        return cancelled;
    }

    public void cancel()
    {
        synchronized (lock)
        {
            // Only the first cancel after construction or after clearCancelled reloads the
            // playlist and calls onRefresh; later calls do nothing.
            if (!cancelled)
            {
                cancelled = true;

                refreshOnUiThread();

                onRefresh();
            }
        }
    }

    public void release()
    {
        dataController = null;
        adapterCallback = null;

        // Clearing the listener also drops the list controller's error listener. Afterwards
        // listController is null, so no action may be dispatched.
        listController.setListener(null);
        listController.detach();
        listController = null;
    }

    public abstract void onRefresh();

    public void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    @Override
    public boolean accept(int action, String path, int amount)
    {
        return false;
    }

    public void clearCancelled()
    {
        synchronized (lock)
        {
            cancelled = false;
        }
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public boolean onEvent(final int action,
                           final String value,
                           boolean append, final Object extra,
                           final int position)
    {
        // While cancelled, events are refused with false and nothing runs.
        if (cancelled)
            return false;

        if (action == 0)
        {
            pendingPls = value;
            // The playlist value is kept so that a later action 5 can reopen it after a tag was
            // chosen.
            dispatchAction(action, value, true, 0, true);
        }
        else if (action == 1)
        {
            dispatchAction(action, value, false, 0, false);
        }
        else if (action == 2)
        {
            dispatchAction(2, value, false, position, false);
        }
        else if (action == 5)
        {
            MediaRepository.getInstance().vibrate();

            // The view type at adapter position 1 decides the branch. -1 refuses the event, 5 with
            // a remembered tag reopens the saved playlist, and anything else plays through action
            // 4.
            int status = playlist.getItemViewType(1);

            if (status == -1)
                return false;

            if (5 == status)
            {
                if (pendingUrl != null)
                {
                    recycler.scrollToPosition(0);
                    listController.deselectAllItems(playlist);
                    // Reopening uses pendingPls from the last action 0, and pendingUrl is cleared
                    // so the next action 5 plays instead. Example: events 0('a'), 8('b') and then
                    // 5 with status 5 reopen 'a'; a second 5 then plays.
                    dispatchAction(0, pendingPls, true, 0, false);
                    pendingUrl = null;
                }
                else
                {
                    recycler.scrollToPosition(0);
                    dispatchAction(4, null, true, 0, false);
                }
            }
            else
            {
                recycler.scrollToPosition(0);
                dispatchAction(4, null, true, 0, false);
            }
        }
        else if (action == 6)
        {
            // No load starts while the view type at position 1 is 3.
            if (3 != playlist.getItemViewType(1))
                dispatchAction(action, value, false, 0, true);
        }
        else if (action == 8)
        {
            // extra must be an Integer position in section "2"; a null extra throws on unboxing.
            listController.selectItem(playlist, (Integer) extra);
            pendingUrl = value;
            dispatchAction(action, value, false, 0, true);
        }
        else if (action == 9)
        {
            MediaRepository.getInstance().vibrate();

            Intent intent = new Intent();
            intent.setAction("com.melnotec.playradio");
            intent.putExtra("pls", value);

            // Without a bundle nothing more happens, not even the broadcast.
            Bundle bundle = (Bundle) extra;

            if (bundle != null)
            {
                dataUrl = bundle.getString("dataURL");
                String name = bundle.getString("radioName");
                String url = bundle.getString("radioImg");

                try
                {
                    // A missing item, an out-of-range position or data that is not a RadioEntry
                    // throws here. The error is only printed, and the broadcast still goes out.
                    int loc = bundle.getInt("position");
                    ((RadioEntry) playlist.getItemAt(loc).getData()).setActive(true);

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                if (name != null)
                    intent.putExtra("name", name);

                if (url != null)
                    intent.putExtra("radioImg", url);

                context.getApplicationContext().sendBroadcast(intent);

                if (url != null)
                {
                    // context must be a MainActivity here. The cover and GL views update from the
                    // image URL only when the playback service reports MPType 1.
                    AbstractCoverFragment cover = ((MainActivity) context).playbackFragment.getCoverFragment();

                    if (cover != null)
                    {
                        try
                        {
                            if (MainActivity.playbackService.MPType() == 1)
                                cover.UpdateURLBitmap(url);
                        }
                        catch (RemoteException rex)
                        {
                            rex.printStackTrace();
                        }
                    }

                    GLFragment gl = ((MainActivity) context).playbackFragment.findGlFragment();

                    if (gl != null)
                    {
                        try
                        {
                            if (MainActivity.playbackService.MPType() == 1)
                                gl.UpdateURLBitmap(url);
                        }
                        catch (RemoteException rex)
                        {
                            rex.printStackTrace();
                        }
                    }
                }
            }
        }
        else if (action == 10)
        {
            // Marks the section "0" entry named value, then refreshes with resync false.
            listController.selectByName(playlist, value);
            dispatchAction(action, value, false, 0, false);
        }

        return true;
    }
}
