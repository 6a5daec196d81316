package app.cursor;

import android.content.Context;
import android.database.CursorWrapper;
import android.net.Uri;

import androidx.core.os.CancellationSignal;

/**
 * Shared base for the cursor loaders. Subclasses run the query in loadInBackground() and publish their signal
 * through cancellationSignal while it runs.
 */
abstract class WrappedCursorLoader<T extends CursorWrapper> extends androidx.loader.content.AsyncTaskLoader<T> {
  private T cachedCursor;
  /**
   * Guarded by this. Non-null only while a subclass query is running, so cancelLoadInBackground() has something to
   * cancel.
   */
  CancellationSignal cancellationSignal;
  final androidx.loader.content.Loader<T>.ForceLoadContentObserver observer = new ForceLoadContentObserver();
  Uri uri;
  String[] projection;
  String selection;
  String[] selectionArgs;
  String sortOrder;

  WrappedCursorLoader(Context context, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    super(context);
    this.uri = uri;
    this.projection = projection;
    this.selection = selection;
    this.selectionArgs = selectionArgs;
    this.sortOrder = sortOrder;
  }

  public void cancelLoadInBackground() {
    super.cancelLoadInBackground();
    // Reads under the same lock that loadInBackground() uses to set and clear the signal, so a cancel cannot race
    // with its reset to null.
    synchronized (this) {
      if (cancellationSignal != null) {
        cancellationSignal.cancel();
      }
    }
  }

  public void deliverResult(T data) {
    if (isReset()) {
      // The result is not wanted any more; release it.
      if (data != null) {
        data.close();
      }
      return;
    }
    // Swap before delivering, so the old cursor is closed only after the new one has replaced it.
    T oldCursor = cachedCursor;
    cachedCursor = data;

    if (isStarted()) {
      super.deliverResult(data);
    }

    // Close the previous cursor once it has been replaced.
    if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
      oldCursor.close();
    }
  }

  public void onCanceled(T cursor) {
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
  }

  protected void onReset() {
    super.onReset();

    onStopLoading();
    try {
      // Close errors are swallowed so the field below is still cleared.
      if (cachedCursor != null && !cachedCursor.isClosed()) {
        cachedCursor.close();
      }
    } catch (Exception ignored) {
    }
    cachedCursor = null;
  }

  protected void onStartLoading() {
    // Reloads when takeContentChanged() is true or nothing is cached yet; otherwise the cached cursor is kept.
    if (takeContentChanged() || cachedCursor == null) {
      forceLoad();
    }
  }

  protected void onStopLoading() {
    cancelLoad();
  }
}
