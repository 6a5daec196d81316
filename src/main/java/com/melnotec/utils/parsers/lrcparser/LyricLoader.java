/*
 * Turns a reader of timed-lyric text into LyricLines. load runs LyricParser.parse, which reads to
 * the end and closes the reader, then wraps the parser's metadata and its sorted sentences.
 */
package com.melnotec.utils.parsers.lrcparser;

import java.io.BufferedReader;
import java.io.IOException;

public class LyricLoader {
    private final LyricLines lyrics;

    private LyricLoader(BufferedReader reader) throws IOException {
        this(LyricParser.parse(reader));
    }

    public static LyricLines load(BufferedReader reader) throws IOException {
        return new LyricLoader(reader).getLyrics();
    }

    public LyricLines getLyrics() {
        return lyrics;
    }

    private LyricLoader(LyricParser parser) {
        this.lyrics = new LyricLines(parser.getMetadata(), parser.getSentences());
    }
}
