/*
 * Watches one audio stream's volume and calls a listener when it changes. register swaps in a new
 * VolumeObserver that listens to all of Settings.System. On each change notification the observer
 * rereads the stream volume from AudioManager and reports only real changes. unregister detaches
 * the observer, and register calls it first, so at most one observer is live per monitor.
 */
package app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

class VolumeMonitor {
    interface VolumeListener {
        void onVolumeChanged(int streamType, int newVolume);
    }

    private static class VolumeObserver extends ContentObserver {
        private final AudioManager audioManager;
        private final int streamType;
        private VolumeListener listener;
        private int lastVolume;

        VolumeObserver(Handler handler, AudioManager audioManager, int streamType, VolumeListener listener) {
            super(handler);
            this.audioManager = audioManager;
            this.streamType = streamType;
            this.listener = listener;
            // Seeded at construction, so the first notification reports only a volume that differs
            // from the one at register time.
            this.lastVolume = audioManager.getStreamVolume(streamType);
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(streamType);
            // Any system setting change triggers onChange, so comparing with the last seen value
            // filters out unrelated changes.
            if (currentVolume != lastVolume) {
                lastVolume = currentVolume;
                if (listener != null) {
                    listener.onVolumeChanged(streamType, currentVolume);
                }
            }
        }
    }

    private VolumeObserver observer;
    private final Context context;

    VolumeMonitor(Context context) {
        this.context = context;
    }

    public void register(int streamType, VolumeListener listener) {
        unregister();

        // Callbacks run on the main thread, whatever thread calls register.
        Handler handler = new Handler(Looper.getMainLooper());
        AudioManager audioManager =
                (AudioManager) context.getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE);

        observer = new VolumeObserver(handler, audioManager, streamType, listener);

        context.getApplicationContext()
                .getContentResolver()
                .registerContentObserver(
                        Settings.System.CONTENT_URI,
                        true,
                        observer
                );
    }

    public void unregister() {
        if (observer == null) return;

        // Cleared first, so a notification already queued on the handler finds no listener after
        // unregistering.
        observer.listener = null;

        context.getApplicationContext()
                .getContentResolver()
                .unregisterContentObserver(observer);

        observer = null;
    }
}
