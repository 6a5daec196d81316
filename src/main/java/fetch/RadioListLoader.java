/*
 * Fills a sectioned adapter with genre lists, sub-genre lists, search entries, radio lists and
 * radio profiles from the directory at BASE_URL, building on ListController. Each public operation
 * first looks in pendingRequests, keyed by path and a kind number. On a hit, the stored section
 * goes straight into the adapter. On a miss, it restarts an androidx Loader under its own id,
 * fills the adapter in onLoadFinished and stores the section for the next call. Several paths
 * record the last path in label, which startLoad reuses to fetch further pages. Each load casts
 * the Context to FragmentActivity, so callers must pass one.
 */
package fetch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.SectionData;
import app.adapter.SectionedAdapter;
import app.radio2.GenreListLoader;
import app.radio2.PagedRadioListLoader;
import app.radio2.RadioProfileLoader;
import app.radio2.SubGenreListLoader;
import app.ui.tracker.HttpFetcher;
import app.ui.tracker.ListController;
import app.ui.tracker.PlaybackController;
import app.util.LiquidApplication;

import com.melnotec.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cache.CacheEntry;
import model.GenreNode;
import model.ListItem;
import model.RadioEntry;
import model.RadioInfo;

public class RadioListLoader extends ListController {
    /** The directory's address, before each page path. */
    public static String BASE_URL = "http://www.radionomy.com";

    /**
     * Sends the station count of a list entry as text, e.g. a count of 42 gives "42 " followed by
     * the localized radio_station string. The intent is sent on the application context even when
     * the data is neither GenreNode nor RadioEntry, and then it carries no extra. Any exception,
     * such as a null item, is printed and swallowed so the calling load still completes.
     */
    private void sendRadioCountBroadcast(ListItem item, Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.melnotec.totalsongsfilter");
            if (item.getData() instanceof GenreNode)
                intent.putExtra("radios", ((GenreNode) item.getData()).getRadioCount() + " " + context.getResources().getString(R.string.radio_station));
            else if (item.getData() instanceof RadioEntry)
                intent.putExtra("radios", ((RadioEntry) item.getData()).getRadioCount() + " " + context.getResources().getString(R.string.radio_station));
            context.getApplicationContext().sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RadioListLoader(PlaybackController<?> controller, HttpFetcher.ErrorListener errorListener) {
        super(controller, errorListener);
    }


    @Override
    public void startLoad(final Context context, final SectionedAdapter<SectionData> sections) {
        // The event is logged before the loading guard, so calls rejected by the guard are still
        // logged.
        LiquidApplication.logEventWithParams("RadioInfos", new String[]{"type", "URL"}, new String[]{"Offset", label});

        // loading blocks overlapping page requests; only onLoadFinished below clears it again.
        if (loading) return;
        loading = true;
        if (listener != null)
            listener.onResult(true, "offsettingRadios");

        LoaderManager.LoaderCallbacks<List<ListItem>> cb = new LoaderManager.LoaderCallbacks<List<ListItem>>() {

            @Override
            public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
                Map<String, String> headers = new HashMap<>();
                SectionData data = sections.getSection("1");
                headers.clear();
                // The offset is the number of items already in section "1", e.g. 20 shown items
                // give scrollOffset "20", so the server returns the entries after them.
                headers.put("scrollOffset", String.valueOf(data.getCount()));
                // Pages through label, the path stored by an earlier lookup, so startLoad only
                // makes sense after a call that set it.
                return new app.radio2.RadioListLoader(context, BASE_URL + label, 1, headers, RadioListLoader.this.errorListener);
            }

            @Override
            public void onLoaderReset(
                    Loader<List<ListItem>> loader) {
                // clear
                sections.insertOrReplaceSection(null, "1", "4");
            }

            @Override
            public void onLoadFinished(
                    Loader<List<ListItem>> loader, List<ListItem> data) {
                if (data != null && data.size() > 0) {
                    SectionData section;
                    section = new SectionData(data, data.size());
                    // The new page is merged into section "1", and the merged result is read back
                    // and cached under label with kind 1, so a later refreshItem restores every
                    // page loaded so far.
                    sections.mergeSection(section, "1", "4");
                    section = sections.getSection("1");
                    if (section != null)
                        RadioListLoader.this.pendingRequests.put(label, 1, section);
                }
                if (RadioListLoader.this.listener != null) RadioListLoader.this.listener.onFinished();
                // Cleared after onFinished even when no data arrived, so the next scroll can
                // request again.
                loading = false;
            }
        };

        // restartLoader discards any earlier loader with id 4, so only the newest offset request
        // delivers results.
        LoaderManager.getInstance(((FragmentActivity) context)).restartLoader(4, null, cb);
    }

