package html;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

import org.jsoup.helper.HttpConnection;
import org.jsoup.safety.Safelist;
import org.jsoup.safety.Cleaner;

/**
 * Static helpers around jsoup parsing and cleaning. None of them keeps state.
 */
public class JsoupHelper {

    /**
     * Cleans an HTML fragment with the given whitelist and returns the HTML of its body.
     *
     * @param html           HTML fragment to clean
     * @param baseUrl        base URI of the fragment
     * @param whitelist      whitelist used to clean the document
     * @param outputSettings output settings applied to the cleaned document
     * @return the cleaned body HTML
     */
    public static String extractText(String html, String baseUrl, Safelist whitelist, Document.OutputSettings outputSettings) {
        Document document = parseFragment(html, baseUrl);
        Cleaner cleaner = new Cleaner(whitelist);
        // Keep the Document that clean returns. The output settings go on that one so they shape
        // the returned HTML.
        document = cleaner.clean(document);
        document.outputSettings(outputSettings);
        return document.body().html();
    }


    /**
     * Connect to a URL to fetch a HTML document.
     *
     * @param url URL to connect to.
     * @return a connection to the URL to parse the input.
     */
    public static Connection connect(String url) {
        return HttpConnection.connect(url);
    }

    /**
     * Parse HTML into a Document
     *
     * @param html HTML to parse
     * @return parsed Document
     */

    public static Document parse(String html) {
        return Parser.parse(html, "");
    }

    /**
     * Parse HTML into a Document, using the provided baseUri.
     *
     * @param html    HTML to parse
     * @param baseUri base URI of the document
     * @return parsed Document
     */

    public static Document parseWithBaseUri(String html, String baseUri) {
        return Parser.parse(html, baseUri);
    }

    /**
     * Parse HTML into a Document, using the provided Parser.
     *
     * @param html    HTML to parse
     * @param baseUri base URI of the document
     * @param parser  alternate parser to use.
     * @return parsed Document
     */

    public static Document parseWithParser(String html, String baseUri, Parser parser) {

        // Parses with the given parser instance rather than through a static Parser call, so
        // callers can choose the parser.
        return parser.parseInput(html, baseUri);
    }


    /**
     * Parse a fragment of HTML into a Document.
     *
     * @param html    the fragment of HTML to parse
     * @param baseUri base URI of document (i.e. original fetch location), for resolving relative URLs.
     * @return parsed Document
     */

    public static Document parseFragment(String html, String baseUri) {
        return Parser.parseBodyFragment(html, baseUri);
    }

}
