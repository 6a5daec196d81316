package com.melnotec.utils.parsers.lrcparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.melnotec.R;
import java.io.BufferedReader;
import java.io.StringReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LyricLoaderTest {

    @Test
    public void timedLinesAreSortedAndMalformedOnesDropped() throws Exception {
        String lrc = "[ar:Someone]\n"
                + "[00:05.00]second\n"
                + "no tag at all\n"
                + "[00:01.50][00:09.00]first and last\n"
                + "[xx]broken\n";
        LyricLines lines = LyricLoader.load(new BufferedReader(new StringReader(lrc)));
        assertArrayEquals(new String[] {"first and last", "second", "first and last"}, lines.getTexts());
    }

    @Test
    public void resourcesComeFromTheLinkedApk() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Yes", context.getString(R.string.yes));
    }
}
