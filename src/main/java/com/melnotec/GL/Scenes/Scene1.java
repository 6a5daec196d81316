/*
 * Draws a full-screen quad whose shader time, beat and transition uniforms follow audio levels.
 * The constructor fills three direct float buffers once, for the quad's corner positions,
 * per-vertex colours and texture coordinates. Update turns drum and power levels into currentPower
 * and advances currentSceneTime, and Draw then sends both as uniforms, so Update must run before
 * Draw in each frame. The @Keep setters write blur, bloom and colour uniforms into program 0 by
 * looking up each location by name on every call. ReleaseScene empties and drops the buffers
 * before the base class releases its own resources.
 */
package com.melnotec.GL.Scenes;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.Keep;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ScenesManager;
import com.melnotec.utils.LuaRunner;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.util.MediaRepository;

public class Scene1 extends BaseScene {

    private final int mPositionDataSize = 2;
    private float currentPower;
    private FloatBuffer mQuadPositions;
    private FloatBuffer mQuadColors;
    private FloatBuffer mQuadTextureCoordinates;
    private final int UIColor;
    private final float[] mTempMatrix = new float[16];

    public Scene1(Context context, LuaRunner luaRunner, GLRenderer renderer, ScenesManager manager) {
        super(context, luaRunner, "Scene1", renderer, manager);

        // Four vertices of two floats at four bytes each is 32 bytes; native byte order is needed
        // because GL reads this memory directly.
        mQuadPositions = ByteBuffer.allocateDirect(4 * mPositionDataSize * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The corners run bottom-left, bottom-right, top-left, top-right, so a four-vertex
        // triangle strip makes two triangles that cover clip space from -1 to 1.
        final float[] mQuadPositionDate = new float[] { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
        ((Buffer) mQuadPositions.put(mQuadPositionDate)).position(0);

        // Four vertices of RGBA floats at four bytes each is 64 bytes.
        mQuadColors = ByteBuffer.allocateDirect(4 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        final float[] mQuadColorDate = new float[] { 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f };
        ((Buffer) mQuadColors.put(mQuadColorDate)).position(0);

        mQuadTextureCoordinates = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // V is flipped against position, so the bottom-left corner samples (0,1) and the top-left
        // corner samples (0,0).
        final float[] mQuadTextureDate = new float[] { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f, };
        ((Buffer) mQuadTextureCoordinates.put(mQuadTextureDate)).position(0);

        // The colour is read once here; later changes in the repository reach setRGB only when a
        // new scene is built.
        UIColor = MediaRepository.getInstance().getSelectedTextColor();
    }

    @Override
    public void Update(){
         try {
            super.Update();
            currentPower = (float) (powerDb * BeaterPowerLevel);
            // Each drum adds a small weighted share; for example kickPower 10 adds 0.07.
            currentPower += kickPower*0.007 + snarePower*0.0005f + hatPower * 0.002;
            // The wrap is checked before the increment, so time can pass 1,000,000 by one step
            // before it returns to 0.
            if (currentSceneTime>1000000){currentSceneTime=0;}
            // The step grows with the square of power, so currentPower 2 adds 4, plus TweenStep
            // times FinalScalingPowerLevel times 0.0001.
            currentSceneTime += currentPower * currentPower + mSceneManager.TweenStep * FinalScalingPowerLevel * 0.1 * (0.001f);
           }
           catch (Exception e){
             e.printStackTrace();
           }
   }

    @Override
    public void Draw() {
         try {

            SetGlAttributes(this.mProgramHandle[0]);
            SetGlTextures();
            SetBaseUniforms();

            // Model and orthographic matrices are both reset to identity, so the MVP ends up equal
            // to the view matrix.
            Matrix.setIdentityM(mModelMatrix, 0);
            Matrix.setIdentityM(mOrthogonalMatrix, 0);
            Matrix.multiplyMM(mTempMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
            Matrix.multiplyMM(mMVPMatrix, 0, mOrthogonalMatrix, 0, mTempMatrix, 0);

            // Sends the transition as a fraction; 500 ms becomes 0.5, and with a transitionTime of
            // 2 the uniform is 0.25.
            GLES20.glUniform1f(mTransitionHandle, mSceneManager.transitionTimeMillis * 0.001f / mRenderer.transitionTime);
            GLES20.glUniform1f(mTimeHandle, currentSceneTime);
            GLES20.glUniform1f(mBeatHandle, currentPower * 0.1f);
            drawQuad();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void PreDrawInitScenes() {
    }

    private void drawQuad() {

        try {
            // Pass in the position information
            GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mQuadPositions);
            GLES20.glEnableVertexAttribArray(mPositionHandle);

            // Pass in the color information
            if (mColorHandle > 0) {
                GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false, 0, mQuadColors);
                GLES20.glEnableVertexAttribArray(mColorHandle);
            }

            if (mTextureCoordinateHandle > 0){
                GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, mQuadTextureCoordinates);
                GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
            }

            // Pass in the MVP matrix and draw the quad
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            // Four strip vertices give the two triangles of the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        catch (Exception e){
        e.printStackTrace();
        }
    }

    @Override
    public boolean isGles3() {
        return false;
    }

    @Keep
    public void SetBlurAmount(float amount) {
        // Only the upper bound is clamped; values below 5, negatives included, pass through
        // unchanged.
        if (amount > 5) {
            amount = 5;
        }
        // glUniform writes to the program in use, so the program is made current first; this needs
        // the GL context's thread.
        GLES20.glUseProgram(mProgramHandle[0]);
        int blurAmountUniformLocation = GLES20.glGetUniformLocation(mProgramHandle[0], "blurAmount");
        GLES20.glUniform1f(blurAmountUniformLocation, amount);
    }

    @Keep
    public void SetBlurScale(float scale) {
        GLES20.glUseProgram(mProgramHandle[0]);
        int blurScaleUniformLocation = GLES20.glGetUniformLocation(mProgramHandle[0], "blurScale");
        GLES20.glUniform1f(blurScaleUniformLocation, scale);
    }

    @Keep
    public void SetBlurStrength(float strength){
        GLES20.glUseProgram(mProgramHandle[0]);
        int blurStrengthUniformLocation = GLES20.glGetUniformLocation(mProgramHandle[0], "blurStrength");
        GLES20.glUniform1f(blurStrengthUniformLocation, strength);
    }

    @Keep
    public void SetDirectionHandle(int direction){
        GLES20.glUseProgram(mProgramHandle[0]);
        int directionHandle = GLES20.glGetUniformLocation(mProgramHandle[0], "direction");
        GLES20.glUniform1i(directionHandle,direction);
    }
    @Keep
    public void SetBloomColor(float r,float g,float b)
    {
        GLES20.glUseProgram(mProgramHandle[0]);
        int blurColorHandle = GLES20.glGetUniformLocation(mProgramHandle[0], "blurColor");
        GLES20.glUniform3f(blurColorHandle,r,g,b);
    }
    @Keep
    public void setRGB(){
        GLES20.glUseProgram(mProgramHandle[0]);
        int UIColorRGBUniformLocation = GLES20.glGetUniformLocation(mProgramHandle[0], "UIColor");
        // Colour channels from 0 to 255 are scaled to 0 to 1, so a red of 255 becomes 1.0.
        GLES20.glUniform3f(UIColorRGBUniformLocation, (float)Color.red(UIColor) / 255f,(float)Color.green(UIColor) / 255f,(float)Color.blue(UIColor) / 255f);
    }
    @Override
    public void ReleaseScene() {
        ((Buffer) mQuadPositions).limit(0);
        ((Buffer) mQuadColors).limit(0);
        ((Buffer) mQuadTextureCoordinates).limit(0);
        // The buffers are dropped after their limits are set to 0, so any draw after release
        // throws inside the try blocks and is only printed.
        mQuadPositions = null;
        mQuadColors = null;
        mQuadTextureCoordinates = null;
        super.ReleaseScene();
    }
}
