package app.cursor;

import android.content.Context;
import android.database.CursorWrapper;
import android.net.Uri;

import app.os.LoadCancelSignal;

/**
 * Shared base for the cursor loaders. Subclasses run the query in F() and publish their signal
 * through cancellationSignal while it runs.
 */
abstract class WrappedCursorLoader<T extends CursorWrapper> extends androidx.loader.content.a_2<T> {
  private T cachedCursor;
  /**
   * Guarded by this. Non-null only while a subclass query is running, so A() has something to
   * cancel.
   */
  LoadCancelSignal cancellationSignal;
  final androidx.loader.content.b_2<T>.a_2 observer = new androidx.loader.content.b_2.a_2();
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

  public void A() {
    super.A();
    // Reads under the same lock that F() uses to set and clear the signal, so a cancel cannot race
    // with its reset to null.
    synchronized (this) {
      if (cancellationSignal != null) {
        cancellationSignal.cancel();
      }
    }
  }

  public void f(T data) {
    if (k()) {
      // The result is not wanted any more; release it.
      if (data != null) {
        data.close();
      }
      return;
    }
    // Swap before delivering, so the old cursor is closed only after the new one has replaced it.
    T oldCursor = cachedCursor;
    cachedCursor = data;

    if (l()) {
      super.f(data);
    }

    // Close the previous cursor once it has been replaced.
    if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
      oldCursor.close();
    }
  }

  public void G(T cursor) {
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
  }

  protected void q() {
    super.q();

    s();
    try {
      // Close errors are swallowed so the field below is still cleared.
      if (cachedCursor != null && !cachedCursor.isClosed()) {
        cachedCursor.close();
      }
    } catch (Exception ignored) {
    }
    cachedCursor = null;
  }

  protected void r() {
    // Reloads when y() is true or nothing is cached yet; otherwise the cached cursor is kept.
    if (y() || cachedCursor == null) {
      h();
    }
  }

  protected void s() {
    b();
  }
}
