package lyrics;

import android.util.Log;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.jsoup.Connection;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.util.MediaRepository;
import html.JsoupHelper;

class LyricsNMusicSource extends LyricsSource {
	
	LyricsNMusicSource(String artist, String title) {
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
		// Artist and title are appended raw; only spaces are escaped before connecting.
		String address = "http://api.lyricsnmusic.com/songs?api_key=" + 
				MediaRepository.secondaryLabel + "&artist=" + artist + "&track=" + title;
		MediaRepository.log(Log.VERBOSE, this, address);
		try {
			Connection.Response response = JsoupHelper.connect(address.replaceAll(" ", "%20"))
					.e(true)
					.method(org.jsoup.Connection.Method.GET)
					.d(4000).a();
			// A non-200 reply leaves lyrics untouched.
			if (response.t() == 200) {
				Element jel = response.parse();
				JsonArray array = com.eclipsesource.json.a_2.a(JsoupHelper.parse(jel.J0().r0()).H0()).a();
				String bestLink = null;
				// The first entry marked viewable wins; later entries are never looked at.
				for (int i = 0; i < array.size(); i++) {
					JsonObject o = array.t(i).f();
					if (o.t("viewable").c()) {
						bestLink = o.t("url").h();
						break;
					}
				}
				// Without a viewable entry no second request is made and lyrics keeps its value.
				if (bestLink != null) {
					Connection.Response response2 = JsoupHelper.connect(bestLink.replaceAll(" ", "%20"))
							.method(org.jsoup.Connection.Method.POST).d(4000).a();
					if (response2.t() == 200) {
						jel = response2.parse();
						// Script and jscript elements are handled before the description block is
						// read, since that block's text becomes the lyrics.
						Elements ec = jel.D0("script, jscript");
						for (Element e : ec) e.M();
						ec = jel.D0("pre[itemprop=description]");
						this.lyrics = cleanHtml(ec.D());
					}
				}
			}
		} catch (Exception e) {
			MediaRepository.log(Log.INFO, this, e.getMessage());
			e.printStackTrace();
		}
	}
}
