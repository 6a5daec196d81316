package app.recognition;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.artwork.ChromaprintLookupTask;
import app.util.MainActivity;
import app.util.MediaRepository;

/**
 * Lookup task implementation using the AsyncTaskBase interface.
 */
public class FindTagTask extends AsyncTaskBase {
    private ChromaprintLookupTask lookupTask;
    /**
     * Weak reference, so a pending lookup does not keep the activity alive.
     */
    private final WeakReference<MainActivity> context;

    /**
     * Constructor, work with weak references to prevent leaking this class.
     *
     * @param context  The activity the lookup runs for
     * @param listener Result events listener
     */
    FindTagTask(final MainActivity context, final TaskCallback listener) {
        this.context = new WeakReference<MainActivity>(context);
        // Stage is set before the listener; the base setStage does nothing.
        setStage(1);
        this.listener = listener;
    }

    protected void startTask(TaskParams... params) {
        MediaRepository.log(2, this, "FindTag");
        final MainActivity contextThrd = this.context.get();
        // If the activity is already gone, no lookup starts and the listener is never called.
        if (contextThrd != null) {
            lookupTask = new ChromaprintLookupTask(contextThrd, listener);
            lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }

    protected void cancelTask() {
        MediaRepository.log(2, this, "stopTask");
        if (lookupTask == null) {
            return;
        }
        // Only unfinished lookups are cancelled; true allows interrupting the running thread.
        if (lookupTask.getStatus() != AsyncTask.Status.FINISHED) {
            lookupTask.cancel(true);
        }
    }
}
