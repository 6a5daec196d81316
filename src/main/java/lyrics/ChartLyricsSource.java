package lyrics;

import android.util.Log;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.util.MediaRepository;

public class ChartLyricsSource extends LyricsSource {
	private Document document = null;
	/** The service's base address (a setting; the start and tests point it elsewhere). */
	public static String baseUrl = "http://api.chartlyrics.com";

	ChartLyricsSource(String artist, String title) {
		super(artist, title);		
	}

	/**
	 * Reads the text of the first Lyric element of the response.
	 * 
	 * @return The lyrics text, or null if the service found nothing
	 */
	private String getLyricText() {
		try {
			NodeList nl = document.getElementsByTagName("Lyric");
			// An empty result, or a document that failed to load, throws here; the catch turns
			// both into null.
			Element e = (Element) nl.item(0);
			String t = e.getTextContent();
			// The service's "Not found" text counts as no lyrics.
			if (!t.equals("Not found"))
				return t;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String[] getLyrics() {
		requestDocument();
		// A single entry, or null when nothing usable came back.
		String[] res = new String[1];
		res[0] = getLyricText();
		return res[0] == null ? null : res;
	}
	
	protected void requestDocument() {
		// Artist and title are form-encoded, so characters such as '&' stay part of their value.
		String address;
		try { 
			String params = "artist=" + URLEncoder.encode(artist, "UTF-8") + "&song=" + URLEncoder.encode(title, "UTF-8") + "&fmt=xml";
			URI base = URI.create(baseUrl);
			address = new URI(base.getScheme(), base.getAuthority(), base.getPath() + "/apiv1.asmx/SearchLyricDirect", 
			null, null).toASCIIString() + "?" + params;
			MediaRepository.log(Log.VERBOSE, this, address);
			Log.d(ChartLyricsSource.class.getName(), address);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Refuse DTDs so the remote response cannot pull in external entities
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// Feature not supported by this parser
			}
		    DocumentBuilder dBuilder = dbf.newDocumentBuilder();
		    InputStream in = new URL(address).openStream();
		    try {
		        document = dBuilder.parse(in);
		    } finally {
		        in.close();
		    }
		    // Merges adjacent text nodes before getTextContent reads the Lyric element.
		    document.getDocumentElement().normalize();
		} catch (Exception e) {
			MediaRepository.log(Log.INFO, this, e.getMessage());
			e.printStackTrace();
		}
	}
}
