package h6;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Registered by PlaybackService for ACTION_MEDIA_SCANNER_FINISHED. When a scan ends, observers of
 * the audio MediaStore are told it changed, so the library lists reload with the new files.
 */
public class MediaScannerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction()))
            return;

        context.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
    }
}
