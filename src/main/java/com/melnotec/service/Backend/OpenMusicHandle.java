/*
 * Opens the service's next song on a background thread and publishes the resulting native handle
 * to playback.nextHandle while holding the lock object passed in. Readers that synchronize on the
 * same object therefore see a complete value. If there is no next song, or the native open fails,
 * 0 is published.
 */
package com.melnotec.service.Backend;

import com.melnotec.service.PlaybackService;

public class OpenMusicHandle implements Runnable{
    private final PlaybackService playbackService;
    private final Playback playback;
    private final Object mOpenHandleThreadLock;
    private long handle = 0;

    OpenMusicHandle(Playback p, PlaybackService c, Object object){
        playbackService = c;
        playback = p;
        mOpenHandleThreadLock = object;
    }

    @Override
    public void run() {
        if(playback != null)
        {
            try {
                String nextSong = playbackService.getNextSongPath();
                if (nextSong != null) {
                    handle = NativeWrapper.initSoundFile(nextSong, playbackService.getNextSongLength());
                }

                synchronized (mOpenHandleThreadLock) {
                    playback.nextHandle = handle;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
