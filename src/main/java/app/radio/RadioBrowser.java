/*
 * Browses a radio site's catalogue as a sectioned list: genres, tag pages, station lists, extra
 * station pages, station details and search queries. Each public entry point first looks for a
 * cached SectionData under a path and a numeric kind. On a hit it shows that section at once; on a
 * miss it starts an Android loader and, when results arrive, fills the adapter and caches them.
 * The shared field label tracks the path last shown, which startLoad builds on to fetch further
 * pages. Loader ids 1 to 5 keep the five kinds of request apart.
 */
package app.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.SectionData;
import app.adapter.SectionedAdapter;
import app.radio.parse.AltStationListLoader;
import app.radio.parse.GenreListLoader;
import app.radio.parse.StationDetailLoader;
import app.radio.parse.StationListLoader;
import app.radio.parse.TagListLoader;
import app.ui.tracker.HttpFetcher;
import app.ui.tracker.ListController;
import app.ui.tracker.PlaybackController;
import app.util.LiquidApplication;

import app.cache.CacheEntry;

import com.melnotec.R;

import model.GenreNode;
import model.ListItem;
import model.RadioEntry;
import model.RadioInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Browses radio genres, sub-genres, stations and search results from onlineradiobox.com,
 * caching loaded sections and tracking the current location in {@code label}.
 */
public class RadioBrowser extends ListController {

    /**
     * Passes the playback controller and error listener to ListController; each loader below gets
     * errorListener so fetch failures are reported through it.
     */
    public RadioBrowser(PlaybackController<?> controller, HttpFetcher.ErrorListener errorListener) {
        super(controller, errorListener);
    }

