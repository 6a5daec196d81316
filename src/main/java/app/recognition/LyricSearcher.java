/*
 * Runs an ArtistWikiTask for a search word plus artist, title and album. It remembers the query so
 * reload can repeat it and exposes the word as the search key.
 */
package app.recognition;

import android.content.Context;
import android.os.AsyncTask;

import app.artwork.ArtistWikiTask;

public class LyricSearcher {
    private String searchKey;
    private ArtistWikiTask task = null;
    private final Context context;
    private SearchCallback callback;
    private String[] lastQuery;
    public LyricSearcher(Context context) {
        this.context = context;
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * Sets an empty string rather than null, but before the first search getSearchKey still
     * returns null.
     */
    public void clearSearchKey() {
        searchKey = "";
    }

    public void search(String word, String artist, String title, String album) {

        this.searchKey = word;
        lastQuery = new String[]{word, artist, title, album};

        // The previous task is not cancelled here. Only the newest task is held, so cancel reaches
        // only that one, and it uses the callback set at this moment.
        task = new ArtistWikiTask(context, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word, artist, title, album);
    }

    /**
     * Repeats the last search with the current callback; does nothing if no search has run.
     */
    public void reload() {
        if (lastQuery != null)
            search(lastQuery[0], lastQuery[1], lastQuery[2], lastQuery[3]);
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public interface SearchCallback {
        public void onStart();
        public void onError(String message);
        public void onResult(Object object);
    }
}
