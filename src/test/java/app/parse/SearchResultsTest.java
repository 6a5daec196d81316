package app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parsing an AcoustID answer into candidates and stepping through them. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {
    private static SearchResults parse(String json) throws Exception {
        return new SearchResults((JSONObject) new JSONParser().parse(json));
    }

    @Test
    public void countsReleasesSkipsRecordingsWithoutArtistsAndStepsWithWrap() throws Exception {
        SearchResults r = parse("{\"status\":\"ok\",\"results\":[{\"id\":\"a\",\"recordings\":["
                + "{\"id\":\"r1\",\"title\":\"One\",\"artists\":[{\"id\":\"x\",\"name\":\"Ann\"},{\"name\":\"Bob\"}],\"releasegroups\":["
                + "{\"id\":\"g1\",\"title\":\"First\",\"releases\":[{\"id\":\"e1\"},{\"id\":\"e2\"}]}]},"
                + "{\"id\":\"r0\",\"title\":\"No artists\"}]},"
                + "{\"id\":\"b\",\"recordings\":[{\"id\":\"r2\",\"title\":\"Two\",\"artists\":[{\"name\":\"Cy\"}],\"releasegroups\":["
                + "{\"id\":\"g2\",\"title\":\"Second\",\"releases\":[{\"id\":\"e3\"}]}]}]}]}");
        assertEquals(3, r.parseResults());
        StringBuilder seen = new StringBuilder(r.getCurrent().artistName + "/" + r.getCurrent().releaseId);
        for (int i = 0; i < 3; i++) {
            r.next();
            seen.append(' ').append(r.getCurrent().title).append('/').append(r.getCurrent().releaseId);
        }
        assertEquals("Ann/e1 One/e2 Two/e3 One/e1", seen.toString());
        r.previous();
        ResultTags last = r.getCurrent();
        assertEquals("Cy Two Second e3 g2", last.artistName + " " + last.title + " " + last.releaseGroupTitle + " "
                + last.releaseId + " " + last.releaseGroupId);
    }

    @Test
    public void noResultsOrWrongShapeGiveNothing() throws Exception {
        SearchResults empty = parse("{\"status\":\"ok\",\"results\":[]}");
        assertEquals(0, empty.parseResults());
        assertNull(empty.getCurrent());
        assertEquals(0, parse("{\"status\":\"ok\",\"results\":\"none\"}").parseResults());
        SearchResults noRelease = parse("{\"results\":[{\"recordings\":[{\"title\":\"T\",\"artists\":[{\"name\":\"A\"}],\"releasegroups\":[]}]}]}");
        assertEquals(0, noRelease.parseResults());
        assertEquals("T", noRelease.getCurrent().title);
        assertNull(noRelease.getCurrent().releaseId);
    }
}
