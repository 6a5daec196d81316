/*
 * Checks off the main thread whether the given paths can be written, then passes the answer to the
 * callback on the main thread. When the document route succeeds, the caller's uris list is filled
 * in path order.
 */
package app.tags;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import app.documents.DocumentEntry;

public class PermissionCheckTask extends AsyncTask<Void, Void, Boolean> {
    private final WeakReference<Context> contextRef;
    private final List<String> paths;
    private final ResultCallback callback;
    private final List<DocumentEntry> uris;

    public PermissionCheckTask(Context context, List<String> paths, List<DocumentEntry> uris, ResultCallback callback) {
        this.paths = paths;
        this.uris = uris;
        this.callback = callback;
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final Context context = contextRef.get();
        // Checks in order and stops at the first true: before Lollipop, or when no path sits on a
        // secondary storage root, the answer is true. Only otherwise are documents resolved, which
        // clears uris and gives false if any path lacks a writable one.
        return !StorageUtils.isLollipopOrLater() || !StorageUtils.anyOnExternalStorage(context, paths) || StorageUtils.resolveWritableDocuments(context, uris, paths);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onResult(result);
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }
}
