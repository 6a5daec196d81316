package com.melnotec.testutil;

import android.media.AudioFormat;
import android.media.AudioTrack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Hears every AudioTrack write: notes each chunk's tone, and paces the writes at the speed they would be
 * heard (Robolectric's AudioTrack takes PCM at once; a real one blocks while it plays).
 */
public class PacedAudio implements ShadowAudioTrack.OnAudioDataWrittenListener {
    /** The tone (Hz) of every chunk the app wrote to an AudioTrack, in order. */
    public final List<Integer> tones = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
        int rate = format.getSampleRate(), ch = format.getChannelCount(), crossings = 0, frames = data.length / (2 * ch);
        short prev = 0;
        for (int i = 0; i < frames; i++) {
            short s = (short) ((data[2 * ch * i] & 0xff) | data[2 * ch * i + 1] << 8);
            if (i > 0 && (prev < 0) != (s < 0)) crossings++;
            prev = s;
        }
        if (frames > 0) tones.add((int) Math.round(crossings * rate / (2.0 * frames) / 10) * 10);
        try { Thread.sleep(frames * 1000L / rate); } catch (InterruptedException ignored) { }
    }
}
