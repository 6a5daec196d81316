package app.lastfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import app.artwork.ArtworkDownloadTask;
import app.recognition.MusicInfoFetcher;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RobolectricTestRunner;
import web.WebStandIn;

/** The Last.fm artist lookup (lastfm-java and the picture pages) on the web stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class ArtistRepositoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebStandIn web;

    @Before
    public void serve() throws Exception {
        artist("Anna Artist", "11111111-2222-3333-4444-555555555555", "anna.png");
        artist("Carl Composer", "", null);
        web = WebStandIn.start(tmp.getRoot());
    }

    @After
    public void stop() {
        web.stop();
    }

    private void artist(String name, String mbid, String image) throws Exception {
        File dir = new File(new File(tmp.getRoot(), "lastfm"), name);
        new File(dir, "images").mkdirs();
        Files.write(new File(dir, "bio.html").toPath(), (name + " sings.\n\nMore about " + name + ".").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "mbid").toPath(), mbid.getBytes(StandardCharsets.UTF_8));
        if (image != null) {
            try (FileOutputStream out = new FileOutputStream(new File(new File(dir, "images"), image))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void artistsAreFoundByNameOrMbidWithTheirPicture() {
        ArtistInfo anna = new ArtistRepository("anna_artist", null).getArtist();
        assertEquals("Anna Artist", anna.name);
        assertEquals(web.baseUrl() + "/lastfm-web/img/Anna%20Artist/anna.png", anna.imageUrl);
        assertEquals("Anna Artist", new ArtistRepository("x", "11111111-2222-3333-4444-555555555555").getArtist().name);
        // Without pictures the artist is still found; the picture pages have nothing to give.
        ArtistInfo carl = new ArtistRepository("Carl Composer (Live)", null).getArtist();
        assertEquals("Carl Composer", carl.name);
        assertNull(carl.imageUrl);
        assertNull(new ArtistRepository("Nobody", "00000000-0000-0000-0000-000000000000").getArtist());
    }

    @Test
    public void artworkTaskDownloadsThePictureOrReportsAMalformedAnswer() throws Exception {
        final Object[] got = new Object[1];
        MusicInfoFetcher.CoverListener listener = new MusicInfoFetcher.CoverListener() {
            @Override
            public void onCoverLoaded(Bitmap cover) {
                got[0] = cover;
            }

            @Override
            public void onCoverError() {
                got[0] = "error";
            }
        };
        new ArtworkDownloadTask(listener).execute("Anna Artist").get();
        ShadowLooper.idleMainLooper();
        assertEquals(8, ((Bitmap) got[0]).getWidth());
        // The API root pointed at a lyrics service: lastfm-java reads an answer that is not Last.fm's.
        de.umass.lastfm.Caller.getInstance().setApiRootUrl(web.baseUrl() + "/lyricsovh/v1/a/b");
        new ArtworkDownloadTask(listener).execute("Anna Artist").get();
        ShadowLooper.idleMainLooper();
        assertEquals("error", got[0]);
    }
}
