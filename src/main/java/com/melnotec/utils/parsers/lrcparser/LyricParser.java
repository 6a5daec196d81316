/*
 * Reads timed-lyric text line by line and builds a list of Sentence objects plus a metadata table.
 * Each trimmed line is peeled tag by tag: a bracketed tag whose key is all digits becomes a start
 * time in milliseconds, and any other key:value tag is stored as metadata. After the last line,
 * readAll sorts the sentences by start time, numbers them, and sets each end time to one
 * millisecond before the next start. parse is the only way to create a parser, and it reads
 * everything and closes the reader before returning.
 */
package com.melnotec.utils.parsers.lrcparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class LyricParser {
    private final BufferedReader reader;
    private final List<Sentence> sentences;
    private final Hashtable<String, String> metadata;
    private final Pattern timeTagPattern;

    private LyricParser(BufferedReader reader) {
        this.reader = reader;
        this.sentences = new ArrayList<>(25);
        this.metadata = new Hashtable<>(0);
        // Matches a whole string made only of ASCII digits, such as the minutes "01". isNumeric
        // uses it both on tag keys and on converted millisecond strings.
        this.timeTagPattern = Pattern.compile("[0-9]+");
    }

    private int findTagEnd(final String line) throws LyricParseException {
        // A tag needs at least three characters and must start with '['. The first ']' must be at
        // index 2 or later, so "[]x" is rejected.
        if (line.length() < 3 || !"[".equals(line.substring(0, 1))) {
            throw new LyricParseException(line);
        }
        int tagEnd = line.indexOf("]");
        if (tagEnd < 2) {
            throw new LyricParseException(line);
        }

        return tagEnd;
    }

    private static LyricParser parseAndClose(LyricParser parser) throws IOException {
        parser.readAll();
        parser.close();
        return parser;
    }

    public static LyricParser parse(BufferedReader reader) throws IOException {
        return parseAndClose(new LyricParser(reader));
    }

    private String[] splitTag(String line) throws LyricParseException {
        int tagEnd = findTagEnd(line);
        final String[] keyValuePair;
        // The split happens at the first colon only. So "[01:02.50]" gives the key "01" and the
        // value "02.50", and a metadata value may itself contain colons.
        keyValuePair = line.substring(1, tagEnd).split("\\:", 2);
        if (keyValuePair.length < 2) {
            throw new LyricParseException(line);
        }

        // A numeric key is a time tag, anything else is a metadata key/value pair
        String[] r = null;
        // For a time tag, the first slot holds the milliseconds as a decimal string and the second
        // holds the rest of the line after ']', which parseLine feeds back in to look for further
        // tags. For a metadata tag, the key and value from inside the brackets are returned as
        // they are.
        if (isNumeric(keyValuePair[0])) {
            r = new String[2];
            r[0] = toMillis(keyValuePair) + "";
            r[1] = line.substring(tagEnd + 1);
        } else if (!isNumeric(keyValuePair[0])) {
            r = keyValuePair;
        }
        return r;
    }

    private boolean isNumeric(String timeString) {
        return this.timeTagPattern.matcher(timeString).matches();
    }

    /**
     * Sorting must come before linking, because each end time is taken from the next sentence in
     * start order. The last sentence keeps its end of -1. With starts 1000 and 4000, the first
     * sentence ends at 3999.
     */
    private void sortAndLink() {
        Collections.sort(sentences, new Sentence.SentenceComparator());
        final int size = sentences.size();

        for (int i = 0; i < size; i++) {
            sentences.get(i).setIndex(i);

            if (i < size - 1) {
                final long newEnd = sentences.get(i + 1).getFromTime() - 1;
                sentences.get(i).setToTime(newEnd);
            }
        }
    }

    /**
     * Repeated time tags at the start of a line, as in "[00:01.00][00:05.00]Hello", each become a
     * sentence, and all of them share the text left after the last tag, here "Hello". Parsing
     * stops at the first part that is not a valid tag, so a line with no tag adds nothing. A
     * metadata tag is stored and ends the loop.
     */
    private void parseLine(final String line) {

        String[] s;
        List<Sentence> newLyricEntries = new ArrayList<>(2);
        String oneTag = line;

        while (true) {
            try {
                s = splitTag(oneTag);
                String timestamp = s[0];
                String content = s[1];
                oneTag = content;

                if (!isNumeric(timestamp)) {
                    metadata.put(timestamp, content);
                    break;
                } else {
                    newLyricEntries.add(new Sentence(Long.parseLong(timestamp)));
                }

            } catch (LyricParseException e) {

                break;
            }
        }

        for (Sentence sentence : newLyricEntries) {
            sentence.setContent(oneTag);
        }

        sentences.addAll(newLyricEntries);
    }

    /**
     * Minutes times 60 plus the fractional seconds, scaled to milliseconds and rounded. For
     * example, "01" and "02.50" give (60 + 2.5) * 1000 = 62500. A seconds part that is not a
     * number raises LyricParseException, so the tag is treated as plain text.
     */
    private static long toMillis(final String[] keyValuePair) throws LyricParseException {
        double secondValue;

        try {
            secondValue = Double.parseDouble(keyValuePair[1]);
        } catch (NumberFormatException exception) {
            throw new LyricParseException(keyValuePair[1]);
        }

        return Math.round((Integer.parseInt(keyValuePair[0]) * 60 + secondValue) * 1000);
    }

    public void close() throws IOException {
        reader.close();
    }

    List<Sentence> getSentences() {
        return sentences;
    }

    public Hashtable<String, String> getMetadata() {
        return metadata;
    }

    /**
     * Lines are trimmed before parsing, so spaces before a tag are ignored. An IOException from
     * the reader stops reading before any sorting happens.
     */
    public void readAll() throws IOException {
        String line;

        while ((line = reader.readLine()) != null) {
            parseLine(line.trim());
        }

        sortAndLink();
    }

    /**
     * A private checked exception that only steers control flow inside the parser. Each thrower
     * passes the offending text, and parseLine catches it to stop work on that line rather than
     * failing the whole read.
     */
    private static class LyricParseException extends Exception {
        private static final long serialVersionUID = -4668849369948178657L;
        LyricParseException(String line) {
            super(line);
        }
    }
}
