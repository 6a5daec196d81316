/*
 * Playback service variant that pushes now-playing state to MelnoTecWidgetProviderPro.
 * updateWidgets builds an explicit broadcast with the action "updating". It then fills a Bundle
 * whose keys match the ones the widget's onReceive reads: newID, urlID, title, artist, status and
 * type. Local playback (type 0) sends the song's id, title and artist with an empty urlID. Any
 * other type sends the stream title, puts the stream URL in "artist", and puts the last radio
 * picture URL in urlID. The widget uses that URL to load cover art.
 */
package com.melnotec.pro.service;

import android.content.Intent;
import android.os.Bundle;

import com.melnotec.pro.widget.MelnoTecWidgetProviderPro;
import com.melnotec.service.PlaybackService;

public class PlaybackServicePro extends PlaybackService {

    @Override
    public void updateWidgets() {
        // Without the stub there is no playback state to read, so no broadcast is sent.
        if (myPlaybackServiceStub == null) {
            return;
        }

        Intent intent = new Intent(PlaybackServicePro.this, MelnoTecWidgetProviderPro.class);
        intent.setAction("updating");
        try {
            // mp_playbackType 0 marks local song playback. The widget reads the same "type" value
            // to choose between its song layout and its radio layout.
            if (mp_playbackType == 0) {
                String currentartId = myPlaybackServiceStub.getCurSongId();
                String currentartTitle = myPlaybackServiceStub.getCurrentSongTitle();
                String currentartArtist = myPlaybackServiceStub.getCurrentSongArtist();

                // No broadcast goes out while there is no current song id, so the widget keeps its
                // previous state.
                if (currentartId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("newID", currentartId);
                    // An empty urlID for songs means the widget's radio art path has no URL to
                    // compare against.
                    bundle.putString("urlID", "");
                    bundle.putString("title", currentartTitle);
                    bundle.putString("artist", currentartArtist);
                    bundle.putInt("status", mp_status);
                    bundle.putInt("type", mp_playbackType);
                    intent.putExtras(bundle);

                    PlaybackServicePro.this.getApplicationContext().sendBroadcast(intent);
                }
            } else {
                String currentartId = myPlaybackServiceStub.getCurSongId();
                String currentartTitle = myPlaybackServiceStub.getSteamTitle();
                // The stream URL goes under the "artist" key, so the widget shows it in its artist
                // line.
                String currentartArtist = myPlaybackServiceStub.getSteamUrl();
                String currentUrl = GetLastPlayedRadioPicUrl();

                if (currentartId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("newID", currentartId);
                    bundle.putString("urlID", currentUrl);
                    bundle.putString("title", currentartTitle);
                    bundle.putString("artist", currentartArtist);
                    bundle.putInt("status", mp_status);
                    bundle.putInt("type", mp_playbackType);
                    intent.putExtras(bundle);

                    PlaybackServicePro.this.getApplicationContext().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