    /**
     * Broadcasts the station total for the first item of a list as count plus the localized word
     * for station, taken from a GenreNode or a RadioEntry.
     */
    private void sendTotalSongsBroadcast(ListItem i, Context context) {
        // Any failure, such as a null item or missing resource, is printed and swallowed, so a
        // broadcast problem never stops the list from updating.
        try {
            Intent intent = new Intent();
            intent.setAction("com.melnotec.totalsongsfilter");
            // An item that is neither type still sends the intent, just without the radios extra.
            if (i.getData() instanceof GenreNode) {
                intent.putExtra("radios", ((GenreNode) i.getData()).getRadioCount() + " " + context.getResources().getString(R.string.radio_station));
            } else if (i.getData() instanceof RadioEntry) {
                intent.putExtra("radios", ((RadioEntry) i.getData()).getRadioCount() + " " + context.getResources().getString(R.string.radio_station));
            }
            // Sent through the application context, so the broadcast does not depend on the
            // lifetime of the calling activity.
            context.getApplicationContext().sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Begin loading additional list items for the current screen.
     *
     * @param context Context to use for loader operation
     */
    @Override
    public void startLoad(final Context context, final SectionedAdapter<SectionData> adapter) {
        // Logs an Offset event with the current label before the busy check, so repeated calls are
        // counted even when they do nothing else.
        LiquidApplication.logEventWithParams("RadioInfos",
                new String[]{"type", "URL"},
                new String[]{"Offset", label});
        // The loading flag allows one page fetch at a time; it is cleared only in onLoadFinished,
        // so calls made while a page is in flight return here.
        if (loading) {
            return;
        } else {
            loading = true;
        }
        if (listener != null) {
            listener.onResult(true, "offsettingRadios");
        }


        // Fetches the next page of the list held in section 1 and appends it rather than replacing
        // it.
        final LoaderManager.LoaderCallbacks<List<ListItem>> callbacks = new LoaderManager.LoaderCallbacks<List<ListItem>>() {
            @Override
            public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
                SectionData data = adapter.getSection("1");
                // Search paths already carry ?q=, so the page number is joined with & there and
                // with ? elsewhere; a section count of 2 on /search?q=jazz requests
                // /search?q=jazz&p=3.
                boolean extended = label.contains("search");
                Loader<List<ListItem>> loader = new AltStationListLoader(context,
                        label + (extended ? "&p=" : "?p=") + (data.getCount() + 1), 0, null, errorListener
                );
                return loader;
            }

            @Override
            public void onLoaderReset(Loader<List<ListItem>> pLoader) {
                adapter.insertOrReplaceSection(null, "1", "4");
            }

            @Override
            public void onLoadFinished(Loader<List<ListItem>> pLoader, List<ListItem> pData) {
                if (pData != null && pData.size() > 0) {
                    SectionData data = new SectionData(pData, pData.size());
                    // Merged into section 1 so earlier pages stay visible below the new items.
                    adapter.mergeSection(data, "1", "4");
                    SectionData section = adapter.getSection("1");
                    if (section != null) {
                        // Re-caches the merged section under label as kind 1, the same key
                        // refreshItem uses, so a later refresh of that list shows all pages loaded
                        // so far.
                        pendingRequests.put(label, 1, section);
                    }
                }
                // Listener and flag are reset even on an empty or null page, so an empty result
                // ends the paging attempt instead of leaving the busy state set.
                if (listener != null) {
                    listener.onFinished();
                }
                loading = false;
            }

        };
        // Loader id 4 belongs to page fetches; restartLoader drops any older loader with that id.
        // The context must be a FragmentActivity or this cast throws.
        LoaderManager.getInstance((FragmentActivity) context).restartLoader(4, null, callbacks);

    }

    @Override
    public void playItem(final Context context, final SectionedAdapter<SectionData> adapter, final String u, boolean isPlaying) {

        // Logs a Genres event with the requested path, which may be null for the top level.
        LiquidApplication.logEventWithParams("RadioInfos",
                new String[]{"type", "URL"},
                new String[]{"Genres", u});
        final boolean isStarted = isPlaying;
        // A null path means the top-level genre list, cached under /genres/ as kind 4.
        CacheEntry<SectionData> entry = pendingRequests.get((u == null ? "/genres/" : u), 4);
        if (entry != null) {
            label = "";
            SectionData pData = entry.getValue();
            sendTotalSongsBroadcast(pData.getItems().get(0), context);
            // When playing, the genre section replaces what follows section 2; otherwise it goes
            // in as section 0.
            if (isStarted) {
                adapter.replaceSection(pData, "2", "0", "4");
            } else {
                adapter.insertOrReplaceSection(pData, "0", "4");
            }

            if (controller != null) {
                controller.dispatchAction(1, label, false, 0, false);
            }
        } else {
            // Cache miss: the listener is told a genre load started before the loader is created.
            if (listener != null) {
                listener.onResult(true, "loadingGenres");
            }
            final String nu = u;
            final LoaderManager.LoaderCallbacks<List<ListItem>> callbacks = new LoaderManager.LoaderCallbacks<List<ListItem>>() {
                @Override
                public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
                    // The path is appended to the site host; with nu null this asks for the
                    // /genres/ page.
                    Loader<List<ListItem>> loader = new GenreListLoader(context, "http://onlineradiobox.com" + (nu == null ? "/genres/" : nu), 0, null, errorListener
                    );
                    return loader;
                }

                @Override
                public void onLoaderReset(Loader<List<ListItem>> pLoader) {
                    adapter.insertOrReplaceSection(null, "0", "4");
                }

                @Override
                public void onLoadFinished(Loader<List<ListItem>> pLoader, List<ListItem> pData) {
                    // Unlike the other callbacks, this one expects pData to be non-null because it
                    // logs and sizes it directly.
                    Log.e("data", pData.toString());
                    if (pData.size() > 0) {
                        sendTotalSongsBroadcast(pData.get(0), context);
                        // Label and cache change only on a non-empty result, so an empty response
                        // leaves the previous location in place.
                        label = nu == null ? "/genres/" : nu;
                        SectionData section = new SectionData(pData, 1);
                        if (isStarted) {
                            adapter.replaceSection(section, "2", "0", "4");
                        } else {
                            adapter.insertOrReplaceSection(section, "0", "4");
                        }

                        pendingRequests.put(label, 4, section);
                    }
                    // The controller is notified whether or not anything loaded, which lets it
                    // leave its loading state.
                    if (controller != null) {
                        controller.dispatchAction(1, null, false, 0, false);
                    }
                }
            }
                    ;

            // Loader id 1 is reserved for genre lists.
            LoaderManager.getInstance((FragmentActivity) context).restartLoader(1, null, callbacks);
        }

    }

