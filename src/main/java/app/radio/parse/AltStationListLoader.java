/*
 * Turns a fetched page of stations into ListItem rows. The constructor sets up an HttpFetcher for
 * the url with the given timeout, cookies and error listener, and parseSingle then walks each
 * '.stations-list > li' element, appending one RadioEntry row per station in page order.
 */
package app.radio.parse;

import android.content.Context;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import radio.HttpFetcher;
import app.ui.tracker.DocumentLoader;
import app.ui.tracker.HttpFetcher.ErrorListener;
import app.util.UiUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import model.ListItem;
import model.RadioEntry;

/**
 * Parses a list of radio stations from a web page.
 */
public class AltStationListLoader extends DocumentLoader<List<ListItem>> {

    public AltStationListLoader(Context applicationContext, String url, int timeout, Map<String, String> cookies, ErrorListener errorListener) {
        super(applicationContext, new ArrayList<ListItem>(), false);
        fetcher = new HttpFetcher(url, timeout, cookies);
        fetcher.setErrorListener(errorListener);
    }

    private void addStation(Element item, List<ListItem> rootNode) {

        // Each field is read in its own try, so a lookup that throws leaves only that field at its
        // default and the station still gets a row.
        String icon = "";
        Spanned title = null;
        String href = "";
        Spanned description = UiUtils.toSpanned("");

        try {
            // Prepends 'http:' to the src value; jsoup's attr returns an empty string when nothing
            // matches, so a station without an image gets just 'http:'.
            icon = "http:" + item.select(".stations__station__title > a > img").attr("src");
        } catch (Exception e) {
        }

        try {
            title = UiUtils.toSpanned(item.select(".stations__station__title > a > .station__title__name").text());
        } catch (Exception e) {
        }

        try {
            href = item.select(".stations__station__title > a").attr("href");
        } catch (Exception e) {
        }

        try {
            // Joins the first non-flag link's HTML with the flag's title as '<link> / <title>';
            // with no such link first() returns null, the call throws, and the empty description
            // is kept.
            description = UiUtils.toSpanned(item.select(".stations__station__info > li > a:not(.i-flag).ajax").first().html() + " / " + item.select(".stations__station__info > li > .i-flag.ajax").attr("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The size argument is an empty string here, while StationListLoader passes a count.
        RadioEntry entry = new RadioEntry(icon, title, href, "", description);
        rootNode.add(new ListItem(0, entry));
    }

    @Override
    public void parseMerged(Document doc, Document extraDoc, List<ListItem> o) {
    }

    @Override
    public void parseSingle(Document doc, List<ListItem> rootNode) {
        ArrayList<Element> stations = doc.select(".stations-list > li");

        for (Element station : stations) {
            addStation(station, rootNode);
        }
    }
}
