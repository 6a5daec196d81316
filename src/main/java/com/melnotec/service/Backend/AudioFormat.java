package com.melnotec.service.Backend;

/**
 * The PCM format the native engine reports for an open handle: sample rate, channels and bits
 * per sample, given as the AudioTrack values that Playback builds its track from.
 */
public class AudioFormat {

    private final int sampleRate;
    private final int channels;
    private final int bits;

    public AudioFormat(int sampleRate, int channels, int bits) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * 1 or 2 channels give the mono or stereo output mask; any other count is invalid.
     */
    public int getChannelConfig() {
        switch (channels) {
            case 1:
                return android.media.AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return android.media.AudioFormat.CHANNEL_OUT_STEREO;
            default:
                return android.media.AudioFormat.CHANNEL_INVALID;
        }
    }

    /**
     * 16 or 8 bits give the PCM encoding; any other width is ENCODING_INVALID (0).
     */
    public int getEncoding() {
        switch (bits) {
            case 16:
                return android.media.AudioFormat.ENCODING_PCM_16BIT;
            case 8:
                return android.media.AudioFormat.ENCODING_PCM_8BIT;
            default:
                return android.media.AudioFormat.ENCODING_INVALID;
        }
    }
}
