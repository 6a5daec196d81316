/*
 * Builds a single AlbumItem row describing one station page. The constructor fetches stationUrl
 * without cookies and keeps the "URL" entry of params as the target URL. parseSingle reads the
 * name, description, tags, play-button attributes and target URL, each in its own try, so a
 * failing lookup leaves only that field unset and one row is still added.
 */
package app.radio.parse;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import radio.HttpFetcher;
import app.ui.tracker.DocumentLoader;
import app.ui.tracker.HttpFetcher.ErrorListener;
import app.util.UiUtils;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import model.AlbumItem;
import model.ListItem;

/**
 * Parses the details of a station.
 */
public class StationDetailLoader extends DocumentLoader<List<ListItem>> {
    private final String url;

    public StationDetailLoader(Context applicationContext, String stationUrl, int timeout, Map<String, String> params, ErrorListener errorListener) {
        super(applicationContext, new ArrayList<ListItem>(), false);
        // targetUrl comes from params rather than stationUrl; params must not be null, or this
        // line throws NullPointerException.
        this.url = params.get("URL");
        fetcher = new HttpFetcher(stationUrl, timeout, null);
        fetcher.setErrorListener(errorListener);
    }

    @Override
    public void parseMerged(Document doc, Document extraDoc, List<ListItem> rootNode) {
    }

    /**
     * Joins the elements' inner HTML with ' / ', so three tags give 'a / b / c'; with no elements
     * get(-1) throws, which parseSingle's catch absorbs, so genre is not set.
     */
    private String joinTexts(Elements elements) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < elements.size() - 1; i++) {
            result.append(elements.get(i).html()).append(" / ");
        }
        result.append(elements.get(elements.size() - 1).html());

        return result.toString();
    }

    @Override
    public void parseSingle(Document doc, List<ListItem> rootNode) {
        AlbumItem albumItem = new AlbumItem();

        try {
            albumItem.name = doc.select(".page > ul > li > span").text();
        } catch (Exception e) {
        }

        try {
            albumItem.description = UiUtils.toSpanned(doc.select(".station__description").text());
        } catch (Exception e) {
        }

        try {
            albumItem.genre = joinTexts(doc.select(".station__tags > li > a"));
        } catch (Exception e) {
        }

        try {
            // attr reads the first play button that has the attribute and returns an empty string
            // when none matches.
            albumItem.streamUrl = doc.select(".station > .b-play").attr("stream");
        } catch (Exception e) {
        }

        try {
            albumItem.coverLinkUrl = doc.select(".station > .b-play").attr("stream");
        } catch (Exception e) {
        }

        try {
            albumItem.imageUrl = "http:" + doc.select(".station > .b-play").attr("radioimg");
        } catch (Exception e) {
        }

        try {
            albumItem.targetUrl = url;
        } catch (Exception e) {
        }

        // Exactly one row is added per page, even when every lookup failed.
        rootNode.add(new ListItem(4, albumItem));
    }
}
