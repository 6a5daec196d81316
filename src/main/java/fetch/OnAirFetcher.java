/*
 * Posts form data to a fixed update address and returns the raw response body as bytes, on top of
 * the base HttpFetcher. connect() swaps the configured address for UPDATE_URL, keeps the original
 * address for the Referer header, and sets timeout to 1, which readResponse() treats as the signal
 * to send a form POST. readResponse() then builds an encoded query from the headers map if one is
 * still present, sends it, follows at most one 301, 302 or 303 redirect, and reads the body,
 * unzipping it when the server reports gzip. Any failure or cancellation calls errorListener and
 * yields null.
 */
package fetch;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.ui.tracker.HttpFetcher;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class OnAirFetcher extends HttpFetcher {
    /** The address the second request of each page goes to. */
    public static String UPDATE_URL = "http://www.radionomy.com/en/OnAir/Update";


    /**
     * Passes url, albumFetcher and headers straight to HttpFetcher; nothing is redirected until
     * connect() runs.
     */
    public OnAirFetcher(String url, int albumFetcher, Map<String, String> headers) {
        super(url, albumFetcher, headers);
    }


    @Override
    protected void connect() {
        // The caller's address is saved in requestTag before urlString is replaced, because
        // readResponse() sends requestTag as the Referer.
        String url = urlString;
        requestTag = url;
        // Every request from this class goes to UPDATE_URL, whatever address the constructor was
        // given.
        urlString = UPDATE_URL;
        // A timeout of 1 is the value readResponse() checks to switch to a form POST with a body.
        timeout = 1;
        // Once headers is null, readResponse() builds no query, so Content-Length goes out as 0
        // and no body is written.
        headers = null;

        try {
            this.url = new URL(urlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connected = true;
    }


    @Override
    protected ByteArrayOutputStream readResponse() {
        InputStream inputStream = null;
        ByteArrayOutputStream bMap = null;
        String query = null;

        boolean retry = false;

        // A query is built only in POST mode while headers is non-null; each entry becomes one
        // encoded parameter, so {a="1 2"} gives "a=1%202".
        if (timeout == 1 && headers != null) {
            Uri.Builder builder = new Uri.Builder();
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                System.out.println(pair.getKey() + " = " + pair.getValue());
                builder.appendQueryParameter((String) pair.getKey(), (String) pair.getValue());
                // Each entry is removed once used, so the headers map ends up empty and a later
                // call builds no query from it.
                it.remove();
            }
            query = builder.build().getEncodedQuery();
        }

        try {
            connection = (HttpURLConnection) url.openConnection();


            if (timeout == 1) {
                // Cookies, Origin, Referer and Content-Length are added only after connect() has
                // run; Content-Length is the UTF-8 byte count of the query, or 0 without one.
                if (connected) {
                    applyCookies();
                    connection.addRequestProperty("Origin", "https://www.radionomy.com");

                    connection.addRequestProperty("Referer", requestTag);
                    connection.addRequestProperty("Content-Length", query == null ? "0" : String.valueOf(query.getBytes("UTF-8").length));
                }
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.addRequestProperty("X-Requested-With", "XMLHttpRequest");
                connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }

            connection.addRequestProperty("Connection", "keep-alive");
            connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            connection.addRequestProperty("Accept-Encoding", "gzip");
            connection.addRequestProperty("Content-Disposition", "multipart/form-data");

            connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36");

            // Only connecting is limited to 15 seconds; this code sets no read timeout.
            connection.setConnectTimeout(15000);

            // Opening the output stream sends the request headers, so every header has to be added
            // before this block.
            if (timeout == 1 && query != null) {

                OutputStream os = connection.getOutputStream();

                BufferedWriter writer = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                else {
                    writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                }


                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
            }

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // 301, 302 and 303 are not treated as errors: they mark one redirect to follow
                // below, while any other non-200 code disconnects and returns null.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
                    retry = true;
                else {
                    Log.e(OnAirFetcher.class.getName(), "Connection error " + responseCode);
                    if (connection != null)
                        connection.disconnect();
                    if (errorListener != null)
                        errorListener.onError();
                    return null;

                }
            }

            // Cookies from the first response, a redirect response included, are stored before
            // applyCookies() runs for the redirected connection.
            storeCookies();


            if (retry) {
                String location = connection.getHeaderField("Location");
                // open next connection
                URL base = new URL(urlString);
                URL url = new URL(base, location);
                connection.disconnect();
                connection = (HttpURLConnection) url.openConnection();
                applyCookies();

                // The redirected request repeats the POST setup and the body, but sends a
                // different User-Agent and no Accept-Encoding, Origin or Referer.
                if (timeout == 1) {
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                }
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
                connection.setRequestProperty("Content-Disposition", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SAMSUNG SM-G925F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) SamsungBrowser/5.4 Chrome/51.0.2704.106 Mobile Safari/537.36");
                connection.setConnectTimeout(15000);

                if (timeout == 1 && query != null) {

                    OutputStream os = connection.getOutputStream();

                    BufferedWriter writer = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        writer = new BufferedWriter(
                                new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    else {
                        writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                    }


                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                }

                // Only one redirect is followed; if this second code is another redirect, it fails
                // the check below and the call returns null.
                responseCode = connection.getResponseCode();


            }


            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (connection != null)
                    connection.disconnect();

                if (errorListener != null)
                    errorListener.onError();

                return null;
            }

            int contentLength = connection.getContentLength();

            inputStream = connection.getInputStream();

            // The buffer holds 8192 bytes but each read asks for at most 4096.
            byte[] buffer = new byte[8192];
            int length;
            bMap = new ByteArrayOutputStream();

            long start = System.currentTimeMillis();
            long readBytes = 0;

            // The body is unzipped only when Content-Encoding is exactly "gzip"; any other value
            // is copied as received.
            if ("gzip".equals(connection.getContentEncoding())) {
                GZIPInputStream gzip = new GZIPInputStream(inputStream);
                inputStream = gzip;
                while ((length = gzip.read(buffer, 0, 4096)) != -1) {

                    // cancelled is checked after each chunk, so a cancel stops the copy within one
                    // read; finally still disconnects after this return.
                    if (cancelled) {
                        inputStream.close();
                        if (errorListener != null)
                            errorListener.onError();

                        return null;
                    }

                    readBytes += length;

                    bMap.write(buffer, 0, length);
                }
            } else {
                while ((length = inputStream.read(buffer, 0, 4096)) != -1) {

                    if (cancelled) {
                        inputStream.close();
                        if (errorListener != null)
                            errorListener.onError();
                        return null;
                    }
                    readBytes += length;

                    bMap.write(buffer, 0, length);
                }
            }

            // Timing is logged only when at least one byte was read.
            if (readBytes > 0) {
                long end = System.currentTimeMillis();
                Log.d(OnAirFetcher.class.getName(), "end fetching doc in " + (end - start) + " milliseconds");
            }
        } catch (Exception e) {
            if (errorListener != null)
                errorListener.onError();

            e.printStackTrace();
            return null;
        } finally {

            // finally runs on every path, including the early returns above, closing the stream
            // and disconnecting; a failed close also calls onError.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if (errorListener != null)
                        errorListener.onError();
                }

            if (connection != null)
                connection.disconnect();

        }


        // Holds the full response body, decompressed when gzip was reported.
        return bMap;
    }



}
