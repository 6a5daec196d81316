package lyrics;

import html.JsoupHelper;
import org.jsoup.nodes.Document;
import parsing.ParserProvider;

/**
 * Subclasses leave their result in lyrics; null there means nothing was found.
 */
abstract class LyricsSource {
	protected String artist;
	protected String title;
	String lyrics = null;
	
	LyricsSource(String artist, String title) {
		this.artist = artist;
		this.title = title;
	}
	
	String cleanHtml(String text) {
		Document.OutputSettings o = new Document.OutputSettings().n(false);
		return JsoupHelper.extractText(text, "", ParserProvider.htmlParser(), o);
	}
	
	public abstract String[] getLyrics();
}
