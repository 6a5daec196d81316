/*
 * Turns a fetched page of stations into ListItem rows for one of two page layouts chosen by the
 * mobile flag. The constructor sets up an HttpFetcher with the given url, timeout, cookies and
 * error listener. parseSingle picks the station elements and a size string for the layout, then
 * calls addStation for each, which reads icon, title, link and description with layout-specific
 * selectors and appends one RadioEntry carrying that shared size.
 */
package app.radio.parse;

import android.content.Context;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import radio.HttpFetcher;
import app.ui.tracker.DocumentLoader;
import app.ui.tracker.HttpFetcher.ErrorListener;
import app.util.UiUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import model.ListItem;
import model.RadioEntry;

/**
 * Parses a list of radio stations from a web page.
 */
public class StationListLoader extends DocumentLoader<List<ListItem>> {

    /**
     * Selects the selectors used both for finding stations in parseSingle and for reading each
     * station's fields in addStation.
     */
    private final boolean mobile;

    public StationListLoader(Context applicationContext, String url, int timeout, Map<String, String> cookies, ErrorListener errorListener, boolean mobile) {
        super(applicationContext, new ArrayList<ListItem>(), false);
        fetcher = new HttpFetcher(url, timeout, cookies);
        fetcher.setErrorListener(errorListener);
        this.mobile = mobile;
    }

    private void addStation(Element item, List<ListItem> o, String size) {

        // Each field is read in its own try, so a failing lookup leaves only that field at its
        // default here and a row is still added.
        String icon = "";
        Spanned title = null;
        String href = "";
        Spanned description = UiUtils.toSpanned("");

        // Desktop layout: icon, name, link and location all sit under the station's anchor.
        if (!mobile) {
            try {
                icon = "http:" + item.select("a > img").attr("src");
            } catch (Exception e) {
            }

            try {
                title = UiUtils.toSpanned(item.select("a > .stations__station__name").text());
            } catch (Exception e) {
            }

            try {
                href = item.select("a").attr("href");
            } catch (Exception e) {
            }

            try {
                description = UiUtils.toSpanned(item.select("a > .stations__station__location").text());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Mobile layout, with the same selectors AltStationListLoader uses.
            try {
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
                // Joins the first non-flag link's HTML with the flag's title; with no such link
                // first() returns null, the call throws, and the empty description is kept.
                description = UiUtils.toSpanned(item.select(".stations__station__info > li > a:not(.i-flag).ajax").first().html() + " / " + item.select(".stations__station__info > li > .i-flag.ajax").attr("title"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every station on the page carries the same size string computed in parseSingle.
        RadioEntry entry = new RadioEntry(icon, title, href, size, description);
        o.add(new ListItem(0, entry));
    }

    @Override
    public void parseMerged(Document doc, Document extraDoc, List<ListItem> o) {
    }

    @Override
    public void parseSingle(Document doc, List<ListItem> rootNode) {

        if (!mobile) {
            // Desktop size is simply how many carousel stations matched, so 12 matches give "12".
            ArrayList<Element> stations = doc.select("div.carousel-inner > div > ul > li");
            String size = String.valueOf(stations.size());

            for (Element station : stations) {
                addStation(station, rootNode, size);
            }
        }
        else {
            ArrayList<Element> stations = doc.select(".stations-list > .stations__station");
            // With at least two matching links, the second-to-last one's text must parse as an
            // int and is taken as the page count; otherwise the page count stays 1.
            ArrayList<Element> pagination = doc.select(".pagination > dd > a:not([rel])");
            int totalPages = 1;
            if (pagination.size() > 1) {
                totalPages = Integer.parseInt(pagination.get(pagination.size() - 2).html());
            }

            Elements header = doc.select(".search-result > h2");
            String size;
            if (header.isEmpty()) {
                // With no results header the total is estimated as pages times stations on this
                // page, so 5 pages of 20 stations give "100".
                size = String.valueOf(totalPages * stations.size());
            }
            else {
                // For a header like 'Shown 20 of 345' the loop ends with "345"; a header without
                // digits leaves size empty.
                Pattern p = Pattern.compile("[0-9]+");
                Matcher m = p.matcher(header.text());

                // the last number in the header is the result count
                size = "";
                while(m.find()) {
                    size = m.group();
                }
            }

            // Rows are added in page order, all with the same size.
            for (Element station : stations) {
                addStation(station, rootNode, size);
            }
        }

    }
}
