/*
 * Renders a rotating torus whose speed follows the music. The constructor builds the mesh once and
 * copies its arrays into GL-ready buffers. Each Update turns the audio level and beat flags into a
 * target power and starts a tween of soundTweener toward it when no tween is running; the END
 * callback clears the running flag so the next Update can start another. Draw reads the tweened
 * power to advance a counter that rolls the camera and spins the model, then draws the mesh.
 * ReleaseScene empties the buffers and frees the torus before the base release.
 */
package com.melnotec.GL.Scenes;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ScenesManager;
import com.melnotec.GL.Tweens.SoundTweener;
import com.melnotec.GL.primitives.Torus;
import com.melnotec.utils.LuaRunner;

import easing.Easings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Scene6 extends BaseScene {

    /**
     * Accumulated angle in degrees, advanced once per Draw; it feeds both the model rotation and
     * the camera's up vector.
     */
    private float counter = 0;
    private SoundTweener soundTweener;
    private TweenCallback callback;
    /**
     * Together with tweenEnded, gates Update so only one power tween is started at a time.
     */
    private boolean tweenStarted = false;
    private boolean tweenEnded = false;
    private double currentPower;

    private Torus object;
    private FloatBuffer mVertexPositions;
    private final int mPositionDataSize = 3;
    private FloatBuffer mVertexColors;
    private FloatBuffer mTextureCoordinates;
    private ShortBuffer mTorusIndices;
    private FloatBuffer mTorusNormals;

    private final int mNormalDataSize = 3;

    /**
     * Number of indices passed to glDrawElements; fixed by the torus built in the constructor.
     */
    private final Integer mIndicesCount;

    public Scene6(Context _context, LuaRunner _luaRunner, GLRenderer _mRenderer, ScenesManager _sceneManager) {

        super(_context, _luaRunner, "Scene6", _mRenderer, _sceneManager);

        // Update registers this callback for TweenCallback.END only, so type 4 is the end event;
        // clearing tweenStarted and setting tweenEnded lets the next Update start a fresh tween.
        callback = (type, source) -> {
            if (type == 4) {
                tweenStarted = false;
                tweenEnded = true;
            }
        };

        object = new Torus((short) 40, (short) 20, 3.5f, 0.75f);

        mIndicesCount = object.indices.length;

        // Each float takes 4 bytes; direct, native-order buffers let GL read the data without
        // copying. position(0) after put rewinds so GL reads from the first element.
        mVertexPositions = ByteBuffer.allocateDirect(object.vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexPositions.put(object.vertices).position(0);
        mVertexColors = ByteBuffer.allocateDirect(object.colors.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexColors.put(object.colors).position(0);
        mTextureCoordinates = ByteBuffer.allocateDirect(object.textureCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureCoordinates.put(object.textureCoords).position(0);

        // Indices are shorts, hence 2 bytes each, matching GL_UNSIGNED_SHORT in drawObject.
        mTorusIndices = ByteBuffer.allocateDirect(mIndicesCount * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        mTorusIndices.put(object.indices).position(0);
        mTorusNormals = ByteBuffer.allocateDirect(object.normals.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTorusNormals.put(object.normals).position(0);

        soundTweener = new SoundTweener();
    }

    private void drawObject() {
        try {
            // Pass in the position information
            GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
                    0, mVertexPositions);

            GLES20.glEnableVertexAttribArray(mPositionHandle);

            // Pass in the texture coordinate information
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false,
                    0, mTextureCoordinates);

            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

            GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false,
                    0, mTorusNormals);

            GLES20.glEnableVertexAttribArray(mNormalHandle);

            // Builds projection * view * model, with the model matrix set in Draw just before this
            // call.
            Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
            Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

            // The index buffer is read as a single triangle strip of mIndicesCount indices.
            GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, mIndicesCount, GLES20.GL_UNSIGNED_SHORT, mTorusIndices);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Draw() {
        try {
            //set default matrices
            gluPerspective(120, 0.01f, 100.0f);
            SetGlAttributes(mProgramHandle[0]);
            SetGlTextures();
            SetBaseUniforms();

            GLES20.glUniform1f(mTimeHandle, currentSceneTime);

            // Adds at least 0.2 per frame; a tweened power of 4.05 adds 0.405 + 0.2 = 0.605.
            counter += soundTweener.getPower() / 10f + 0.2f;

            // The eye stays at (-3.5, 0, 0) looking toward (-3.5, 2, 0); only the up vector
            // changes, so the camera rolls. The constant converts degrees to radians: at counter
            // 270 the x part is 2 * sin(90°) = 2.
            Matrix.setLookAtM(mViewMatrix, 0, -3.5f, 0.0f, 0.0f,
                    -3.5f, 2.0f,
                    0.0f,
                    2.0f * (float) Math.sin(((counter / 3f) * 0.017453f)), 0.0f,
                    (float) Math.cos(((counter / 4.0f) * 0.017453f)));

            Matrix.setIdentityM(mModelMatrix, 0);

            // Spins the torus about Z at 0.3 degrees per counter unit.
            Matrix.rotateM(mModelMatrix, 0, (counter * 0.3f), 0.0f, 0.0f, 1.0f);

            drawObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ReleaseScene() {

        // Limiting to zero before dropping the references leaves each buffer with nothing
        // readable.
        mVertexPositions.limit(0);
        mVertexColors.limit(0);
        mTextureCoordinates.limit(0);
        mTorusIndices.limit(0);
        mTorusNormals.limit(0);

        mVertexPositions = null;
        mVertexColors = null;
        mTextureCoordinates = null;
        mTorusIndices = null;
        mTorusNormals = null;

        soundTweener = null;
        callback = null;

        object.free();
        object = null;

        super.ReleaseScene();

    }

    @Override
    public void Update() {
        try {
            processAudio();

            // Base power is half of powerDb plus 1, and beats stack. With powerDb =
            // 0.1 and only a heavy beat, 0.05 + 1 + 3 = 4.05.
            currentPower = (float) (powerDb / 2D) + 1D;

            if (mRenderer.beat.isLightBeat()) {
                currentPower += powerDb * 5D;
            }

            if (mRenderer.beat.isHeavyBeat()) {
                currentPower += powerDb * 30D;
            }

            if (mRenderer.beat.isMediumBeat()) {
                currentPower += powerDb * 20D;
            }

            // True before the first tween and after each END callback.
            if (tweenEnded || !tweenStarted) {
                Timeline.createSequence().beginParallel().
                        push(Tween.to(soundTweener, 1, 100.0F).
                                target((float) currentPower).
                                ease(Easings.DEFAULT)).
                        end().
                        setCallback(callback).
                        setCallbackTriggers(TweenCallback.END).
                        start(mSceneManager.manager);
                tweenStarted = true;
                tweenEnded = false;
            }

            super.Update();

            // Scene time runs faster with the tweened power: a power of 4.05 adds 81 to
            // ownTimeScaling per Update.
            ownTimeScaling += soundTweener.getPower() * 20f;

            // Elapsed milliseconds plus the extra scaling, converted to seconds for the time
            // uniform.
            currentSceneTime = ((mSceneManager.elapsedMillis + ownTimeScaling) * 0.001f);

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
}
