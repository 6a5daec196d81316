package app.artwork;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import app.lastfm.ArtistInfo;
import app.lastfm.ArtistRepository;
import app.recognition.CoverDownloader;
import app.recognition.MusicInfoFetcher;
import app.util.MediaRepository;

/**
 * Looks up the artist given as params[0] (Last.fm, through ArtistRepository) and downloads the
 * artist's image.
 */
public class ArtworkDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<MusicInfoFetcher.CoverListener> listener;

    public ArtworkDownloadTask(MusicInfoFetcher.CoverListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        final String artist = params[0];
        if (artist == null || artist.length() == 0) return null;
        try {
            final ArtistInfo info = new ArtistRepository(artist, null).getArtist();
            if (info == null || info.imageUrl == null || isCancelled()) return null;
            return new CoverDownloader().downloadCover(info.imageUrl, null);
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        final MusicInfoFetcher.CoverListener l = listener.get();
        if (l == null) return;
        if (bitmap != null) {
            l.onCoverLoaded(bitmap);
        } else {
            l.onCoverError();
        }
    }
}
