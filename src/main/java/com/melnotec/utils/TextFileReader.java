/*
 * Reads a whole file by path, or a whole app asset, into bytes and decodes them with EncodingUtils
 * using the charset name "ANSI". Both methods return an empty string when an IOException occurs.
 */
package com.melnotec.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class TextFileReader {
  public static String readFile(Context c, String filename){
    String res="";

    try{
      FileInputStream fis = new FileInputStream( filename );
      BufferedInputStream bufIns = new BufferedInputStream(fis);

      int length = bufIns.available();
      byte[] buffer = new byte[length];
      bufIns.read(buffer);
      bufIns.close();
      fis.close();
      res = EncodingUtils.getString(buffer,"ANSI");

    }catch(IOException e){
      e.printStackTrace();
    }

    return res;
  }


  public static String readAsset(Context c, String assetName){
    String res="";

    try{
      InputStream ins = c.getResources().getAssets().open(assetName);
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        // Reading until -1 gets the whole asset whatever its size, without relying on a size
        // estimate.
        while ((length = ins.read(buffer)) != -1) {
          out.write(buffer, 0, length);
        }
        res = EncodingUtils.getString(out.toByteArray(), "ANSI");
      } finally {
        // The asset stream is closed even when decoding throws.
        ins.close();
      }

    }catch(IOException e){
      e.printStackTrace();
    }

    return res;
  }
}
