/*
 * Helpers for images, networking and playback numbers. Each bitmap decoder first reads only the
 * image bounds, then decodes at a power-of-two sample size from calculateInSampleSize.
 * decodeSampledStream buffers the whole stream in memory and hands the bytes to
 * decodeSampledBitmap. decodeSampledUri opens the URI twice, because the bounds pass consumes and
 * closes its first stream. The instance methods keep no state: they test a bitmap strip for
 * darkness, find a local IPv4 address, check for an active network, and convert between
 * percentages, milliseconds and display strings.
 */
package com.melnotec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.LiquidApplication;

public class MediaUtils {

  public MediaUtils() {
    new AtomicInteger(1);
  }

  /**
   * Returns the largest power of two that keeps both sides at or above the request, or 1 when the
   * image already fits. Example: a 4000x3000 image with a 1000x750 request gives 4, which decodes
   * at 1000x750.
   */
  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      // Doubling stops once halving again would drop either side below the requested size.
      while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
          inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  public static Bitmap decodeSampledBitmap(byte[] imageData, int sampleWidth, int sampleHeight) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds set, decoding allocates no pixels and only fills outWidth and
    // outHeight.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    options.inSampleSize = calculateInSampleSize(options, sampleWidth, sampleHeight);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
  }

  public static Bitmap decodeSampledStream(InputStream is, int sampleWidth, int sampleHeight){
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try{
      byte[] buffer = new byte[1024];
      int len;
      // The loop reads until end of stream; an IOException returns null without decoding. The
      // method never closes is, so the caller keeps ownership of it.
      while ((len = is.read(buffer))>0){
        baos.write(buffer,0,len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }finally {
      try {
        baos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return decodeSampledBitmap(baos.toByteArray(), sampleWidth, sampleHeight);
  }

  /**
   * A FileNotFoundException from either openInputStream call reaches the caller instead of being
   * caught.
   */
  public static Bitmap decodeSampledUri(Context ctx, Uri uri, int sampleWidth, int sampleHeight) throws FileNotFoundException {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    InputStream is = ctx.getContentResolver().openInputStream(uri);
    options.inJustDecodeBounds = true;
    try {
      BitmapFactory.decodeStream(is, null, options);
    } finally {
      closeQuietly(is);
    }
    options.inSampleSize = calculateInSampleSize(options, sampleWidth, sampleHeight);
    options.inJustDecodeBounds = false;
    // A fresh stream is needed because the bounds pass has already read and closed the first one.
    InputStream second = ctx.getContentResolver().openInputStream(uri);
    try {
      return BitmapFactory.decodeStream(second, null, options);
    } finally {
      closeQuietly(second);
    }
  }

  private static void closeQuietly(InputStream in) {
    if (in == null) {
      return;
    }
    try {
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Scales playRect[1] from screen pixels to bitmap pixels with bitmap height over screen height,
   * takes a strip 22 times LiquidApplication.density tall, and reports dark when at least 45% of
   * the strip's area is pixels with luma under 150. Example: bitmap 500x1000, screen height 2000,
   * playRect[1] 800 and density 3 give y 400, h 33, area 16500 and a limit of 7425 dark pixels.
   */
  public static boolean isDarkRegion(Context ctx, Bitmap bmp, int[] playRect){
    DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
    int sHeight = metrics.heightPixels;
    float y = (float)bmp.getHeight() / sHeight * playRect[1];
    float h = (float)bmp.getHeight() / sHeight * (22*LiquidApplication.density);
    float area = bmp.getWidth() * h;
    float area_limit = area*0.45f;
    int darknessCount = 0;
    int[] pixels = new int[bmp.getWidth() * (int) h];
    // The strip must lie inside the bitmap, or getPixels throws IllegalArgumentException.
    bmp.getPixels(pixels, 0, bmp.getWidth(), 0, (int)y, bmp.getWidth(), (int)h);
    for (int pixel : pixels) {
      int red = Color.red(pixel);
      int green = Color.green(pixel);
      int blue = Color.blue(pixel);

      // Uses the Rec. 601 luma weights, on a 0 to 255 scale.
      double lum = (0.299 * red + 0.587 * green + 0.114 * blue);
      if (lum < 150) {
        darknessCount++;
      }

    }

    return darknessCount >= area_limit;
  }

  /**
   * Returns the first non-loopback IPv4 address in interface enumeration order, or null when there
   * is none or any exception occurs.
   */
  public String getLocalIpAddress(){
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses(); enumIPAddr.hasMoreElements();) {
          InetAddress inetAddress = enumIPAddr.nextElement();
          if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
            return inetAddress.getHostAddress();
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public int percentOf(long value, long total) {
    int result = 0;
    double dres = 0.0;
      // A total of zero or less gives 0 and so avoids dividing by zero; otherwise the cast
      // truncates, so 1 of 3 gives 33.
      if (total > 0) {
        dres = (double)value / total * 100;

        result = (int) dres;
      }
      return result;
  }

  public boolean isNetworkAvailable(Context context){
    ConnectivityManager cm = (ConnectivityManager)
      context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
    // Only checks that some active network info exists; it does not call isConnected.
    return activeNetwork != null;
  }

  /**
   * Minutes and seconds are always zero-padded, and hours appear only when nonzero. Example:
   * 3725000 ms gives hours 1, minutes 2, seconds 5, so "1:02:05"; 65000 ms gives "01:05".
   */
  public String formatDuration(long ms){
    StringBuilder res = new StringBuilder();
    int hours = (int) (ms / 3600000);
    int remainder = (int) (ms % 3600000);
    int minutes = remainder / 60000;
    int seconds = (int) (ms % 60000 / 1000);
    if (hours > 0){
      res.append(hours);
      res.append(":");
    }
    if (minutes < 10){
      res.append("0");
      res.append(minutes);
      res.append(":");
    } else {
    res.append(minutes);
    res.append(":");
    }
    if (seconds < 10){
      res.append("0");
      res.append(seconds);
    } else {
      res.append(seconds);
    }
    return res.toString();
  }


  /**
   * Both the duration and the result are truncated to whole seconds. Example: position 50 with
   * duration 125500 gives dur 125, then 62.5 truncated to 62, so 62000.
   */
  public long percentToMillis(float position, int duration){
    int durSeconds;
    int dur = duration / 1000;
    durSeconds = (int) (position / 100.0 * dur);
    return (long) durSeconds * 1000;
  }




}
