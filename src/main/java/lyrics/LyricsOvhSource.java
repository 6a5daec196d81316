/*
 * Fetches lyrics with one GET to a path built from the encoded artist and title, and reads the
 * "lyrics" string from the JSON reply into the inherited field. A non-200 status or any failure
 * leaves that field null, so getLyrics returns null.
 */
package lyrics;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.eclipsesource.json.JsonObject;

import app.util.MediaRepository;
import html.JsoupHelper;
import org.jsoup.Connection;

public class LyricsOvhSource extends LyricsSource {
	/** The service's base address (a setting; the start and tests point it elsewhere). */
	public static String baseUrl = "https://api.lyrics.ovh";

	LyricsOvhSource(String artist, String title) {
		super(artist, title);
	}
	
	@Override
	public String[] getLyrics() {
		try {
			requestLyrics();
			return lyrics == null ? null : new String[] { lyrics };
		} catch (Exception e) {
			MediaRepository.log(Log.INFO, this, e.getMessage());
			return null;
		}
	}
	
	protected void requestLyrics() {
		// Reset first so a failed request reports nothing instead of a result from an earlier
		// call.
		lyrics = null;
		// Artist and title are percent-encoded as single path segments.
		String address = baseUrl + "/v1/" + encodeSegment(artist) + "/" + encodeSegment(title);
		MediaRepository.log(Log.VERBOSE, this, address);
		try {
			Connection.Response response = JsoupHelper.connect(address.replaceAll(" ", "%20"))
					.ignoreContentType(true)
					.method(org.jsoup.Connection.Method.GET).timeout(10000).execute();
			if (response.statusCode() == 200) {
				JsonObject root = com.eclipsesource.json.Json.parse(response.body()).asObject();
				// If the key is missing, get returns null and the call throws; the catch below
				// keeps lyrics null.
				lyrics = root.get("lyrics").asString();
			}
		} catch (Exception e) {
			MediaRepository.log(Log.INFO, this, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * URLEncoder form-encodes a space as '+', which a path keeps literally, so "a b" becomes "a+b"
	 * and then "a%20b".
	 */
	private static String encodeSegment(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
