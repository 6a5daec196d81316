package com.melnotec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The folder index behind the folders tab: the music root and the folders shown below a folder. */
@RunWith(RobolectricTestRunner.class)
public class FolderIndexTest {

    private static List<String> paths(File[] files) {
        List<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        paths.sort(null);
        return paths;
    }

    @Test
    public void theRootIsTheSongsOneFolderOrTheSharedPrefixOfSeveral() {
        FolderIndex index = new FolderIndex();
        assertNull(index.getCommonPath()); // no songs yet
        index.addPath("/sd/music/a.wav");
        index.addPath("/sd/music/b.wav");
        assertEquals("/sd/music", index.getCommonPath()); // one folder, as stored
        index.addPath("/sd/music/live/c.wav");
        assertEquals("/sd/music/", index.getCommonPath());
        index.addPath("/sd/podcasts/d.wav");
        assertEquals("/sd/", index.getCommonPath());
    }

    @Test
    public void aFolderListsEachChildAsTheDeepestFolderItsSongsShare() {
        FolderIndex index = new FolderIndex();
        index.addPath("/m/rock/live/1.wav");
        index.addPath("/m/rock/live/2.wav");
        index.addPath("/m/jazz/a/3.wav");
        index.addPath("/m/jazz/b/4.wav");
        index.addPath("/m/5.wav");
        assertEquals(List.of("/m/jazz", "/m/rock/live"), paths(index.listChildren("/m")));
        assertEquals(paths(index.listChildren("/m")), paths(index.listChildren("/m/"))); // with or without the slash
        assertEquals(List.of("/m/jazz/a", "/m/jazz/b"), paths(index.listChildren("/m/jazz")));
        assertEquals(List.of(), paths(index.listChildren("/elsewhere")));
    }
}
