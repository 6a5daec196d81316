/*
 * Starts a LyricsTask on the shared thread pool for an artist and title. It keeps at most one task
 * running by cancelling the previous one first, and results reach the RetrieveCallback set
 * beforehand.
 */
package app.recognition;

import android.content.Context;
import android.os.AsyncTask;

import app.artwork.LyricsTask;

import app.util.MediaRepository;

public class LyricRetriever {
    private final Context context;
    private RetrieveCallback callback;
    private LyricsTask task;

    public LyricRetriever(Context context) {
        this.context = context;
    }

    private void execute(String artist, String title) {
        cancel();
        // The callback is captured when the task is built, so calling setCallback after this point
        // does not reach the running task.
        task = new LyricsTask(context, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, artist, title);
    }

    public void retrieveLyric(String artist, String title) {
        MediaRepository.log(2,this, "retrieveLyric");
        try {
            execute(artist, title);
        } catch (Exception e) {
            MediaRepository.log(4, this, e.getMessage());
            e.printStackTrace();
        }
    }

    public void setCallback(RetrieveCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public interface RetrieveCallback {
        public void onLyricsNotFound();
        public void onLyricsResult(Object object);
    }
}
