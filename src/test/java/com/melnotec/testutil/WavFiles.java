package com.melnotec.testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes test audio: 16-bit PCM mono WAV at 44.1 kHz holding a sine tone, with a RIFF LIST/INFO
 * chunk (INAM title, IART artist, IPRD album, and optionally ITRK track, ICRD year, IGNR genre).
 */
public final class WavFiles {
    public static final int RATE = 44100;

    private WavFiles() {}

    public static File write(File file, String title, String artist, String album, int seconds, int freq)
            throws IOException {
        return write(file, title, artist, album, seconds, freq, 0, 0, null);
    }

    /** track, year &lt;= 0 and genre null are left out of the INFO chunk. */
    public static File write(File file, String title, String artist, String album, int seconds, int freq,
            int track, int year, String genre) throws IOException {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        infoField(info, "INAM", title);
        infoField(info, "IART", artist);
        infoField(info, "IPRD", album);
        if (track > 0) infoField(info, "ITRK", String.valueOf(track));
        if (year > 0) infoField(info, "ICRD", String.valueOf(year));
        infoField(info, "IGNR", genre);
        int samples = RATE * seconds;
        int dataSize = samples * 2;
        int riffSize = 4 + (8 + 16) + (8 + info.size()) + (8 + dataSize);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new java.io.BufferedOutputStream(new FileOutputStream(file))) {
            out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
            le32(out, riffSize);
            out.write("WAVE".getBytes(StandardCharsets.US_ASCII));
            out.write("fmt ".getBytes(StandardCharsets.US_ASCII));
            le32(out, 16);
            le16(out, 1);            // PCM
            le16(out, 1);            // mono
            le32(out, RATE);
            le32(out, RATE * 2);     // byte rate
            le16(out, 2);            // block align
            le16(out, 16);           // bits
            out.write("LIST".getBytes(StandardCharsets.US_ASCII));
            le32(out, info.size());
            info.writeTo(out);
            out.write("data".getBytes(StandardCharsets.US_ASCII));
            le32(out, dataSize);
            for (int i = 0; i < samples; i++) {
                le16(out, (int) Math.round(Math.sin(2 * Math.PI * freq * i / RATE) * 12000));
            }
        }
        return file;
    }

    private static void infoField(ByteArrayOutputStream out, String id, String value) throws IOException {
        if (value == null) return;
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        int size = text.length + 1; // NUL-terminated
        out.write(id.getBytes(StandardCharsets.US_ASCII));
        le32(out, size);
        out.write(text);
        out.write(0);
        if ((size & 1) != 0) out.write(0); // chunks are word-aligned
    }

    private static void le16(OutputStream out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void le32(OutputStream out, int v) throws IOException {
        le16(out, v & 0xffff);
        le16(out, (v >>> 16) & 0xffff);
    }
}
