/*
 * Reports a finished download's saved path, or that the download failed.
 */
package com.melnotec.utils;

public interface DownloadCallback {
  void onDownloaded(String filename);
  void onDownloadFailed();
}
