package com.melnotec.GL.Scenes;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ScenesManager;
import com.melnotec.GL.primitives.Plane;
import com.melnotec.utils.LuaRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A textured plane lit by a point light that circles over it; the snare speeds the light up, the
 * kick brightens it and the hat tilts the plane.
 */
public class Scene8 extends BaseScene {

    private Plane object;
    private final float[] mTempMatrix = new float[16];
    private FloatBuffer mPlanePositions;
    private FloatBuffer mPlaneNormals;
    private FloatBuffer mPlaneTextureCoordinates;
    private ShortBuffer mPlaneIndices;
    private final int mIndicesCount;
    private final float[] lightPosition = new float[3];
    private float lightAngle;
    private float tilt;

    public Scene8(Context context, LuaRunner luaRunner, GLRenderer renderer, ScenesManager manager) {
        super(context, luaRunner, "Scene8", renderer, manager);
        object = new Plane(4, 4, 1, 32, 32);
        mIndicesCount = object.indices.length;
        mPlanePositions = ByteBuffer.allocateDirect(object.vertices.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPlanePositions.put(object.vertices).position(0);
        mPlaneNormals = ByteBuffer.allocateDirect(object.normals.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPlaneNormals.put(object.normals).position(0);
        mPlaneTextureCoordinates = ByteBuffer.allocateDirect(object.textureCoords.length * mBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPlaneTextureCoordinates.put(object.textureCoords).position(0);
        mPlaneIndices = ByteBuffer.allocateDirect(mIndicesCount * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        mPlaneIndices.put(object.indices).position(0);
    }

    @Override
    public void Update() {
        try {
            super.Update();
            float beater = (float) (powerDb * BeaterPowerLevel);
            lightAngle += 0.01f + 0.02f * snarePower + 0.01f * beater;
            tilt += (hatPower * 10f - tilt) * 0.1f;
            lightPosition[0] = (float) Math.cos(lightAngle) * 1.5f;
            lightPosition[1] = (float) Math.sin(lightAngle) * 1.5f;
            lightPosition[2] = 0.5f + 0.5f * kickPower;
            ownTimeScaling += (long) (beater * FinalScalingPowerLevel);
            currentSceneTime = (mSceneManager.elapsedMillis + ownTimeScaling) * 0.001f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Draw() {
        try {
            SetGlAttributes(mProgramHandle[0]);
            SetGlTextures();
            SetBaseUniforms();
            GLES20.glUniform1f(mTimeHandle, currentSceneTime);
            GLES20.glUniform3fv(GLES20.glGetUniformLocation(mProgramHandle[0], "u_LightPos"), 1, lightPosition, 0);

            Matrix.setIdentityM(mModelMatrix, 0);
            Matrix.translateM(mModelMatrix, 0, 0f, 0f, -5f);
            Matrix.rotateM(mModelMatrix, 0, -20f - tilt, 1f, 0f, 0f);
            Matrix.multiplyMM(mTempMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
            Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mTempMatrix, 0);
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            GLES20.glUniformMatrix4fv(mModelMatrixHandle, 1, false, mModelMatrix, 0);

            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mPlanePositions);
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glVertexAttribPointer(mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, mPlaneNormals);
            GLES20.glEnableVertexAttribArray(mNormalHandle);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0, mPlaneTextureCoordinates);
            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndicesCount, GLES20.GL_UNSIGNED_SHORT, mPlaneIndices);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void PreDrawInitScenes() {
    }

    @Override
    public boolean isGles3() {
        return false;
    }

    @Override
    public void ReleaseScene() {
        mPlanePositions = null;
        mPlaneNormals = null;
        mPlaneTextureCoordinates = null;
        mPlaneIndices = null;
        object.free();
        object = null;
        super.ReleaseScene();
    }
}
