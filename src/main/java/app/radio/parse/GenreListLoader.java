/*
 * Turns a fetched page of genres into tag-cloud rows. The constructor sets up an HttpFetcher with
 * the given url, timeout, cookies and error listener; parseSingle takes each '#tag_all > li'
 * element and adds one TagCloudItem built from its link's text and href.
 */
package app.radio.parse;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import radio.HttpFetcher;
import app.ui.tracker.DocumentLoader;
import app.ui.tracker.HttpFetcher.ErrorListener;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import model.ListItem;
import model.TagCloudItem;

/**
 * Parses a list of radio genres from a web page.
 */
public class GenreListLoader extends DocumentLoader<List<ListItem>> {

    public GenreListLoader(Context applicationContext, String url, int timeout, Map<String, String> cookies, ErrorListener errorListener) {
        super(applicationContext, new ArrayList<ListItem>(), false);
        fetcher = new HttpFetcher(url, timeout, cookies);
        fetcher.setErrorListener(errorListener);
    }

    private void addGenre(Element item, List<ListItem> o, String size) {
        // text() joins the text of all matched links and attr reads the href of the first link
        // that has one.
        TagCloudItem node = new TagCloudItem(item.select("a").text(), item.select("a").attr("href"), size);
        o.add(new ListItem(5, node));
    }

    @Override
    public void parseMerged(Document doc, Document extraDoc, List<ListItem> o) {
    }

    @Override
    public void parseSingle(Document doc, List<ListItem> rootNode) {
        ArrayList<Element> playlists = doc.select("#tag_all > li");
        // Every item gets the same size string, the total count on the page, so 42 matched items
        // each carry "42".
        String size = String.valueOf(playlists.size());

        for (Element recording : playlists) {
            addGenre(recording, rootNode, size);
        }
    }
}
