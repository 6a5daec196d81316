/*
 * Listens for a TagWriteTask's result and on completion streams the tagged temp file held by the
 * SaveCallback's MediaSaver back over the original MediaStore item, then deletes the temp file.
 * Errors are only logged and progress is ignored. When Android 11 or later refuses the write with
 * a RecoverableSecurityException, it asks the user for access through
 * MediaSaver.requestWritePermission, using the SaveCallback's context as the Activity.
 */
package com.melnotec.utils;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.tags.TagWriteTask;

class WriteCallback implements TagWriteTask.TagWriteListener {
  final SaveCallback saveCallback;

  WriteCallback(SaveCallback saveCallback) {
    this.saveCallback = saveCallback;
  }

  @Override
  public void onError() {
    Log.e(WriteCallback.class.getName(), "onFailure");
  }
  @Override
  public void onProgress(int progress) {

  }

  @Override
  public void onComplete() {
    InputStream tempFileIS = null;
    OutputStream outputStream = null;
    try {
      // Copy the temporary file to the original source
      tempFileIS = new FileInputStream(saveCallback.mediaSaver.tempFile.getPath());
      // Mode "wt" truncates the target first, so a shorter tagged file leaves no leftover bytes
      // from the original.
      ParcelFileDescriptor parcelFileDescriptor = saveCallback.context.getContentResolver().
        openFileDescriptor(saveCallback.mediaSaver.sourceUri, "wt");

      // AutoCloseOutputStream closes the file descriptor when the stream is closed, so the finally
      // block needs to close only the stream.
      outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor);

      // Transfer bytes from in to out
      byte[] buf = new byte[16384];
      int len;
      while ((len = tempFileIS.read(buf)) > 0) {
        outputStream.write(buf, 0, len);
      }
      // Delete the temporary file
      if (saveCallback.mediaSaver.tempFile != null) {
        saveCallback.mediaSaver.tempFile.delete();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (e instanceof RecoverableSecurityException) {
          // This cast requires the SaveCallback context to be an Activity; any other context
          // throws ClassCastException.
          Activity activity = (Activity) saveCallback.context;

          // Ask the user to grant write access to the file.
          MediaSaver.requestWritePermission(activity, 26, saveCallback.mediaSaver.sourceUri);
        }
      }
    } finally {
      if (tempFileIS != null) {
        try {
          tempFileIS.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

  }
}
