/*
 * Holds lyric sentences that are already sorted by start time and hands out their text. getTexts
 * asks for the range -1 to -1, which getSentencesBetween treats as having no lower or upper bound.
 * toTextArray then copies each picked sentence's content, in order.
 */
package com.melnotec.utils.parsers.lrcparser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LyricLines {
    private final List<Sentence> sentences;

    LyricLines(Hashtable<String, String> metadata, List<Sentence> sentences) {
        this.sentences = sentences;
    }

    private String[] getTextsBetween(long fromTime, long toTime) {
        return LyricLines.toTextArray(this.getSentencesBetween(fromTime, toTime));
    }

    private List<Sentence> getSentencesBetween(long afterFromTime, long beforeToTime) {
        List<Sentence> r = new ArrayList<>(sentences.size() / 3);
        boolean started = false;

        // A negative end means there is no upper bound. With a real end that lies before the
        // start, the result is empty.
        if (beforeToTime >= 0 && afterFromTime > beforeToTime) {
            return r;
        }

        // This depends on sorted order. Collecting starts at the first sentence at or after the
        // start and stops at the first one past the end. For example, times 0, 5000 and 9000 with
        // the range 4000 to 8000 give only the sentence at 5000.
        for (Sentence w : this.sentences) {
            if (!started) {
                if (w.getFromTime() >= afterFromTime) {
                    started = true;
                    r.add(w);
                }
            } else {
                if (beforeToTime >= 0 && w.getFromTime() > beforeToTime) {
                    break;
                }
                r.add(w);
            }
        }

        return r;
    }

    private static String[] toTextArray(List<Sentence> sentences) {
        String[] r = new String[sentences.size()];

        for (int i = 0; i < r.length; i++) {
            r[i] = sentences.get(i).getContent();
        }

        return r;
    }

    public String[] getTexts() {
        return getTextsBetween(-1, -1);
    }
}
