/*
 * Holds the request settings and cancel flag for an HTTP fetch, and leaves connecting and reading
 * the response to subclasses. One CookieManager serves the whole process. storeCookies copies the
 * Set-Cookie headers of the current connection into it, and applyCookies writes every stored
 * cookie into the next request's Cookie header. Both therefore need connection to be set first.
 */
package app.ui.tracker;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public abstract class HttpFetcher
{
    protected URL url;

    protected Map<String, String> headers;

    protected HttpURLConnection connection;

    protected boolean connected = false;

    protected boolean cancelled = false;

    protected ErrorListener errorListener;

    protected String requestTag;

    protected String urlString;

    protected int timeout;

    /**
     * This field is static and created by the first constructor call, so cookies stored by
     * earlier fetchers are shared with later ones.
     */
    private static CookieManager cookieManager;

    public HttpFetcher(String url, int timeout, Map<String, String> headers)
    {
        try
        {
            if (cookieManager == null)
                cookieManager = new CookieManager();

            this.urlString = url;
            this.timeout = timeout;
            this.headers = headers;
            // If the string is not a valid URL, the error is only printed and url stays null,
            // while urlString, timeout and headers are already set.
            this.url = new URL(urlString);
        }
        catch (MalformedURLException murl)
        {
            murl.printStackTrace();
        }
    }

    protected abstract void connect();

    public void cancel()
    {
        cancelled = true;
    }

    protected void storeCookies()
    {
        Map<String, List<String>> headerFields = connection.getHeaderFields();

        List<String> cookiesList = headerFields.get("Set-Cookie");

        if (cookiesList != null)
        {
            // One header value can hold several cookies, so HttpCookie.parse splits each value and
            // every cookie is stored with no URI.
            for (String cookie : cookiesList)
                for (HttpCookie c : HttpCookie.parse(cookie))
                    cookieManager.getCookieStore().add(null, c);
        }
    }

    protected abstract ByteArrayOutputStream readResponse();

    public void resume()
    {
        cancelled = false;
    }

    protected void applyCookies()
    {
        // With an empty store no Cookie header is set; otherwise every stored cookie is joined
        // with ';'.
        if (cookieManager.getCookieStore().getCookies().size() > 0)
            connection.setRequestProperty("Cookie",
                                          TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
    }

    public void setErrorListener(ErrorListener errorListener)
    {
        this.errorListener = errorListener;
    }

    public interface ErrorListener
    {
        void onError();
    }
}
