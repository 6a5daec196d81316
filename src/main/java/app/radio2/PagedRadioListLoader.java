/*
 * Builds one page of a station list from two fetched documents: doc1 is the HTML listing and doc2
 * carries a JSON array of UID, Title and Artist entries. parseMerged reads the genre number from
 * the listing and turns each div.browseRadioWrap into a RadioEntry whose comment is matched from
 * the JSON by station UID. It closes the page with a LoadMoreItem carrying the hasMore flag given
 * at construction. A doc2 text of exactly false adds nothing.
 */
package app.radio2;

import android.content.Context;
import android.text.Spanned;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.ui.tracker.DocumentLoader;
import app.ui.tracker.HttpFetcher;
import app.util.UiUtils;
import fetch.OnAirFetcher;
import html.JsoupHelper;
import model.ListItem;
import model.LoadMoreItem;
import model.RadioEntry;

public class PagedRadioListLoader extends DocumentLoader<List<ListItem>> {
  /**
   * Copied into the trailing LoadMoreItem on each parse that adds rows.
   */
  private final boolean hasMore;

  public PagedRadioListLoader(Context context, String url, int timeoutMs, Map<String, String> headers, HttpFetcher.ErrorListener errorListener, boolean hasMore) {
    super(context, new ArrayList<>(), true);
    fetcher = new OnAirFetcher(url, timeoutMs, headers);
    fetcher.setErrorListener(errorListener);
    this.hasMore = hasMore;
  }

  private void addRadioItem(Element radioWrap, List<ListItem> list, String GenreID, List<String[]> xmlRadioInfoList) {
    // Each field is read in its own try, so a failure leaves only that field at its default: empty
    // logo, link and comment, and a null title.
    Spanned comment = UiUtils.toSpanned("");
    String logoUrl = "";
    try {
      logoUrl = radioWrap.select("a > img").attr("src");
    } catch (Exception ignore) {}
    Spanned title = null;
    try {
      title = UiUtils.toSpanned(radioWrap.select("p.radioName").text());
    } catch (Exception ignore) {}
    String linkUrl = "";
    try {
      linkUrl = radioWrap.select("a").attr("href");
    } catch (Exception ignore) {}
    try {
      // The play button's data-play-stream attribute holds JSON. When it is absent, attr gives an
      // empty string, parsing throws and the comment stays empty.
      comment = UiUtils.toSpanned(findRadioDescription(xmlRadioInfoList, com.eclipsesource.json.Json.parse(radioWrap.select(".radioPlayBtn").attr("data-play-stream")).asObject()));
    } catch (Exception ignore) {}
    try {
      RadioEntry radioEntry;
      radioEntry = new RadioEntry(logoUrl, title, linkUrl, GenreID, comment);
      list.add(new ListItem(0, radioEntry));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Linear scan returning the first entry whose UID equals the object's radioUID, formatted as
   * "Title / Artist", e.g. "Song / Band". No match, or no radioUID, gives an empty string.
   */
  private String findRadioDescription(List<String[]> radioinfoList, JsonObject radioInfo) {
    int count = radioinfoList.size();
    for (int ix = 0; ix < count; ix++) {
      String RadioUID = radioinfoList.get(ix)[0];
      if (radioInfo.get("radioUID") != null && RadioUID.equals(radioInfo.get("radioUID").asString())) {
        return radioinfoList.get(ix)[1] + " / " + radioinfoList.get(ix)[2];
      }
    }
    return "";
  }

  private List<String[]> parseRadioInfoList(JsonArray radioinfo) {
    List<String[]> radioInfoList = new ArrayList<>();
    for (int ix = 0; ix < radioinfo.size(); ix++) {
      JsonObject radioInfo = radioinfo.get(ix).asObject();
      // A missing RadioUID, Title or Artist key, or a non-string value, throws out of parseMerged
      // before any row is added.
      radioInfoList.add(new String[]{radioInfo.get("RadioUID").asString(), radioInfo.get("Title").asString(), radioInfo.get("Artist").asString()});
    }
    return radioInfoList;
  }

  @Override
  public void parseMerged(Document doc1, Document doc2, List<ListItem> list) {
    // Reparsing the body HTML and taking its text yields the raw response with markup stripped and
    // entities decoded.
    String radioinfoStr = JsoupHelper.parse(doc2.body().html()).text();
    if (!"false".equals(radioinfoStr)) {
      List<String[]> xmlRadioInfoList = parseRadioInfoList(com.eclipsesource.json.Json.parse(radioinfoStr).asArray());
      String headline = doc1.select("h2").text();
      String GenreID;
      try {
        // "Top 40 Rock" gives "40". An h2 with no digits throws here and falls through to the h3
        // text.
        GenreID = String.valueOf(Integer.parseInt(headline.replaceAll("[^0-9]", "")));
      } catch (Exception e1) {
        // Fall back to the h3 text, kept as is when it holds no number
        GenreID = doc1.select("h3").text();
        try {
          GenreID = String.valueOf(Integer.parseInt(GenreID.replaceAll("[^0-9]", "")));
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }
      Elements elements = doc1.select("div.browseRadioWrap");
      Iterator iterator = elements.iterator();
      while (iterator.hasNext()) {
        addRadioItem((Element) iterator.next(), list, GenreID, xmlRadioInfoList);
      }
      LoadMoreItem loadMoreItem = new LoadMoreItem(hasMore);
      list.add(new ListItem(1, loadMoreItem));
    }
  }

  @Override
  public void parseSingle(Document document, List<ListItem> list) {
  }
}
