package app.radio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.melnotec.jobs.RadioJobsTest;
import html.JsoupHelper;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import model.AlbumItem;
import model.GenreNode;
import model.ListItem;
import model.LoadMoreItem;
import model.RadioEntry;
import model.TagCloudItem;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import web.WebStandIn;

/** The directory's page parsers on the radio directory stand-in's pages. */
@RunWith(RobolectricTestRunner.class)
public class RadioPagesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private WebStandIn web;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        web = WebStandIn.start(RadioJobsTest.radioData(tmp.newFolder("web")));
    }

    @After
    public void stop() {
        web.stop();
    }

    /** A page as the app's fetchers ask for it: a GET, or a POST of the form body. */
    private Document page(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(web.baseUrl() + "/radio" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsoupHelper.parseWithBaseUri(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
    }

    private List<ListItem> stations(String path, String form) throws Exception {
        List<ListItem> list = new ArrayList<>();
        Document nowPlaying = page("/en/OnAir/Update", "");
        if (form == null) new PagedRadioListLoader(context, web.baseUrl(), 0, null, null, true).parseMerged(page(path, null), nowPlaying, list);
        else new RadioListLoader(context, web.baseUrl(), 1, null, null).parseMerged(page(path, form), nowPlaying, list);
        return list;
    }

    private static String title(ListItem item) {
        return ((RadioEntry) item.getData()).getTitle().toString();
    }

    @Test
    public void genrePageGivesGenresSubGenresAndAFirstPageWithNowPlaying() throws Exception {
        List<ListItem> genres = new ArrayList<>();
        new GenreListLoader(context, web.baseUrl(), 0, null, null).parseSingle(page("/en/style", null), genres);
        assertEquals(2, genres.size());
        assertEquals("Jazz", ((GenreNode) genres.get(1).getData()).getName());
        assertEquals("6", ((GenreNode) genres.get(1).getData()).getRadioCount());

        List<ListItem> tags = new ArrayList<>();
        new SubGenreListLoader(context, web.baseUrl(), 0, null, null).parseSingle(page(((GenreNode) genres.get(0).getData()).getValue(), null), tags);
        assertEquals("/en/style/rock/indie", ((TagCloudItem) tags.get(2).getData()).getValue());

        List<ListItem> first = stations("/en/style/rock", null);
        assertEquals(4, first.size());
        assertEquals("Rock One", title(first.get(0)));
        assertEquals("Song of rock1 / Band rock1", ((RadioEntry) first.get(0).getData()).getArtist().toString());
        assertEquals("/en/radio/rock1", ((RadioEntry) first.get(0).getData()).getStreamName());
        assertTrue(((LoadMoreItem) first.get(3).getData()).hasMore());
    }

    @Test
    public void pageWithNoStationsGivesOnlyTheLoadMoreItem() throws Exception {
        List<ListItem> none = stations("/en/search/index?query=nothing", null);
        assertEquals(1, none.size());
        assertTrue(none.get(0).getData() instanceof LoadMoreItem);
    }

    @Test
    public void laterPagesEndWithAShortThenAnEmptyPage() throws Exception {
        List<ListItem> last = stations("/en/style/rock", "scrollOffset=0");
        assertEquals(1, last.size());
        assertEquals("Rock Four", title(last.get(0)));
        assertTrue(stations("/en/style/rock", "scrollOffset=1").isEmpty());
    }

    @Test
    public void profileGivesNameDescriptionTagsAndStream() throws Exception {
        List<ListItem> list = new ArrayList<>();
        new RadioProfileLoader(context, web.baseUrl(), 0, null, null).parseSingle(page("/en/radio/rock1", null), list);
        AlbumItem profile = (AlbumItem) list.get(0).getData();
        assertEquals("Rock One", profile.name);
        assertEquals("The first rock station", profile.description.toString());
        assertEquals("classic rock / live", profile.genre);
        assertEquals(web.baseUrl() + "/radio/stream/rock1", profile.streamUrl);
    }
}
