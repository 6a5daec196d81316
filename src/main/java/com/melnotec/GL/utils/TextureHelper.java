package com.melnotec.GL.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads bitmaps as GL_TEXTURE_2D textures. Must run on the GL thread.
 */
public class TextureHelper {

    /**
     * Uploads the bitmap into a new texture (linear filtering, edge clamping) and returns its id
     * in a one-element array, or null when the bitmap is null or GL gave no texture name.
     */
    public static int[] loadTextureByBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] == 0) return null;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureHandle;
    }

    /**
     * Decodes an image from the assets and uploads it; returns the texture id, or 0 when the file
     * cannot be read or decoded.
     */
    public static int loadTextureByFileName(Context context, String fileName) {
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(fileName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        int[] handle = loadTextureByBitmap(bitmap);
        if (bitmap != null) bitmap.recycle();
        return handle == null ? 0 : handle[0];
    }
}
