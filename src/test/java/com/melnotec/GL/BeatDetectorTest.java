package com.melnotec.GL;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** The beat rules the scenes read: a band beats above the floor and above its running average by 1 + sensitivity / 100. */
public class BeatDetectorTest {
    private static final int RATE = 44100000; // mHz; 1024-byte frames give 43 Hz bins

    /** Every bin at the quiet level, the kick bins (43-129 Hz) at the kick level. */
    private static byte[] frame(int quiet, int kick) {
        byte[] fft = new byte[1024];
        Arrays.fill(fft, (byte) quiet);
        for (int k = 1; k <= 3; k++) fft[2 * k] = (byte) kick;
        return fft;
    }

    private static GLRenderer.BeatDetector settled(int sensitivity, int kick) {
        GLRenderer.BeatDetector beat = new GLRenderer.BeatDetector();
        beat.setSensitivity(sensitivity);
        for (int i = 0; i < 200; i++) beat.detect(frame(1, kick), RATE);
        return beat;
    }

    @Test
    public void aKickBeatsOnlyAboveItsAverageBySensitivityAndAboveTheFloor() {
        GLRenderer.BeatDetector beat = settled(20, 40);
        assertFalse("a steady kick level is no beat", beat.isKick());
        beat.detect(frame(1, 46), RATE); // 1.32 times the energy
        assertTrue(beat.isKick());
        assertFalse("the other bands stayed", beat.isSnare() || beat.isHat());

        beat = settled(50, 40);
        beat.detect(frame(1, 46), RATE);
        assertFalse("a higher sensitivity value needs a bigger jump", beat.isKick());

        beat = settled(20, 0);
        beat.detect(frame(1, 1), RATE); // twice the average but under the floor
        assertFalse(beat.isKick());
    }

    @Test
    public void theWholeSpectrumGivesLightMediumAndHeavyBeats() {
        GLRenderer.BeatDetector beat = settled(0, 40);
        byte[] louder = frame(1, 40);
        for (int k = 4; k < 20; k++) louder[2 * k] = 16; // mean rises about 1.7 times
        beat.detect(louder, RATE);
        assertTrue(beat.isLightBeat() && beat.isMediumBeat());
        assertFalse(beat.isHeavyBeat());
        assertTrue("bins at 172-818 Hz are the snare's", beat.isSnare());

        beat.clear();
        assertFalse(beat.isLightBeat() || beat.isSnare() || beat.isKick());
        assertTrue(beat.powerDb == 0);
    }
}
