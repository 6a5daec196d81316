package app.artwork;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;

import app.callback.BitmapCallback;
import app.util.MediaRepository;
import com.melnotec.utils.MediaUtils;

/**
 * Reads the picture embedded in the audio content of one media store id, decoded at the given
 * size. Only a found picture is delivered; it is flagged as restored, not freshly loaded.
 */
public class ContentArtworkTask extends AudioAlbumArtTask {
    public ContentArtworkTask(Context context, long audioId, int size, BitmapCallback listener) {
        super(context, audioId, size, listener);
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
