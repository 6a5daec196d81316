package app.recognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.artwork.ArtworkDownloadTask;
import app.artwork.CoverArtTask;

import java.util.Map;

import app.util.MediaRepository;

/**
 * MusicInfoFetcher runs the tasks that get the information available about a music file.
 */
public class MusicInfoFetcher
{
    private final Context context;
    /**
     * Tasks and listeners stay null until a fetch or setter assigns them.
     */
    private CoverArtTask recognitionTask = null;
    private ArtworkDownloadTask artistTask = null;
    private InfoListener infoListener = null;
    private CoverListener coverListener = null;

    /**
     * Interface that will be in charge of notifying about cover results.
     */
    public interface CoverListener
    {
        /**
         * Cover information has been retrieved successfully.
         *
         * @param cover The artwork picture to be set.
         */
        public void onCoverLoaded(Bitmap cover);

        /**
         * Cover information failed to be retrieved.
         */
        void onCoverError();
    }

    /**
     * Interface used in charge of reporting results back to whoever is interested in the music
     * information lookup.
     */
    public interface InfoListener
    {
        /**
         * Media information has been retrieved successfully.
         *
         * @param musicInfo Map with the result of the lookup.
         */
        public void onInfoLoaded(Map<String, Object> musicInfo);

        /**
         * Update the progress.
         *
         * @param percent Current progress percentage.
         */
        void onProgress(float percent);

        /**
         * Called when the lookup task returns nothing.
         */
        public void onInfoEmpty();

        /**
         * Media information failed to be retrieved.
         */
        public void onInfoError();
    }

    /**
     * Constructor.
     *
     * @param context The context in which this activity is running.
     */
    public MusicInfoFetcher(final Context context) {
        this.context = context;
    }

    /**
     * Starts a task that retrieves the artist's cover.
     *
     * @param artist The artist to look up.
     */
    public void fetchArtist(final String artist) {
        MediaRepository.log(2, this, "retrieveArtist " + artist);
        // The listener is captured when the task is made; a listener set later does not reach a
        // running task.
        artistTask = new ArtworkDownloadTask(coverListener);
        // Each call replaces the previous reference, so cancelTasks only reaches the latest artist
        // task.
        artistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, artist);
    }

    /**
     * Triggers an async task lookup with the given track data.
     */
    public void lookupTrack(final String datasource,
                            final String title,
                            final String album,
                            final String artist,
                            final String genre,
                            final String duration,
                            final String track,
                            final String year,
                            final String compilation,
                            final String id) {
        // infoListener is captured here too, so set listeners before starting a lookup.
        recognitionTask = new CoverArtTask(context, false, infoListener);
        // Arguments are passed by position; their order must match what CoverArtTask reads.
        recognitionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, datasource, title, album, artist,
                genre, duration, track, year, compilation, id);
    }

    /**
     * Sets a listener for the {@link CoverListener}.
     *
     * @param listener The listener to be notified when a new cover art is available.
     */
    public void setCoverListener(final CoverListener listener) {
        coverListener = listener;
    }

    /**
     * Sets a listener for the {@link InfoListener}.
     *
     * @param infoListener The listener to be notified when new media information is available.
     */
    public void setInfoListener(final InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * Cancel any ongoing lookup related task.
     */
    public void cancelTasks() {
        if (recognitionTask != null) {
            // Finished tasks stay referenced; only unfinished ones are cancelled and cleared.
            if (recognitionTask.getStatus() != AsyncTask.Status.FINISHED) {
                recognitionTask.cancel(true);
                recognitionTask = null;
            }
        }
        // The artist task is handled the same way, independently of the lookup task.
        if (artistTask != null) {
            if (artistTask.getStatus() != AsyncTask.Status.FINISHED) {
                artistTask.cancel(true);
                artistTask = null;
            }
        }
    }
}
