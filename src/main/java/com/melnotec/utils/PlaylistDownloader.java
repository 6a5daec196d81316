/*
 * Downloads a URL on its own thread into the app's tempdata folder and reports the saved path, or
 * a failure, through DownloadCallback. run keeps calling download until the thread is interrupted.
 * The callback is cleared after its first use, so later rounds do not report again. cancel both
 * clears the callback and stops the copy loop.
 */
package com.melnotec.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.MediaRepository;

public class PlaylistDownloader extends Thread {

  private final String url;
  private String savedPath;
  private DownloadCallback callback;
  private boolean stopped;

  public PlaylistDownloader(DownloadCallback callback, String url) {
    this.url = url;
    this.savedPath = null;
    this.callback = callback;
    this.stopped = false;
  }

  private void download(String url) throws IOException {
    String downloadDirectory = MediaRepository.getInstance().getAppSubdir("tempdata");

    String fileName;
    URL mURL = new URL(url);
    HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
    conn.setConnectTimeout(10000);
    int responseCode = conn.getResponseCode();

    // always check HTTP response code first
    if (responseCode == HttpURLConnection.HTTP_OK) {
      String disposition = conn.getHeaderField("Content-Disposition");
      String contentType = conn.getContentType();
      int contentLength = conn.getContentLength();

      try {
        if (disposition != null) {
          // extracts file name from header field
          int index = disposition.indexOf("filename=");
          if (index > 0) {
            // For `attachment; filename="list.pls"`, index is 12. Starting at index + 10 skips the
            // 9 characters of filename= and the opening quote, and dropping the last character
            // removes the closing quote, leaving list.pls.
            fileName = disposition.substring(index + 10,
                disposition.length() - 1);
          } else {
            // A header where filename= is missing, or sits at position 0, leaves the name empty.
            fileName = "";
          }
        } else {
          // extracts file name from URL
          fileName = url.substring(url.lastIndexOf("/") + 1);
        }
      } catch (Exception e) {
        // Substring errors from a header too short for these offsets land here and fall back to a
        // timestamped name.
        fileName = "playlist_" + System.currentTimeMillis() + ".pls";
      }
      // getName drops any directory part, so the file stays inside tempdata.
      fileName = new File(fileName).getName();
      if (fileName.equals(".") || fileName.equals("..")) {
        fileName = "playlist_" + System.currentTimeMillis() + ".pls";
      }

      System.out.println("Content-Type = " + contentType);
      System.out.println("Content-Disposition = " + disposition);
      System.out.println("Content-Length = " + contentLength);
      System.out.println("fileName = " + fileName);

      // opens input stream from the HTTP connection
      InputStream inputStream = conn.getInputStream();
      savedPath = downloadDirectory + File.separator + fileName;
      // opens an output stream to save into file
      FileOutputStream outputStream = new FileOutputStream(savedPath);

      int bytesRead;
      byte[] buffer = new byte[4096];
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        // Checked once per 4096-byte chunk, so an interrupt or cancel stops writing mid-file.
        // After an interrupt alone, the partial file's path is still passed to the callback.
        if (isInterrupted() || stopped) { break; }
        outputStream.write(buffer, 0, bytesRead);
      }

      outputStream.close();
      inputStream.close();

      if (callback != null) {
        callback.onDownloaded(savedPath);
        callback = null;
      }

    } else {
      if (callback != null) {
        callback.onDownloadFailed();
        callback = null;
      }
    }
    conn.disconnect();
  }

  public void cancel() {
    stopped = true;
    callback = null;
  }

  @Override
  public void run() {
    while (!isInterrupted()) {
      try {
        download(url);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
