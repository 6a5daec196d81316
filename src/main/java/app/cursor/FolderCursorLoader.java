/*
 * Loads a query on a background thread and returns it as FolderCursor2, attaching the
 * WrappedCursorLoader observer so changes to the queried data cause another load.
 */
package app.cursor;

import android.content.Context;
import android.net.Uri;

import androidx.core.os.OperationCanceledException;

import app.db.FolderCursor2;
import androidx.core.os.CancellationSignal;

public class FolderCursorLoader extends WrappedCursorLoader<FolderCursor2> {

  public FolderCursorLoader(Context context, Uri uri, String[] projection,
      String selection, String[] selectionArgs, String sortOrder) {
    super(context, uri, projection, selection, selectionArgs, sortOrder);
  }

  public FolderCursor2 loadInBackground() {
    synchronized (this) {
      if (isLoadInBackgroundCanceled()) {
        // Thrown before any signal or query exists, so a load canceled early does no work.
        throw new OperationCanceledException();
      }
      cancellationSignal = new CancellationSignal();
    }
    try {
      FolderCursor2 cursor = new FolderCursor2(
          androidx.core.content.ContentResolverCompat.query(getContext().getContentResolver(), uri, projection, selection,
              selectionArgs, sortOrder, cancellationSignal));
      // Ensure the cursor window is filled
      try {
        // When the query returns null the wrapper holds no cursor; it is still returned, with no
        // count and no observer.
        if (cursor.getWrappedCursor() != null) {
          cursor.getCount();
          cursor.registerContentObserver(observer);
        }
      } catch (RuntimeException ex) {
        cursor.close();
        throw ex;
      }
      return cursor;
    } finally {
      synchronized (this) {
        cancellationSignal = null;
      }
    }
  }
}
