/*
 * Builds a station list from two documents, without paging or a genre. Each div.browseRadioWrap in
 * doc1 becomes a RadioEntry with an empty genre id. Its comment is the Title / Artist pair whose
 * RadioUID matches the play button's radioUID in the JSON array read from doc2's text. parseSingle
 * adds nothing.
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
import model.RadioEntry;

public class RadioListLoader extends DocumentLoader<List<ListItem>> {
  public RadioListLoader(Context context, String url, int timeoutMs, Map<String, String> headers, HttpFetcher.ErrorListener errorListener) {
    super(context, new ArrayList<>(), true);
    fetcher = new OnAirFetcher(url, timeoutMs, headers);
    fetcher.setErrorListener(errorListener);
  }

  private void addRadioItems(Element radioWrap, List<ListItem> list, List<String[]> xmlRadioInfoList) {
    // Logo and link default to null when their lookup throws, and the title likewise stays null,
    // while the comment defaults to empty.
    String logoUrl = null;
    Spanned comment = UiUtils.toSpanned("");
    try {
      logoUrl = radioWrap.select("a > img").attr("src");
    } catch (Exception ignore) {}
    Spanned title = null;
    try {
      title = UiUtils.toSpanned(radioWrap.select("p.radioName").text());
    } catch (Exception ignore) {}
    String linkUrl = null;
    try {
      linkUrl = radioWrap.select("a").attr("href");
    } catch (Exception ignore) {}
    try {
      // Without a parsable data-play-stream object the comment stays empty.
      comment = UiUtils.toSpanned(findRadioDescription(xmlRadioInfoList, com.eclipsesource.json.Json.parse(radioWrap.select(".radioPlayBtn").attr("data-play-stream")).asObject()));
    } catch (Exception ignore) {}
    try {
      RadioEntry radioEntry;
      radioEntry = new RadioEntry(logoUrl, title, linkUrl, "", comment);
      list.add(new ListItem(0, radioEntry));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The first match in list order wins. The result is "Title / Artist", or empty when no UID
   * matches or radioUID is absent.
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
      // Each array element must be an object holding string RadioUID, Title and Artist values,
      // otherwise this throws.
      radioInfoList.add(new String[]{radioInfo.get("RadioUID").asString(), radioInfo.get("Title").asString(), radioInfo.get("Artist").asString()});
    }
    return radioInfoList;
  }

  @Override
  public void parseMerged(Document doc1, Document doc2, List<ListItem> list) {
    // Rows are added in document order, one per wrapper.
    Elements radiowraps = doc1.select("div.browseRadioWrap");
    String radioinfoStr = JsoupHelper.parse(doc2.body().html()).text();
    // The response must be a JSON array; any other text throws here, before any row is added to
    // the list.
    List<String[]> xmlRadioInfoList = parseRadioInfoList(com.eclipsesource.json.Json.parse(radioinfoStr).asArray());
    Iterator iterator = radiowraps.iterator();
    while (iterator.hasNext()) {
      Element radiowrap = (Element) iterator.next();
      addRadioItems(radiowrap, list, xmlRadioInfoList);
    }
  }

  @Override
  public void parseSingle(Document document, List<ListItem> list) {
  }
}
