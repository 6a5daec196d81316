/*
 * Turns a genre page into tag-cloud rows. The main genre number comes from the h2 headings. Each
 * li not marked featured, inside every ul#browseSubGenre, becomes a TagCloudItem carrying its
 * anchor text, its link and that number. parseMerged adds nothing.
 */
package app.radio2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.ui.tracker.DocumentLoader;
import app.ui.tracker.HttpFetcher;
import fetch.OnAirFetcher;
import model.ListItem;
import model.TagCloudItem;

public class SubGenreListLoader extends DocumentLoader<List<ListItem>> {
  public SubGenreListLoader(Context context, String url, int timeoutMs, Map<String, String> headers, HttpFetcher.ErrorListener errorListener) {
    super(context, new ArrayList<>(), false);
    fetcher = new OnAirFetcher(url, timeoutMs, headers);
    fetcher.setErrorListener(errorListener);
  }

  private void addSubGenreItems(Element document, List<ListItem> list, String mainGenreId) {
    // Nested li elements at any depth also match. Several anchors in one li join their text with
    // spaces, while the href comes from the first anchor that has one.
    Elements liElements = document.select("li:not(.featured)");
    Iterator iterator = liElements.iterator();
    while (iterator.hasNext()) {
      Element liElement = (Element) iterator.next();
      TagCloudItem tagCloudItem = new TagCloudItem(liElement.select("a").text(), liElement.select("a").attr("href"), mainGenreId);
      list.add(new ListItem(5, tagCloudItem));
    }
  }

  @Override
  public void parseSingle(Document document, List<ListItem> list) {
    Elements mainGenreName = document.select("h2");
    // "Sub 12" gives "12", and h2 text with no digits throws NumberFormatException out of
    // parseSingle.
    String mainGenreId = String.valueOf(Integer.parseInt(mainGenreName.text().replaceAll("[^0-9]", "")));
    Elements elements = document.select("ul#browseSubGenre");
    Iterator iterator = elements.iterator();
    while (iterator.hasNext()) {
      Element element = (Element) iterator.next();
      addSubGenreItems(element, list, mainGenreId);
    }
  }

  @Override
  public void parseMerged(Document document1, Document document2, List<ListItem> list) {
  }
}