    /**
     * Shows the results for a search query, using cached results when available and
     * otherwise marking the query entry as selected in the item list.
     *
     * @param adapter SectionedAdapter to operate on
     * @param rawTerms Search terms
     * @param u Title for a newly added query entry
     * @param isPlaying 0 to insert or replace the section, otherwise replace it after section "2"
     */
    @Override
    public void updateItem(final SectionedAdapter<SectionData> adapter, final String rawTerms, String u, int isPlaying) {

        // Logs a Query event; the terms themselves are not logged.
        LiquidApplication.logEvent("RadioInfos",
                "type", "Query");
        final int startPlayOption = isPlaying;
        // The terms are placed into the path as given, so the same terms always produce the same
        // cache key.
        String URL = "/search" + "?q=" + rawTerms;
        CacheEntry<SectionData> entry = pendingRequests.get(URL, 0);
        if (entry != null) {
            label = URL;
            // A cached result replaces section 0 in place.
            adapter.replaceSection(entry.getValue(), "0", "0", "4");
            if (controller != null) {
                controller.dispatchAction(1, label, false, 0, true);
            }
        } else {
            try {
                if (listener != null) {
                    listener.onResult(true, "loadingSubGenres");
                }
                // Label switches to the search path before the list is built, so the controller
                // dispatch in finally reports the new query even if building fails.
                label = URL;

                RadioInfo searchInfo = new RadioInfo(u, URL, "");
                ListItem searchItem = new ListItem(7, searchInfo);
                ((RadioInfo) searchItem.getData()).setSelected(true);
                boolean isAlreadySet = false;
                // Every existing entry is deselected, then the one whose value matches this search
                // path is reselected; this keeps exactly one marked entry and stops a repeated
                // query from being added twice.
                for (ListItem mI : items) {
                    ((RadioInfo) mI.getData()).setSelected(false);
                    // Each item is cast to RadioInfo; a different data type throws and lands in
                    // the catch below.
                    if (((RadioInfo) mI.getData()).getValue().equals(URL)) {
                        ((RadioInfo) mI.getData()).setSelected(true);
                        isAlreadySet = true;
                    }
                }
                // The new entry is appended only when no existing entry already held this path.
                if (!isAlreadySet) {
                    items.add(searchItem);
                }

                SectionData section = new SectionData(items, 1);
                // Compares with 0: 0 inserts or replaces section 0, any other value replaces what
                // follows section 2.
                if (startPlayOption == Integer.parseInt("0")) {
                    adapter.insertOrReplaceSection(section, "0", "4");
                } else {
                    adapter.replaceSection(section, "2", "0", "4");
                }

                // The whole query list is cached under the search path as kind 4.
                pendingRequests.put(label, 4, section);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the controller is always told about the
                // attempt.
                if (controller != null) {
                    controller.dispatchAction(1, label, false, 0, true);
                }
            }
        }
    }

    @Override
    public void handleAction(final Context context, final SectionedAdapter<SectionData> adapter, final String u, final int selectedListIndex) {
        LiquidApplication.logEvent("RadioInfos",
                "type", "Page");
        CacheEntry<SectionData> entry;
        // If the adapter removes a section at the selected index, the call ends there and nothing
        // is fetched.
        if (adapter.removeIfSelected(selectedListIndex, "4")) {
            return;
        }
        // Station details are cached per path as kind 2.
        entry = pendingRequests.get(u, 2);
        if (entry != null) {
            label = u;
            SectionData pData = entry.getValue();
            // Cached details are inserted right after the selected row rather than at a fixed
            // section.
            adapter.insertSection(pData, selectedListIndex, "4", "4", true);
            if (listener != null) {
                listener.onFinished();
            }
        } else {
            if (listener != null) {
                listener.onResult(true, "preparingRadios");
            }
            final LoaderManager.LoaderCallbacks<List<ListItem>> callbacks = new LoaderManager.LoaderCallbacks<List<ListItem>>() {
                @Override
                public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
                    // The map carries the station path to the detail loader under the key URL.
                    Map<String, String> map = new HashMap<String, String>();
                    map.clear();
                    map.put("URL", u);
                    Loader<List<ListItem>> loader = new StationDetailLoader(context,
                            "http://onlineradiobox.com" + u, 0, map, errorListener);
                    return loader;
                }

                @Override
                public void onLoaderReset(Loader<List<ListItem>> pLoader) {
                    adapter.insertOrReplaceSection(null, "1", "4");
                }

                @Override
                public void onLoadFinished(Loader<List<ListItem>> pLoader, List<ListItem> pData) {
                    if (pData != null && pData.size() > 0) {
                        SectionData data = new SectionData(pData, pData.size());
                        // The same insertion point as the cached path is used, so cached and fresh
                        // details appear in one place.
                        adapter.insertSection(data, selectedListIndex, "4", "4", true);
                        pendingRequests.put(u, 2, data);
                    }
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            };
            // Loader id 5 is reserved for station detail requests.
            LoaderManager.getInstance((FragmentActivity) context).restartLoader(5, null, callbacks);

        }
    }

