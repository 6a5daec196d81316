/*
 * Looks up lyrics by artist and title in two requests. A search returns a JSON list of songs, and
 * the page address of the first viewable song is then fetched. Scripts are stripped from that
 * page, and the text of its description block is cleaned into the inherited lyrics field.
 * getLyrics wraps that field in a one-element array, or returns null.
 */
package lyrics;

import android.util.Log;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.util.MediaRepository;
import html.JsoupHelper;

public class LyricsNMusicSource extends LyricsSource {
	/** The service's base address (a setting; the start and tests point it elsewhere). */
	public static String baseUrl = "http://api.lyricsnmusic.com";
	
	LyricsNMusicSource(String artist, String title) {
		super(artist, title);
	}
	
	@Override
	public String[] getLyrics() {
		try {
			requestLyrics();
			// A null lyrics field means nothing was found, and failures inside requestLyrics are
			// caught there.
			return lyrics == null ? null : new String[] { lyrics };
		} catch (Exception e) {
			MediaRepository.log(Log.INFO, this, e.getMessage());
			return null;
		}
	}
	
	protected void requestLyrics() {
		// Artist and title are URL-encoded; remaining spaces are escaped before connecting.
		String address = baseUrl + "/songs?api_key=" + 
				MediaRepository.secondaryLabel + "&artist=" + android.net.Uri.encode(artist) + "&track=" + android.net.Uri.encode(title);
		MediaRepository.log(Log.VERBOSE, this, address);
		try {
			Connection.Response response = JsoupHelper.connect(address.replaceAll(" ", "%20"))
					.ignoreContentType(true)
					.method(org.jsoup.Connection.Method.GET)
					.timeout(4000).execute();
			if (response.statusCode() == 200) {
				Document jel = response.parse();
				// The search response arrives as an HTML document, so the body's markup is parsed
				// again and its text is read as the JSON array.
				JsonArray array = com.eclipsesource.json.Json.parse(JsoupHelper.parse(jel.body().html()).text()).asArray();
				String bestLink = null;
				// The first entry with viewable true wins; if there is none, bestLink stays null
				// and no page request follows.
				for (int i = 0; i < array.size(); i++) {
					JsonObject o = array.get(i).asObject();
					if (o.get("viewable").asBoolean()) {
						bestLink = o.get("url").asString();
						break;
					}
				}
				if (bestLink != null) {
					Connection.Response pageResponse = JsoupHelper.connect(bestLink.replaceAll(" ", "%20"))
							.method(org.jsoup.Connection.Method.POST).timeout(4000).execute();
					if (pageResponse.statusCode() == 200) {
						jel = pageResponse.parse();
						Elements ec = jel.select("script, jscript");
						for (Element e : ec) e.remove();
						// The text of all matching pre elements is joined and passed through
						// cleanHtml before being stored.
						ec = jel.select("pre[itemprop=description]");
						this.lyrics = cleanHtml(ec.text());
					}
				}
			}
		} catch (Exception e) {
			MediaRepository.log(Log.INFO, this, e.getMessage());
			e.printStackTrace();
		}
	}
}
