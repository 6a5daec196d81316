/*
 * Turns a fetched page of tags into GenreNode rows. The constructor sets up an HttpFetcher with
 * the given url, timeout, cookies and error listener; parseSingle takes each '.tags__subtitle'
 * element and adds one row built from its link's text and href.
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

import model.GenreNode;
import model.ListItem;

/**
 * Parses a list of radio tags from a web page.
 */
public class TagListLoader extends DocumentLoader<List<ListItem>> {

    public TagListLoader(Context applicationContext, String url, int timeout, Map<String, String> cookies, ErrorListener errorListener) {
        super(applicationContext, new ArrayList<ListItem>(), false);
        fetcher = new HttpFetcher(url, timeout, cookies);
        fetcher.setErrorListener(errorListener);
    }

    private void addTag(Element item, List<ListItem> o, String size) {
        // text() joins the text of all links inside the element and attr reads the href of the
        // first one that has it.
        GenreNode node = new GenreNode(item.select("a").text(), item.select("a").attr("href"), size);
        o.add(new ListItem(3, node));
    }

    @Override
    public void parseMerged(Document doc, Document extraDoc, List<ListItem> o) {
    }

    @Override
    public void parseSingle(Document doc, List<ListItem> rootNode) {
        ArrayList<Element> playlists = doc.select(".tags__subtitle");
        // Every tag carries the same size string, the number of matched elements, so 7 matches
        // each give "7".
        String size = String.valueOf(playlists.size());

        for (Element recording : playlists) {
            addTag(recording, rootNode, size);
        }
    }
}