    /**
     * Begins loading contents for the specified item in the hierarchy.
     *
     * @param adapter SectionedAdapter to operate on
     * @param u Path of the page to open
     */
    @Override
    public void openItem(final Context context, final SectionedAdapter<SectionData> adapter, final String u) {
        // Logs a SubGenres event with the path being opened.
        LiquidApplication.logEventWithParams("RadioInfos",
                new String[]{"type", "URL"},
                new String[]{"SubGenres", u});
        CacheEntry<SectionData> entry;
        // Tag pages are cached per path as kind 0.
        entry = pendingRequests.get(u, 0);
        if (entry != null) {
            label = u;
            SectionData pData = entry.getValue();
            sendTotalSongsBroadcast(pData.getItems().get(0), context);
            // Replaces section 0 and clears from section 2, the same call as for freshly loaded
            // data below.
            adapter.replaceSection(pData, "0", "2", "4");
            if (controller != null) {
                controller.dispatchAction(1, label, false, 0, true);
            }
        } else {
            if (listener != null) {
                listener.onResult(true, "loadingSubGenres");
            }
            final LoaderManager.LoaderCallbacks<List<ListItem>> callbacks = new LoaderManager.LoaderCallbacks<List<ListItem>>() {
                @Override
                public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
                    Loader<List<ListItem>> loader = new TagListLoader(context,
                            "http://onlineradiobox.com" + u, 0, null, errorListener);
                    return loader;
                }

                @Override
                public void onLoaderReset(Loader<List<ListItem>> pLoader) {
                    adapter.insertOrReplaceSection(null, "0", "4");
                }

                @Override
                public void onLoadFinished(Loader<List<ListItem>> pLoader, List<ListItem> pData) {
                    if (pData != null && pData.size() > 0) {
                        sendTotalSongsBroadcast(pData.get(0), context);
                        // Label moves only after a non-empty load, so a failed open keeps the
                        // previous location.
                        label = u;
                        SectionData data = new SectionData(pData, 1);
                        adapter.replaceSection(data, "0", "2", "4");
                        pendingRequests.put(label, 0, data);
                    }
                    // Dispatched even when nothing arrived, with label still holding the previous
                    // value in that case.
                    if (controller != null) {
                        controller.dispatchAction(1, label, false, 0, true);
                    }
                }
            };
            // Loader id 2 is reserved for tag pages.
            LoaderManager.getInstance((FragmentActivity) context).restartLoader(2, null, callbacks);

        }
    }

    @Override
    public void refreshItem(final Context context, final SectionedAdapter<SectionData> adapter, final String u, final boolean isPlaying) {
        CacheEntry<SectionData> entry;
        // A null path gives the bare host address; the cache key is the full address, unlike the
        // path keys used elsewhere.
        final String URL = "http://onlineradiobox.com" + (u == null ? "" : u);
        entry = pendingRequests.get(URL, 1);
        if (entry != null) {
            // On a hit the listener is told the work is done before the cached section is placed
            // into section 1.
            if (listener != null) {
                listener.onFinished();
            }
            label = URL;
            SectionData pData = entry.getValue();
            // The first cached item drives the station count broadcast, so the cached section must
            // hold at least one item.
            sendTotalSongsBroadcast(pData.getItems().get(0), context);
            adapter.insertOrReplaceSection(pData, "1", "4");
        } else {
            if (listener != null) {
                listener.onResult(true, "loadingRadios");
            }
            final LoaderManager.LoaderCallbacks<List<ListItem>> callbacks = new LoaderManager.LoaderCallbacks<List<ListItem>>() {
                @Override
                public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
                    // isPlaying is handed to the station loader, which alone decides how it uses
                    // it.
                    Loader<List<ListItem>> loader = new StationListLoader(context, URL, 0, null, errorListener, isPlaying);
                    return loader;
                }

                @Override
                public void onLoaderReset(Loader<List<ListItem>> pLoader) {
                    adapter.insertOrReplaceSection(null, "1", "4");
                }

                @Override
                public void onLoadFinished(Loader<List<ListItem>> pLoader, List<ListItem> pData) {
                    if (pData != null && pData.size() > 0) {
                        // The item count is stored with the section, and startLoad later uses that
                        // count to number the next page.
                        SectionData data = new SectionData(pData, pData.size());
                        sendTotalSongsBroadcast(pData.get(0), context);
                        adapter.insertOrReplaceSection(data, "1", "4");
                        label = URL;
                        // Label becomes the full address, which startLoad then extends with a page
                        // parameter.
                        pendingRequests.put(label, 1, data);
                    }
                    if (listener != null) {
                        listener.onFinished();
                    }
                }

            };
            // Loader id 3 is reserved for station lists.
            LoaderManager.getInstance((FragmentActivity) context).restartLoader(3, null, callbacks);

        }
    }
}
