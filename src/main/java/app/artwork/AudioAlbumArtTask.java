package app.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

import app.callback.BitmapCallback;
import app.util.MediaRepository;
import com.melnotec.utils.MediaUtils;

/**
 * Decodes the media store album art of one audio id at the given size and hands it to the
 * callback as a fresh load (null when the song has no album art).
 */
public class AudioAlbumArtTask extends AsyncTask<Void, Void, Bitmap> {
    protected final WeakReference<Context> context;
    protected final long audioId;
    protected final int size;
    protected BitmapCallback listener;

    public AudioAlbumArtTask(Context context, long audioId, int size, BitmapCallback listener) {
        this.context = new WeakReference<>(context);
        this.audioId = audioId;
        this.size = size;
        this.listener = listener;
    }

    /**
     * Nothing is delivered after this, even when the decode has already finished.
     */
    public void clearListener() {
        listener = null;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        final Context context = this.context.get();
        if (context == null) return null;
        final Uri uri = Uri.parse("content://media/external/audio/media/" + audioId + "/albumart");
        try {
            return MediaUtils.decodeSampledUri(context, uri, size, size);
        } catch (FileNotFoundException e) {
            // no album art for this song
            return null;
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener != null) {
            listener.onBitmapLoaded(bitmap, false);
        }
        listener = null;
    }
}
