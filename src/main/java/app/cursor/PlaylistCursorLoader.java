/*
 * Queries the content resolver on a background thread and, if a cursor comes back, wraps it in
 * FolderCursor with the shared observer attached. A null query result is returned as null rather
 * than as an empty wrapper.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.os.OperationCanceledException;

import app.db.FolderCursor;
import androidx.core.os.CancellationSignal;

public class PlaylistCursorLoader extends WrappedCursorLoader<FolderCursor> {

  public PlaylistCursorLoader(Context context, Uri uri, String[] projection,
      String selection, String[] selectionArgs, String sortOrder) {
    super(context, uri, projection, selection, selectionArgs, sortOrder);
  }

  public FolderCursor loadInBackground() {
    synchronized (this) {
      if (isLoadInBackgroundCanceled()) {
        throw new OperationCanceledException();
      }
      cancellationSignal = new CancellationSignal();
    }
    try {
      Cursor cur = androidx.core.content.ContentResolverCompat.query(getContext()
          .getContentResolver(), uri, projection, selection, selectionArgs, sortOrder,
          cancellationSignal);
      // Checking the raw cursor first means the wrapper is only built around a real cursor.
      if (cur != null) {
        FolderCursor cursor = new FolderCursor(cur);
        // Ensure the cursor window is filled
        try {
          cursor.getCount();
          cursor.registerContentObserver(observer);
        } catch (RuntimeException ex) {
          cursor.close();
          throw ex;
        }
        return cursor;
      }
    } finally {
      synchronized (this) {
        cancellationSignal = null;
      }
    }
    // Reached only when the query gave null; the finally block has already cleared the signal.
    return null;
  }
}
