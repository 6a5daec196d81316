/*
 * Builds a MediaStore audio URI from a media id, streams that item into a timestamped file under
 * the app's tempdata subdirectory and, only if that copy succeeds, hands the copy's path with the
 * new title, album, artist, year and artwork to a PermissionCheckTask and a SaveCallback. The
 * sourceUri and tempFile fields are shared state: WriteCallback reads them later through the
 * SaveCallback's mediaSaver reference, so they must stay set until the write-back finishes.
 * requestWritePermission is a static helper that asks the user for write access to one URI.
 */
package com.melnotec.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.documents.DocumentEntry;
import app.tags.PermissionCheckTask;
import app.util.MediaRepository;

/**
 * Copies a MediaStore audio item to a temp file and tags the copy; WriteCallback then writes the
 * copy back. Each save keeps its own tempFile, named by time and media id.
 */
public class MediaSaver {
  private final Context context;
  /**
   * Set before the stream is opened, so it holds the target URI even when the copy fails;
   * WriteCallback later opens it in "wt" mode.
   */
  Uri sourceUri;
  /**
   * Stays null until a source stream opens, and then points at the file even if writing to it
   * fails.
   */
  File tempFile;


  /**
   * The whole copy runs on the calling thread before the constructor returns, and the tagging task
   * starts only when copyToTempFile reports success.
   */
  MediaSaver(Context context, long media_id, String title, String album, String artist, String year, String artwork){
    this.context = context;
    if (copyToTempFile(context, buildAudioUri(media_id)))
    startCopy(title, album, artist, year, artwork);
  }


  private void startCopy(String title, String album, String artist, String year, String artworkUri) {
    Context ctx = context;
    List<String> playList =  new ArrayList<>();
    ArrayList<DocumentEntry> mediaItems = new ArrayList<>();
    // The task gets a one-element path list, and the same empty mediaItems list goes to both the
    // callback and the task, so both see one shared instance.
    playList.add(tempFile.getPath());
    SaveCallback saveCallback = new SaveCallback(this, ctx, playList, mediaItems, title, album, artist, artworkUri, year);
    PermissionCheckTask initializeTagsTask = new PermissionCheckTask(ctx, playList, mediaItems, saveCallback);
    initializeTagsTask.execute();
  }


  /**
   * Returns true only when every byte was copied and the output was closed without an IOException;
   * a missing source, a null stream or a failed copy all give false.
   */
  private boolean copyToTempFile(Context context, Uri sourceUri) {
    boolean res = false;
    try {
      this.sourceUri = sourceUri;
      InputStream ins = context.getContentResolver().openInputStream(sourceUri);
      if (ins != null) {
        // The name is the timestamp, a dash, the URI's last segment and a fixed ".mp3"; for media
        // id 42 it becomes "<timestamp>-42.mp3" whatever the source format is.
        String dstPath = MediaRepository.getInstance().getAppSubdir("tempdata")
          + File.separator + createTempFileName() + "-" + sourceUri.getLastPathSegment() + ".mp3";
        tempFile = new File(dstPath);
        try {
          OutputStream outputStream = new FileOutputStream(tempFile);
          try {
            // Transfer bytes from in to out
            byte[] buf = new byte[16384];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = ins.read(buf)) > 0) {
              outputStream.write(buf, 0, len);
            }
          } finally {
            outputStream.close();
          }
          // Reached only after the output stream has closed without error.
          res = true;
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          try {
            ins.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }


    return res;
  }

  private static String createTempFileName() {
    Date now = new Date(System.currentTimeMillis());
    // Names are unique only to the second, so two saves of the same id within one second map to
    // the same path.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
    return dateFormat.format(now);
  }

  private Uri buildAudioUri(long id) {
    return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
      String.valueOf(id));
  }


  public static void requestWritePermission(Activity activity, int requestCode, Uri uri) {
    List<Uri> urisToModify = new ArrayList<>();
    urisToModify.add(uri);
    // MediaStore.createWriteRequest needs API 30 or later; the caller shown guards its call with
    // an SDK check for R.
    PendingIntent editPendingIntent = MediaStore.createWriteRequest(activity.getContentResolver(), urisToModify);
    try {
      // The user's answer arrives in the activity's onActivityResult under the given requestCode.
      activity.startIntentSenderForResult(editPendingIntent.getIntentSender(),
        requestCode, null, 0, 0, 0);
    } catch (IntentSender.SendIntentException e) {
      e.printStackTrace();
    }
  }


}
