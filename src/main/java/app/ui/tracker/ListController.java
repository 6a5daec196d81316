/*
 * Base for the object that owns a tracker list's items and their selection state inside a
 * SectionedAdapter; subclasses supply loading, opening, playing, updating and refreshing. The
 * selection helpers work on fixed sections: section "2" holds TagCloudItem data and section "0"
 * holds RadioInfo data. Each helper flips flags on the data objects and writes the same item back
 * into its list slot. A PlaybackController drives it, and the PlaybackController cuts the link
 * through setListener(null) and detach.
 */
package app.ui.tracker;

import android.content.Context;

import app.adapter.SectionData;
import app.adapter.SectionedAdapter;

import model.ListItem;
import model.RadioInfo;
import model.TagCloudItem;

import java.util.ArrayList;
import java.util.List;

import app.cache.DataStore;

public abstract class ListController
{
    protected PlaybackController<?> controller;

    protected HttpFetcher.ErrorListener errorListener;

    protected ListListener listener;

    /**
     * Created fresh in the constructor and emptied by clearItems along with items.
     */
    protected DataStore pendingRequests;

    protected List<ListItem> items = new ArrayList<>();

    protected boolean loading;

    protected String label;

    protected ListController(PlaybackController<?> controller,
                             HttpFetcher.ErrorListener errorListener)
    {
        this.controller = controller;
        this.pendingRequests = new DataStore();
        this.errorListener = errorListener;
    }

    public void setListener(ListListener listener)
    {
        this.listener = listener;

        // Clearing the listener also drops the error listener, so neither kind of callback is
        // kept.
        if (listener == null)
            errorListener = null;
    }

    void clearItems(SectionedAdapter<SectionData> adapter)
    {
        // Empties pending requests, the controller's own items and every section of the adapter in
        // one call.
        pendingRequests.clear();

        items.clear();

        adapter.clearAll();
    }

    void detach()
    {
        controller = null;
    }

    void deselectAllItems(SectionedAdapter<SectionData> adapter)
    {
        List<ListItem> localItems = adapter.getSectionItems("2");

        for (int i = 0; i < localItems.size(); i++)
        {
            ListItem localItem = localItems.get(i);

            // Every item in section "2" must carry TagCloudItem data, or this cast throws
            // ClassCastException.
            TagCloudItem tagCloudItem = ((TagCloudItem) localItem.getData());

            tagCloudItem.setSelected(false);

            localItems.set(i, localItem);
        }
    }

    void selectItem(SectionedAdapter<SectionData> adapter, int position)
    {
        List<ListItem> list = adapter.getSectionItems("2");

        for (int i = 0; i < list.size(); i++)
        {
            ListItem localItem = list.get(i);

            TagCloudItem tagCloudItem = ((TagCloudItem) localItem.getData());

            // All entries are cleared first, so at most one stays selected. position must index
            // section "2", or list.get throws.
            tagCloudItem.setSelected(false);

            list.set(i, localItem);
        }

        ListItem listItem = list.get(position);

        TagCloudItem tagCloudItem = ((TagCloudItem) listItem.getData());

        tagCloudItem.setSelected(true);

        list.set(position, listItem);
    }

    void selectByName(SectionedAdapter<SectionData> adapter, String name)
    {
        List<ListItem> list = adapter.getSectionItems("0");

        for (int i = 0; i < list.size(); i++)
        {
            ListItem listItem = list.get(i);

            ((RadioInfo) listItem.getData()).setSelected(false);

            // Every entry whose name equals the given one is selected, so duplicate names give
            // several selected entries, and a null name selects none.
            if (((RadioInfo) listItem.getData()).getName().equals(name))
                ((RadioInfo) listItem.getData()).setSelected(true);

            list.set(i, listItem);
        }
    }

    public abstract void updateItem(SectionedAdapter<SectionData> adapter,
                                    String url,
                                    String name,
                                    int position);

    public abstract void playItem(Context context,
                                  SectionedAdapter<SectionData> adapter,
                                  String path,
                                  boolean played);

    public abstract void startLoad(final Context context,
                                   SectionedAdapter<SectionData> adapter);

    /**
     * type receives the pos argument of PlaybackController.dispatchAction.
     */
    public abstract void handleAction(final Context context,
                                      SectionedAdapter<SectionData> adapter,
                                      final String url,
                                      final int type);

    public abstract void openItem(Context context,
                                  SectionedAdapter<SectionData> adapter,
                                  String url);

    public abstract void refreshItem(Context context,
                                     SectionedAdapter<SectionData> adapter,
                                     String url, boolean clicked);

    public interface ListListener
    {
        void onFinished();

        void onResult(boolean loaded, String result);
    }
}
