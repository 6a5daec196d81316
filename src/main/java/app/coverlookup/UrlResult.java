package app.coverlookup;

/**
 * The cover address a lookup found; url stays null when none was found.
 */
public class UrlResult {
    public String url = null;
}
