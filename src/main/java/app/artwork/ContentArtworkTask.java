package app.artwork;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.lang.ref.WeakReference;

import app.callback.BitmapCallback;
import app.util.MediaRepository;
import com.melnotec.utils.MediaUtils;

/**
 * Reads the picture embedded in the audio content of one media store id, decoded at the given
 * size. Only a found picture is delivered; it is flagged as restored, not freshly loaded.
 */
public class ContentArtworkTask extends AsyncTask<Void, Void, Bitmap> {
    private final WeakReference<Context> context;
    private final long audioId;
    private final int size;
    private BitmapCallback listener;

    public ContentArtworkTask(Context context, long audioId, int size, BitmapCallback listener) {
        this.context = new WeakReference<>(context);
        this.audioId = audioId;
        this.size = size;
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        final Context context = this.context.get();
        if (context == null) return null;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId));
            final byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null || picture.length == 0) return null;
            return MediaUtils.decodeSampledBitmap(picture, size, size);
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener != null && bitmap != null) {
            listener.onBitmapLoaded(bitmap, true);
        }
        listener = null;
    }
}
