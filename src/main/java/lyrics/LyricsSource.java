/*
 * Holds the artist and title that subclasses query, and the lyrics field they fill. cleanHtml
 * drops every tag without pretty printing, then unescapes entities, so "&amp;" becomes "&".
 */
package lyrics;

import html.JsoupHelper;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Safelist;

abstract class LyricsSource {
	protected String artist;
	protected String title;
	String lyrics = null;
	
	LyricsSource(String artist, String title) {
		this.artist = artist;
		this.title = title;
	}
	
	String cleanHtml(String text) {
		Document.OutputSettings o = new Document.OutputSettings().prettyPrint(false);
		return Parser.unescapeEntities(JsoupHelper.extractText(text, "", Safelist.none(), o), false);
	}
	
	public abstract String[] getLyrics();
}
