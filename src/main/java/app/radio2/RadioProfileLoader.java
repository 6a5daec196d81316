/*
 * Reads a station profile page into a single AlbumItem row. Name, description, genres, stream
 * link, cover link and cover image come from fixed selectors, and targetUrl repeats the cover
 * link. Exactly one row is added per call, whatever the page holds.
 */
package app.radio2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import app.ui.tracker.DocumentLoader;
import app.ui.tracker.HttpFetcher;
import app.util.UiUtils;
import fetch.OnAirFetcher;
import model.AlbumItem;
import model.ListItem;

public class RadioProfileLoader extends DocumentLoader<List<ListItem>> {
  public RadioProfileLoader(Context context, String url, int timeoutMs, Map<String, String> headers, HttpFetcher.ErrorListener errorListener) {
    super(context, new ArrayList<>(), false);
    fetcher = new OnAirFetcher(url, timeoutMs, headers);
    fetcher.setErrorListener(errorListener);
  }

  /**
   * Joins the inner HTML of each anchor with " / ": Rock, Pop, Jazz gives "Rock / Pop / Jazz", and
   * a single anchor gives its text alone. An empty list makes get(-1) throw.
   */
  private String joinGenres(Elements genres) {
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < genres.size() - 1; i++) {
      stringBuilder.append(genres.get(i).html());
      stringBuilder.append(" / ");
    }
    stringBuilder.append(genres.get(genres.size() - 1).html());
    return stringBuilder.toString();
  }

  @Override
  public void parseSingle(Document document, List<ListItem> list) {
    AlbumItem albumItem = new AlbumItem();
    try {
      // A selector that matches nothing yields an empty string, not an exception.
      albumItem.name = document.select(".radioName").text();
    } catch (Exception ignore) {}
    try {
      albumItem.description = UiUtils.toSpanned(document.select(".radioDesc").text());
    } catch (Exception ignore) {}
    try {
      Elements genres = document.select("div.radioDetails > p.radioGenre > a");
      // When no genre anchor exists, the index error thrown by joinGenres is caught here and genre
      // keeps its initial value.
      albumItem.genre = joinGenres(genres);
    } catch (Exception ignore) {}
    try {
      albumItem.streamUrl = document.select(".radioStream > a").attr("href");
    } catch (Exception ignore) {}
    try {
      albumItem.coverLinkUrl = document.select("#radioProfileInfo > div.radioCover > a").attr("href");
    } catch (Exception ignore) {}
    try {
      albumItem.imageUrl = document.select("#radioProfileInfo > div.radioCover > a > img").attr("src");
    } catch (Exception ignore) {}
    try {
      albumItem.targetUrl = albumItem.coverLinkUrl;
    } catch (Exception e3) {}
    list.add(new ListItem(4, albumItem));
  }

  @Override
  public void parseMerged(Document document1, Document document2, List<ListItem> list) {
  }
}
