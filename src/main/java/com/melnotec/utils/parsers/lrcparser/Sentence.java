/*
 * One timed lyric line: its text, its start and end in milliseconds, and its position after
 * sorting. LyricParser creates it with only a start time and later fills in the text, index and
 * end. Until then the index and end are -1 and the text is empty.
 */
package com.melnotec.utils.parsers.lrcparser;

import java.io.Serializable;
import java.util.Comparator;

public class Sentence implements Serializable {
    private static final long serialVersionUID = -7463622619946509670L;
    private int index = -1;
    private String content;
    private long fromTime;
    private long toTime;

    Sentence(long fromTime) {
        this("", fromTime, -1);
    }

    private Sentence(String content, long fromTime, long toTime) {
        this.content = content;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    public String getContent() {
        return content;
    }

    long getFromTime() {
        return fromTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    void setToTime(long toTime) {
        this.toTime = toTime;
    }

    @Override
    public String toString() {
        // Produces, for example, {index:0|1000(Hello)3999}: the index, the start, the text in
        // parentheses, then the end.
        String text = "{index:" + index + "|" + fromTime + "(" + content + ")" + toTime + "}";

        return text;
    }

    /**
     * Orders sentences by start time, earliest first. LyricParser uses it before numbering and
     * linking the sentences.
     */
    public static class SentenceComparator implements Comparator<Sentence> {
        @Override
        public int compare(Sentence w1, Sentence w2) {
            return (int) (w1.getFromTime() - w2.getFromTime());
        }
    }
}
