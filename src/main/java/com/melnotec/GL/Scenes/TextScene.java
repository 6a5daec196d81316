package com.melnotec.GL.Scenes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.Keep;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ScenesManager;
import com.melnotec.GL.utils.TextureHelper;
import com.melnotec.utils.LuaRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.util.MediaRepository;

/**
 * Shows one line of text, set from Lua, on a quad that pulses with the kick.
 */
public class TextScene extends BaseScene {

    private static final int TEXT_WIDTH = 512;
    private static final int TEXT_HEIGHT = 128;

    private FloatBuffer mQuadPositions;
    private FloatBuffer mQuadTextureCoordinates;
    private String text = "";
    private boolean textChanged = true;
    private int[] textTexture;

    public TextScene(Context context, LuaRunner luaRunner, GLRenderer renderer, ScenesManager manager) {
        super(context, luaRunner, "TextScene", renderer, manager);
        final float[] positions = {-1f, -0.25f, 1f, -0.25f, -1f, 0.25f, 1f, 0.25f};
        mQuadPositions = ByteBuffer.allocateDirect(positions.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuadPositions.put(positions).position(0);
        final float[] textureCoordinates = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
        mQuadTextureCoordinates = ByteBuffer.allocateDirect(textureCoordinates.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuadTextureCoordinates.put(textureCoordinates).position(0);
    }

    @Keep
    public synchronized void setText(String text) {
        this.text = text == null ? "" : text;
        textChanged = true;
    }

    /** Draws the text into a bitmap and uploads it; runs on the GL thread. */
    private synchronized void uploadText() {
        Bitmap bitmap = Bitmap.createBitmap(TEXT_WIDTH, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TEXT_HEIGHT * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        if (MediaRepository.getInstance().regularTypeface != null)
            paint.setTypeface(MediaRepository.getInstance().regularTypeface);
        canvas.drawText(text, TEXT_WIDTH / 2f, TEXT_HEIGHT * 0.65f, paint);
        if (textTexture != null) GLES20.glDeleteTextures(1, textTexture, 0);
        textTexture = TextureHelper.loadTextureByBitmap(bitmap);
        bitmap.recycle();
        if (textTexture != null) SetTextures(new Integer[]{textTexture[0]});
        textChanged = false;
    }

    @Override
    public void Update() {
        try {
            super.Update();
            currentSceneTime = mSceneManager.elapsedMillis * 0.001f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Draw() {
        try {
            if (textChanged) uploadText();
            SetGlAttributes(mProgramHandle[0]);
            SetGlTextures();
            SetBaseUniforms();
            GLES20.glUniform1f(mTimeHandle, currentSceneTime);
            GLES20.glUniform1f(mBeatHandle, kickPower);

            float scale = 1f + 0.1f * kickPower;
            Matrix.setIdentityM(mModelMatrix, 0);
            Matrix.scaleM(mModelMatrix, 0, scale, scale, 1f);
            Matrix.multiplyMM(mMVPMatrix, 0, mOrthogonalMatrix, 0, mModelMatrix, 0);

            GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mQuadPositions);
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0, mQuadTextureCoordinates);
            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A new GL context has no text texture yet. */
    @Override
    public void PreDrawInitScenes() {
        textTexture = null;
        textChanged = true;
    }

    @Override
    public boolean isGles3() {
        return false;
    }

    @Override
    public void ReleaseScene() {
        mQuadPositions = null;
        mQuadTextureCoordinates = null;
        textTexture = null;
        super.ReleaseScene();
    }
}
