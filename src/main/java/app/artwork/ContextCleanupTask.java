package app.artwork;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import app.util.MediaRepository;

/**
 * Run after the MediaStore changed: drops the favourites and recent entries whose media is gone.
 */
public class ContextCleanupTask extends AsyncTask<Void, Void, Void> {
    private final WeakReference<Context> context;

    public ContextCleanupTask(Context context) {
        this.context = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    protected Void doInBackground(Void... params) {
        final Context context = this.context.get();
        if (context == null) return null;
        try {
            MediaRepository.clearFavouriteMedia(context);
            MediaRepository.removeRecentMedia(context);
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
        }
        return null;
    }
}
