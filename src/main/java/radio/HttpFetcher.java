/*
 * Downloads an HTTP response body into memory, either as a GET or, when timeout is 1, as a
 * form-encoded POST built from the headers map. readResponse opens its own connection, adds fixed
 * browser-like headers and writes any POST body. It then follows at most one 301, 302 or 303
 * redirect and reads the body, unpacking gzip. Cookies are stored after the first response and
 * applied to the redirected connection. A non-200 final status or any exception calls
 * errorListener and returns null, while cancellation returns null without calling it.
 */
package radio;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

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

public class HttpFetcher extends app.ui.tracker.HttpFetcher {
   public HttpFetcher(String urlString, int timeout, Map<String, String> headers) {
      super(urlString, timeout, headers);
   }

   @Override
   protected void connect() {
      // do nothing here
   }

   @Override
   protected ByteArrayOutputStream readResponse() {
      int statusCode;
      InputStream inputStream = null;
      try {
         String postMessage = null;
         // a value of 1 selects a POST request that sends the map as form data
         if (timeout == 1 && headers != null) {
            Uri.Builder builder = new Uri.Builder();
            // Each entry is copied into the form body and then removed through the iterator, so
            // the caller's map is left empty afterwards. A map whose iterator cannot remove throws
            // here, which ends in the general catch.
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext()) {
               Map.Entry pair = (Map.Entry)it.next();
               System.out.println(pair.getKey() + " = " + pair.getValue());
               builder.appendQueryParameter((String) pair.getKey(), (String) pair.getValue());
               it.remove();
            }
            Uri uri = builder.build();
            // Example: entries id=5 and page=2 give "id=5&page=2", with values percent-encoded and
            // order following the map's iteration.
            postMessage = uri.getEncodedQuery();
         }
         connection = (HttpURLConnection) url.openConnection();
         if (timeout == 1) {
            // Cookies, Origin, Referer (taken from requestTag) and Content-Length are added only
            // when connected is set. Content-Length is the body's UTF-8 byte count, for example 11
            // for "id=5&page=2", or 0 when there is no body.
            if (connected) {
               applyCookies();
               connection.addRequestProperty("Origin", "https://onlineradiobox.com");
               connection.addRequestProperty("Referer", requestTag);
               connection.addRequestProperty("Content-Length", postMessage == null ? "0" : String.valueOf(postMessage.getBytes("UTF-8").length));
            }
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("X-Requested-With", "XMLHttpRequest");
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
         }
         // These headers go on GET and POST alike. The explicit gzip request is why the read step
         // may wrap a GZIPInputStream.
         connection.addRequestProperty("Connection", "keep-alive");
         connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
         connection.addRequestProperty("Accept-Encoding", "gzip");
         connection.addRequestProperty("Content-Disposition", "multipart/form-data");
         connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36");

         // The connect timeout is a fixed 15 seconds. In this method the timeout field only acts
         // as the mode flag, and no read timeout is set.
         connection.setConnectTimeout(15000);
         // The body has to be written before getResponseCode, because that call sends the request
         // and the connection can no longer take output.
         if(timeout == 1 && postMessage != null) {
            OutputStream out = connection.getOutputStream();

            BufferedWriter writer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
               // For Android API 19 (4.4) and newer only
               writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            } else {
               writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            }
            writer.write(postMessage);
            writer.flush();
            writer.close();

            out.close();
         }

         statusCode = connection.getResponseCode();
         // normal response code 200; redirect response code 302, 301, 303
         boolean redirect = false;
         // A 200 goes on directly and 301, 302 or 303 lead to one manual redirect. Any other code
         // ends the call with an error callback and null.
         if (statusCode != HttpURLConnection.HTTP_OK) {
            if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
               redirect = true;
            } else {
               Log.e(HttpFetcher.class.getName(), "Connection error " + statusCode);
               if (connection != null) connection.disconnect();
               if (errorListener != null) {
                  errorListener.onError();
               }
               return null;
            }
         }
         // store cookie
         storeCookies();

         // Only one redirect is followed. The second status is compared with 200 alone, so a
         // chained redirect counts as a failure.
         if (redirect) {
            // open the new connection again
            String location = connection.getHeaderField("Location");
            URL baseUrl = new URL(urlString);
            URL newUrl = new URL(baseUrl, location);
            Log.d(HttpFetcher.class.getName(), "Redirect to URL : " + newUrl);
            connection.disconnect();
            connection = (HttpURLConnection) newUrl.openConnection();
            applyCookies();
            // The redirected request sets headers rather than adding them and sends Content-Type
            // even for GET. It omits Accept-Encoding, Origin, Referer and Content-Length, and uses
            // a mobile User-Agent.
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
            // The same form body is sent again, so even a 303 answer is followed with a POST.
            if(timeout == 1 && postMessage != null) {
               OutputStream out = connection.getOutputStream();

               BufferedWriter writer;
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                  // For Android API 19 (4.4) and newer only
                  writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
               } else {
                  writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
               }
               writer.write(postMessage);
               writer.flush();
               writer.close();

               out.close();
            }
            statusCode = connection.getResponseCode();
         }
         if (statusCode != HttpURLConnection.HTTP_OK) {
            if (connection != null) connection.disconnect();
            if (errorListener != null) {
               errorListener.onError();
            }
            return null;
         }
         inputStream = connection.getInputStream();
         // Reads go in 4096-byte steps although the buffer holds 8192, and the whole body collects
         // in memory.
         byte[] buffer = new byte[8192];
         long startTime;
         int bytesRead;
         long totalByteSize = 0;
         startTime = System.currentTimeMillis();
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         // Because Accept-Encoding is set explicitly, a gzip body arrives compressed and is
         // unpacked here. Only gzip is asked for.
         if ("gzip".equals(connection.getContentEncoding())) {
            GZIPInputStream gis = new GZIPInputStream(inputStream);
            inputStream = gis;
            while ((bytesRead = gis.read(buffer, 0, 4096)) != -1) {
               // Cancellation is checked after each chunk and returns null without calling
               // errorListener; the finally block still closes and disconnects.
               if (cancelled) {
                  inputStream.close();
                  return null;
               }
               totalByteSize += bytesRead;
               baos.write(buffer, 0, bytesRead);
            }
         }
         else {
            while ((bytesRead = inputStream.read(buffer, 0, 4096)) != -1) {
               if (cancelled) {
                  inputStream.close();
                  return null;
               }
               totalByteSize += bytesRead;
               baos.write(buffer, 0, bytesRead);
            }
         }
         // totalByteSize only decides whether the timing line is logged.
         if (totalByteSize > 0) Log.d(HttpFetcher.class.getName(), "end fetching doc in " + (System.currentTimeMillis() -
                 startTime) + " milliseconds");
         // If closing fails, an error is reported, but the body already read is still returned.
         try {
            inputStream.close();
         } catch (IOException e) {
            if (errorListener != null) {
               errorListener.onError();
            }
         }
         if (connection != null) connection.disconnect();
         return baos;
      } catch (Exception e) {
         e.printStackTrace();
         if (errorListener != null) {
            errorListener.onError();
         }
         return null;
      } finally {
         // This block runs on every exit, so the stream is closed and the connection disconnected
         // again even after the explicit calls above. A close error at this point is ignored.
         if (inputStream != null) {
            try {
               inputStream.close();
            } catch (IOException e1) {
            }
         }
         if (connection != null) connection.disconnect();
      }
   }
}
