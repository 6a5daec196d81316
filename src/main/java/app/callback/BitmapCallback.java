/*
 * Receives a loaded bitmap, flagged when restored from cache, and later replacements.
 */
package app.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {

	void onBitmapLoaded(Bitmap bitmap, boolean restored_from_cache);

	void onBitmapChanged(Bitmap bitmap);
}
