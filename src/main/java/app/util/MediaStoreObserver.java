/*
 * Content observer that, on the first change it is told of, starts one ContextCleanupTask on the
 * shared AsyncTask thread pool.
 */
package app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;

import app.artwork.ContextCleanupTask;

class MediaStoreObserver extends ContentObserver {
	private final Context context;
	// Set once, so only a single task is ever started.
	private ContextCleanupTask loadTask = null;

	MediaStoreObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (loadTask == null) {
			loadTask = new ContextCleanupTask(context);
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public boolean deliverSelfNotifications() {
		// Declines notifications for changes flagged as caused by this observer itself.
		return false;
	}
}
