package lyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import web.WebStandIn;

/** The lyrics sources and their order, on the web stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class LyricsScraperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebStandIn web;

    @Before
    public void serve() throws Exception {
        File data = tmp.getRoot();
        song(data, "qianqian", "Anna Artist - Alpha Song.lrc", "[00:01.00]alpha one\n[00:03.00]alpha two\n");
        song(data, "chartlyrics", "Anna Artist - Alpha Song.txt", "chart alpha");
        song(data, "chartlyrics", "Anna Artist - Bravo Song.txt", "chart bravo\nsecond line");
        song(data, "lyricsovh", "Anna Artist - Bravo Song.txt", "ovh bravo");
        song(data, "lyricsovh", "Carl Composer - Charlie Song.txt", "ovh charlie");
        song(data, "lyricsnmusic", "Dora Drummer - Delta Song.txt", "");
        song(data, "lyricsnmusic", "Dora Drummer - Delta Song (Live).txt", "delta live");
        song(data, "qianqian", "Eve Echo - Echo Song.lrc", "plain words without time tags");
        web = WebStandIn.start(data);
    }

    @After
    public void stop() {
        web.stop();
    }

    private static void song(File data, String service, String name, String text) throws Exception {
        File f = new File(new File(new File(data, "lyrics"), service), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void sourcesAreTriedInOrderUntilOneHasTheSong() {
        assertArrayEquals(new String[] {"alpha one", "alpha two"}, new LyricsScraper("Anna Artist", "Alpha Song").getLyrics());
        assertArrayEquals(new String[] {"chart bravo\nsecond line"}, new LyricsScraper("anna artist", "bravo song").getLyrics());
        assertArrayEquals(new String[] {"ovh charlie"}, new LyricsScraper("Carl Composer", "Charlie Song").getLyrics());
        // The first entry is not viewable, so the second one's page is read.
        assertArrayEquals(new String[] {"delta live"}, new LyricsScraper("Dora Drummer", "Delta Song").getLyrics());
        assertNull(new LyricsScraper("Nobody", "No Song").getLyrics());
    }

    @Test
    public void qianqianLyricsWithoutTimeTagsComeBackRaw() {
        assertArrayEquals(new String[] {"plain words without time tags"}, new QianqianLyricsSource("Eve Echo", "Echo Song").getLyrics());
    }

    @Test
    public void malformedAnswersGiveNoLyrics() {
        // Each source pointed at another service's address reads an answer it cannot parse.
        ChartLyricsSource.baseUrl = LyricsOvhSource.baseUrl;
        assertNull(new ChartLyricsSource("Anna Artist", "Bravo Song").getLyrics());
        LyricsOvhSource.baseUrl = web.baseUrl() + "/chartlyrics/apiv1.asmx/SearchLyricDirect?x=";
        assertNull(new LyricsOvhSource("Anna Artist", "Bravo Song").getLyrics());
        LyricsNMusicSource.baseUrl = web.baseUrl() + "/lyricsovh/v1/Anna Artist/Bravo Song?";
        assertNull(new LyricsNMusicSource("Anna Artist", "Bravo Song").getLyrics());
        QianqianLyricsSource.baseUrl = web.baseUrl() + "/chartlyrics";
        assertNull(new QianqianLyricsSource("Anna Artist", "Alpha Song").getLyrics());
    }

    @Test
    public void emptyAnswersGiveNoLyrics() throws Exception {
        song(tmp.getRoot(), "chartlyrics", "Fay Fox - Foxtrot.txt", "");
        song(tmp.getRoot(), "lyricsovh", "Fay Fox - Foxtrot.txt", "");
        assertArrayEquals(new String[] {""}, new ChartLyricsSource("Fay Fox", "Foxtrot").getLyrics());
        assertNull(new LyricsScraper("Fay Fox", "Foxtrot").getLyrics());
        assertNull(new LyricsNMusicSource("Dora Drummer", "Delta Song (Studio)").getLyrics());
    }
}
