/*
 * Turns a fetched genre page into list rows. parseSingle reads the main genre number from the
 * page's h2 headings. Each li that is not marked featured, inside every ul#browseMainGenre, then
 * becomes one GenreNode row tagged with that number. parseMerged adds nothing.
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
import model.GenreNode;
import model.ListItem;

public class GenreListLoader extends DocumentLoader<List<ListItem>> {
  public GenreListLoader(Context context, String url, int timeoutMs, Map<String, String> headers, HttpFetcher.ErrorListener errorListener) {
    super(context, new ArrayList<>(), false);
    fetcher = new OnAirFetcher(url, timeoutMs, headers);
    fetcher.setErrorListener(errorListener);
  }

  private void addGenreItems(Element ulElement, List<ListItem> list, String mainGenreId) {
    // Nested li elements at any depth also match, and an li without an anchor yields an empty name
    // and link.
    Elements liElements = ulElement.select("li:not(.featured)");
    Iterator iterator = liElements.iterator();
    while (iterator.hasNext()) {
      Element liElement = (Element) iterator.next();
      GenreNode node = new GenreNode(liElement.select("a").text(), liElement.select("a").attr("href"), mainGenreId);
      list.add(new ListItem(3, node));
    }
  }

  @Override
  public void parseSingle(Document document, List<ListItem> list) {
    Elements mainGenreName = document.select("h2");
    // Digits from all h2 text are joined and parsed, so "Genre 07" gives "7". Text with no digits,
    // or more digits than fit an int, throws NumberFormatException out of parseSingle.
    String mainGenreId = String.valueOf(Integer.parseInt(mainGenreName.text().replaceAll("[^0-9]", "")));
    Elements elements = document.select("ul#browseMainGenre");
    Iterator iterator = elements.iterator();
    while (iterator.hasNext()) {
      Element element = (Element) iterator.next();
      addGenreItems(element, list, mainGenreId);
    }
  }

  @Override
  public void parseMerged(Document doc1, Document doc2, List<ListItem> list) {
  }
}
