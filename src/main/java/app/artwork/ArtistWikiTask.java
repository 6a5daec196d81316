package app.artwork;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melnotec.R;

import java.lang.ref.WeakReference;

import app.recognition.LyricSearcher;
import app.util.MediaRepository;

/**
 * Fetches the Last.fm biography of the artist given as params[0]. The callback receives the
 * biography text (HTML), or a string resource id: R.string.nonetwork when offline,
 * R.string.noartist when Last.fm has no biography for the name. Failures go to onError.
 */
public class ArtistWikiTask extends AsyncTask<String, Void, Object> {
    private final WeakReference<Context> context;
    private final WeakReference<LyricSearcher.SearchCallback> callback;
    private String error = null;

    public ArtistWikiTask(Context context, LyricSearcher.SearchCallback callback) {
        this.context = new WeakReference<>(context);
        this.callback = new WeakReference<>(callback);
    }

    @Override
    protected void onPreExecute() {
        final LyricSearcher.SearchCallback c = callback.get();
        if (c != null) c.onStart();
    }

    @Override
    protected Object doInBackground(String... params) {
        final Context context = this.context.get();
        if (context == null) return null;
        if (!MediaRepository.getInstance().dataCache.isNetworkAvailable(context)) {
            return R.string.nonetwork;
        }
        try {
            final de.umass.lastfm.Artist artist = de.umass.lastfm.Artist.getInfo(params[0], MediaRepository.primaryLabel);
            if (artist == null) return R.string.noartist;
            String text = artist.getWikiText();
            if (text == null || text.trim().length() == 0) text = artist.getWikiSummary();
            if (text == null || text.trim().length() == 0) return R.string.noartist;
            return text;
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
            error = e.getMessage() == null ? e.toString() : e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (isCancelled()) return;
        final LyricSearcher.SearchCallback c = callback.get();
        if (c == null) return;
        if (result != null) {
            c.onResult(result);
        } else if (error != null) {
            c.onError(error);
        }
    }
}
