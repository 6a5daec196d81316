/*
 * Fades an AudioTrack's volume linearly between 0 and 1 over about two seconds and reports the
 * event it was started for once the fade reaches its limit. It owns no thread: setTrack followed
 * by setEvent arms a fade, and the owner must call update repeatedly while isRunning is true.
 */
package com.melnotec.service.Backend;

import android.media.AudioTrack;
import android.os.Build;

public class TrackVolumeManager {
    static final int STATUS_STARTED = 0;
    static final int STATUS_PAUSED = 1;
    static final int STATUS_ENDED = 2;
    static final int STATUS_STOPPED = 3;
    /**
     * Milliseconds for a full swing from 0 to 1; a partial fade takes proportionally less.
     */
    private final long mSpeed = 2000;
    private float trackVolume = 1.0f;
    private float initialTrackVolume = 0.0f;
    private long startMillis;
    private AudioTrack mTrack;
    private VolumeManagerListener mVolumeListener;
    private int volumeDirector = -1; // 0 fade in, 1 fade out
    /**
     * Starts at ENDED, so a first request for ENDED counts as a repeat of it.
     */
    private int mEvent = STATUS_ENDED;
    private boolean isRunning = false;

    private void applyVolume() {
        if (mTrack == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mTrack.setVolume(trackVolume);
            } else {
                mTrack.setStereoVolume(trackVolume, trackVolume);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    void setVolumeListener(VolumeManagerListener listener) {
        mVolumeListener = listener;
    }

    /**
     * Restarts the clock; call it after setTrack so update measures from the real start of the
     * fade.
     */
    void setEvent(int status) {
        isRunning = true;
        mEvent = status;
        startMillis = System.currentTimeMillis();
    }

    /**
     * Takes the current volume as the fade's origin, so an interrupted fade continues from where
     * it stopped.
     */
    void setTrack(AudioTrack track, int direction) {
        initialTrackVolume = trackVolume;
        mTrack = track;
        volumeDirector = direction;
    }

    public void update() {
        long currentMillis = System.currentTimeMillis();
        long difference = currentMillis - startMillis;
        // Example: fading out from 0.5, after 1000 ms incr is 0.5 and the volume reaches 0, so the
        // listener fires.
        float incr = difference * (1f / mSpeed);

        switch (volumeDirector) {
            case 0:
                trackVolume = initialTrackVolume + incr;
                if (trackVolume >= 1.0f) { // 1 (full volume)
                    trackVolume = 1.0f;
                    isRunning = false;
                    if(mVolumeListener != null) mVolumeListener.onFinish(mEvent);
                }
                applyVolume();
                break;
            case 1:
                trackVolume = initialTrackVolume - incr;
                if (trackVolume <= 0.0f) {
                    trackVolume = 0.0f;
                    isRunning = false;
                    if(mVolumeListener != null) mVolumeListener.onFinish(mEvent);
                }
                applyVolume();
                break;
            // With no direction set, update ends the fade at once and reports the event.
            default:
                isRunning = false;
                if(mVolumeListener != null) mVolumeListener.onFinish(mEvent);
                break;
        }
    }

    public void destroy() {
        mVolumeListener = null;
    }

    int getEvent() {
        return mEvent;
    }

    public boolean isRunning(){
        return isRunning;
    }

    public interface VolumeManagerListener {
        void onFinish(int status);
    }

}
