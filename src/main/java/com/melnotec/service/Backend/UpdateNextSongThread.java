package com.melnotec.service.Backend;

import com.melnotec.service.PlaybackService;

public class UpdateNextSongThread implements Runnable {

    private PlaybackService playbackService;

    public UpdateNextSongThread(PlaybackService playbackService) {
        this.playbackService = playbackService;
    }

    @Override
    public void run() {
        // The next song is worked out when run executes, not when this task is created.
        playbackService.UpdateNextSong();
    }
}