    @Override
    public void playItem(final Context context, final SectionedAdapter<SectionData> sections, final String url, final boolean insert) {
        // A null url stands for the default path "/en/style" throughout: in the log entry, the
        // cache key and label.
        LiquidApplication.logEventWithParams("RadioInfos", new String[]{"type", "URL"}, new String[]{"Genres", url == null ? "/en/style" : url});

        // Genre lists are cached under kind 4.
        CacheEntry<SectionData> entry = pendingRequests.get((url == null ? "/en/style" : url), 4);
        if (entry != null) {
            label = (url == null ? "/en/style" : url);
            SectionData section = entry.getValue();
            // Sections are only cached when non-empty, so get(0) finds an entry.
            sendRadioCountBroadcast(section.getItems().get(0), context);
            // insert selects replaceSection with "2" and "0"; otherwise section "0" goes through
            // insertOrReplaceSection.
            if (insert)
                sections.replaceSection(section, "2", "0", "4");
            else
                sections.insertOrReplaceSection(section, "0", "4");

            if (controller != null)
                controller.dispatchAction(1, label, false, 0, false);
        } else {
            if (listener != null)
                listener.onResult(true, "loadingGenres");

            final String requestedUrl = url;
            LoaderManager.LoaderCallbacks<List<ListItem>> cb = new LoaderManager.LoaderCallbacks<List<ListItem>>() {

                @Override
                public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
                    // Uses the captured requestedUrl with the same "/en/style" fallback as the
                    // cache key, so the stored entry matches later lookups.
                    return new GenreListLoader(context, BASE_URL + (requestedUrl == null ? "/en/style" : requestedUrl), 0, null, RadioListLoader.this.errorListener);
                }

                @Override
                public void onLoaderReset(
                        Loader loader) {
                    sections.insertOrReplaceSection(null, "0", "4");
                }

                @Override
                public void onLoadFinished(
                        Loader<List<ListItem>> loader, List<ListItem> data) {
                    if (data != null && data.size() > 0) {
                        SectionData section;

                        sendRadioCountBroadcast(data.get(0), context);
                        // label changes only when the genre list arrived non-empty; after an empty
                        // result the controller below receives the previous label.
                        label = (requestedUrl == null ? "/en/style" : requestedUrl);
                        section = new SectionData(data, 1);

                        if (insert)
                            sections.replaceSection(section, "2", "0", "4");
                        else
                            sections.insertOrReplaceSection(section, "0", "4");

                        RadioListLoader.this.pendingRequests.put(RadioListLoader.this.label, 4, section);
                    }

                    if (RadioListLoader.this.controller != null)
                        RadioListLoader.this.controller.dispatchAction(1, RadioListLoader.this.label, false, 0, false);
                }
            };

            // Loader id 1 serves genre lists; restarting it replaces a genre load that is still
            // running.
            LoaderManager.getInstance(((FragmentActivity) context)).restartLoader(1, null, cb);
        }
    }

    @Override
    public void updateItem(final SectionedAdapter<SectionData> sections, final String query, final String label, int op) {
        LiquidApplication.logEvent("RadioInfos", "type", "Query");

        CacheEntry<SectionData> entry = pendingRequests.get("/en/search/index?query=" + query, 0);

        if (entry != null) {
            this.label = "/en/search/index?query=" + query;
            SectionData section = entry.getValue();
            // A cache hit always uses replaceSection, whatever op is.
            sections.replaceSection(section, "0", "0", "4");
            if (controller != null)
                controller.dispatchAction(1, this.label, false, 0, true);
            return;
        }

        try {
            if (listener != null)
                listener.onResult(true, "loadingSubGenres");

            // The label parameter shadows the field: this.label gets the search path, while the
            // RadioInfo below receives the caller's label, with the path as its value.
            final String url = this.label = "/en/search/index?query=" + query;

            boolean modified;
            RadioInfo radio = new RadioInfo(label, url, "");
            ListItem item = new ListItem(7, radio);
            ((RadioInfo) item.getData()).setSelected(true);
            modified = false;
            // Every entry is deselected, then the one whose value equals the search path is
            // reselected. The new entry is appended only when none matched, so repeating a query
            // adds no duplicate. An item whose data is not RadioInfo throws ClassCastException,
            // which the catch below absorbs.
            for (ListItem i : items) {
                ((RadioInfo) i.getData()).setSelected(false);

                if (((RadioInfo) i.getData()).getValue().equals("/en/search/index?query=" + query)) {
                    ((RadioInfo) i.getData()).setSelected(true);
                    modified = true;
                }
            }

            if (!modified)
                items.add(item);

            SectionData section = new SectionData(items, 1);

            // op 0 inserts or replaces section "0"; any other value goes through replaceSection.
            if (op == Integer.parseInt("0"))
                sections.insertOrReplaceSection(section, "0", "4");
            else
                sections.replaceSection(section, "2", "0", "4");

            pendingRequests.put(this.label, 0, section);

        } catch (Exception e) {
            // Exceptions are printed and dropped; the finally block still notifies the controller
            // with the search path.
            e.printStackTrace();
        } finally {
            if (controller != null)
                controller.dispatchAction(1, this.label, false, 0, true);
        }
    }


    @Override
    public void handleAction(final Context context, final SectionedAdapter<SectionData> sections, final String url, final int position) {

        LiquidApplication.logEvent("RadioInfos", "type", "Page");

        // A true result from removeIfSelected for section "4" at this position ends the call
        // before any cache lookup or load.
        if (sections.removeIfSelected(position, "4"))
            return;

        // Profiles are cached under kind 2 by url exactly as given; unlike the genre and radio
        // paths, there is no default for null.
        CacheEntry<SectionData> entry = pendingRequests.get(url, 2);
        if (entry != null) {
            SectionData radioSection = entry.getValue();
            label = url;
            // The cached section is inserted at position. Unlike the other lookups, no controller
            // action follows, only onFinished.
            sections.insertSection(radioSection, position, "4", "4", true);
            if (listener != null) listener.onFinished();
            return;
        }

        if (listener != null)
            listener.onResult(true, "preparingRadios");

        LoaderManager.LoaderCallbacks<List<ListItem>> cb = new LoaderManager.LoaderCallbacks<List<ListItem>>() {

            @Override
            public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
                return new RadioProfileLoader(context, BASE_URL + url, 0, null, RadioListLoader.this.errorListener);
            }

            @Override
            public void onLoaderReset(
                    Loader<List<ListItem>> loader) {
                // clear
                sections.insertOrReplaceSection(null, "1", "4");
            }

            @Override
            public void onLoadFinished(
                    Loader<List<ListItem>> loader, List<ListItem> data) {
                // On empty data nothing is inserted or cached, but onFinished still runs.
                if (data != null && data.size() > 0) {
                    SectionData section = new SectionData(data, data.size());
                    sections.insertSection(section, position, "4", "4", true);
                    RadioListLoader.this.pendingRequests.put(url, 2, section);
                }
                if (listener != null) listener.onFinished();
            }
        };

        // Loader id 5 is reserved for profile loads.
        LoaderManager.getInstance(((FragmentActivity) context)).restartLoader(5, null, cb);
    }

    @Override
    public void openItem(final Context context, final SectionedAdapter<SectionData> sections, final String url) {
        LiquidApplication.logEventWithParams("RadioInfos", new String[]{"type", "URL"}, new String[]{"SubGenres", url});

        // Sub-genre lists share kind 0 with search entries, keyed by their url path.
        CacheEntry<SectionData> entry = pendingRequests.get(url, 0);
        if (entry != null) {
            label = url;
            SectionData section = entry.getValue();
            // Cached sections are non-empty, so the first item is always there for the count
            // broadcast.
            sendRadioCountBroadcast(section.getItems().get(0), context);
            sections.replaceSection(section, "0", "2", "4");
            if (controller != null)
                controller.dispatchAction(1, label, false, 0, true);
        } else {
            if (listener != null)
                listener.onResult(true, "loadingSubGenres");

            LoaderManager.LoaderCallbacks<List<ListItem>> cb = new LoaderManager.LoaderCallbacks<List<ListItem>>() {

                @Override
                public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
                    return new SubGenreListLoader(context, BASE_URL + url, 0, null, RadioListLoader.this.errorListener);
                }

                @Override
                public void onLoaderReset(
                        Loader loader) {
                    // clear existing sub genres
                    sections.insertOrReplaceSection(null, "0", "4");
                }

                @Override
                public void onLoadFinished(
                        Loader<List<ListItem>> loader, List<ListItem> data) {
                    if (data != null && data.size() > 0) {
                        SectionData section;

                        sendRadioCountBroadcast(data.get(0), context);

                        // label is set only once a non-empty sub-genre list arrives; the
                        // controller is notified afterward either way.
                        label = url;
                        section = new SectionData(data, 1);
                        sections.replaceSection(section, "0", "2", "4");
                        RadioListLoader.this.pendingRequests.put(RadioListLoader.this.label, 0, section);
                    }

                    if (RadioListLoader.this.controller != null)
                        RadioListLoader.this.controller.dispatchAction(1, RadioListLoader.this.label, false, 0, true);
                }
            };

            // Loader id 2 serves sub-genre lists.
            LoaderManager.getInstance(((FragmentActivity) context)).restartLoader(2, null, cb);
        }
    }

    @Override
    public void refreshItem(final Context context, final SectionedAdapter<SectionData> sections, final String url, final boolean updateQueue) {
        // Radio lists use kind 1, the same kind that startLoad rewrites with merged pages, so a
        // hit brings back every page scrolled so far.
        CacheEntry<SectionData> entry = pendingRequests.get((url == null ? "/en/style" : url), 1);
        if (entry != null) {
            // On a hit onFinished is reported first, with no preceding onResult, and then the
            // section is restored.
            if (listener != null)
                listener.onFinished();
            label = (url == null ? "/en/style" : url);
            SectionData section = entry.getValue();
            sendRadioCountBroadcast(section.getItems().get(0), context);
            sections.insertOrReplaceSection(section, "1", "4");
        } else {
            if (listener != null)
                listener.onResult(true, "loadingRadios");

            final String requestedUrl = (url == null ? "/en/style" : url);
            LoaderManager.LoaderCallbacks<List<ListItem>> cb = new LoaderManager.LoaderCallbacks<List<ListItem>>() {

                @Override
                public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
                    // updateQueue is only handed on to PagedRadioListLoader.
                    return new PagedRadioListLoader(context, BASE_URL + requestedUrl, 0, null, RadioListLoader.this.errorListener, updateQueue);
                }

                @Override
                public void onLoaderReset(
                        Loader<List<ListItem>> loader) {
                    sections.insertOrReplaceSection(null, "1", "4");
                }

                @Override
                public void onLoadFinished(
                        Loader<List<ListItem>> loader, List<ListItem> data) {
                    if (data != null && data.size() > 0) {
                        SectionData section;

                        section = new SectionData(data, data.size());
                        sendRadioCountBroadcast(data.get(0), context);
                        sections.insertOrReplaceSection(section, "1", "4");
                        // label is set after the adapter update and only for non-empty data;
                        // startLoad later pages from this path.
                        RadioListLoader.this.label = requestedUrl;
                        RadioListLoader.this.pendingRequests.put(RadioListLoader.this.label, 1, section);
                    }

                    if (RadioListLoader.this.listener != null)
                        RadioListLoader.this.listener.onFinished();
                }
            };

            // Loader id 3 serves radio lists.
            LoaderManager.getInstance(((FragmentActivity) context)).restartLoader(3, null, cb);
        }
    }
}
