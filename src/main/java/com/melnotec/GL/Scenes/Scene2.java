/*
 * Draws five audio-reactive cubes, one after another, from a single set of vertex buffers. Update
 * runs each frame: it reads audio power and drum hits into an accumulated angle and a power value,
 * then starts tween timelines that move the per-cube power and angle and the shared rotation axis.
 * Draw reads those tweened values to build each cube's model matrix. The instance initializer
 * fills client-side float buffers. PreDrawInitScenes must upload them to VBOs before Draw can use
 * the stored buffer ids. The two callbacks, and ResetTweens, flip the started and ended flags that
 * decide when Update builds a new timeline.
 */
package com.melnotec.GL.Scenes;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.primitives.MutableFloat;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ScenesManager;
import com.melnotec.GL.Tweens.SoundTweener;
import com.melnotec.GL.Tweens.SoundTweenerAccessor;
import com.melnotec.GL.utils.ShapeBuilder;
import com.melnotec.GL.utils.Vector3;
import com.melnotec.GL.utils.Vector4;
import com.melnotec.utils.LuaRunner;

import easing.Easings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public class Scene2 extends BaseScene {

    /**
     * Audio power times BeaterPowerLevel, refreshed each Update; Draw adds a share of it to every
     * cube's angle and scale.
     */
    private float beater;
    /**
     * A sound timeline is built whenever tweenEnded is true or tweenStarted is false; the callback
     * and ResetTweens set these flags between timelines.
     */
    private boolean tweenStarted = false;
    private boolean tweenEnded = false;
    private boolean tweenAxesStarted = false;
    private boolean tweenAxesEnded = false;
    /**
     * One tweener per cube; Update tweens power and angle together, and Draw reads them back.
     */
    private SoundTweener[] soundTweens = new SoundTweener[5];
    private Random r = new Random();
    /**
     * Target values for axisTweens, chosen at random each time an axis timeline starts.
     */
    private final float[] rotAxes = new float[3];
    /**
     * Direction that rotationSign eases toward; it flips only when a new axis timeline starts.
     */
    private float sign = 1;
    /**
     * Multiplies every angle increment in Update, so easing it across zero reverses the spin
     * smoothly instead of jumping.
     */
    private MutableFloat rotationSign = new MutableFloat(1);
    /**
     * The x, y and z components of the rotation axis passed to rotateM, tweened toward rotAxes.
     */
    private MutableFloat[] axisTweens = new MutableFloat[3];
    private float angleInDegrees;
    private SoundTweenerAccessor soundAccessor = new SoundTweenerAccessor();


    // Event type 4 marks the end of the sound tween timeline.
    private TweenCallback callback = (type, source) -> {
        // Clearing tweenStarted and setting tweenEnded lets the next Update build a fresh sound
        // timeline.
        switch (type) {
            case 4:
                tweenStarted = false;
                tweenEnded = true;
                break;
        }
    };

    // Event type 4 marks the end of the axis tween timeline.
    private TweenCallback callback2 = (type, source) -> {
        // Same handshake as callback, for the axis timeline flags.
        switch (type) {
            case 4:
                tweenAxesStarted = false;
                tweenAxesEnded = true;
                break;
        }
    };

    public Scene2(Context context, LuaRunner Script, GLRenderer renderer, ScenesManager scenesManager) {
        super(context, Script, "Scene2", renderer, scenesManager);

        // The accessor must be registered before Update calls Tween.to on a SoundTweener.
        Tween.registerAccessor(SoundTweener.class, soundAccessor);
        for (int i = 0; i < 5; i++) {
            soundTweens[i] = new SoundTweener();
            soundTweens[i].setPower(0);
            soundTweens[i].setAngle(0);
        }

        // Starting every axis component at 1 gives rotateM a nonzero axis on the first frames,
        // before any axis tween has moved.
        for (int i = 0; i < 3; i++)
            axisTweens[i] = new MutableFloat(1);
    }

    @Override
    public void Draw() {
        try {

            SetGlAttributes(mProgramHandle[0]);

            SetGlTextures();

            SetBaseUniforms();

            // The shader receives scene time in seconds, derived in Update from elapsed time plus
            // audio-driven scaling.
            GLES20.glUniform1f(mTimeHandle, currentSceneTime);

            // The view-projection product is computed once per frame; drawCube reuses it for all
            // five cubes.
            Matrix.multiplyMM(mVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

            // The buffer ids come from PreDrawInitScenes; a stride and offset of 0 mean each
            // attribute is tightly packed in its own VBO.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mPositionsBufferIdx);
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            // Bind Color
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mColorBufferIdx);
            GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glEnableVertexAttribArray(mColorHandle);

            // Bind Normal
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mNormalsBufferIdx);
            GLES20.glVertexAttribPointer(mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glEnableVertexAttribArray(mNormalHandle);

            // Bind Texture Coordinates
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordinateBufferIdx);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

            for (int idx = 0; idx < 5; idx++) {

                // The share grows with the cube index, for example beater 2 at idx 3 gives 1.2, so
                // with loud audio later cubes turn further and grow larger.
                float baseAngle = beater * idx / 5.0f;

                Matrix.setIdentityM(mModelMatrix, 0);

                // Each cube is pushed 5 units along negative z, in front of the view.
                Matrix.translateM(mModelMatrix, 0, 0, 0, -5.0f);

                // The angle is the tweened angle plus baseAngle, turned about the tweened axis
                // shared by all cubes.
                Matrix.rotateM(mModelMatrix, 0, soundTweens[idx].getAngle() + baseAngle,
                        axisTweens[0].floatValue(),
                        axisTweens[1].floatValue(),
                        axisTweens[2].floatValue());
                // The scale is uniform; with power 0 and beater 0 it is 0.5, so a cube spans ±0.5
                // instead of ±1.
                Matrix.scaleM(mModelMatrix, 0, soundTweens[idx].getPower() + 0.5f + baseAngle,
                        soundTweens[idx].getPower() + 0.5f + baseAngle,
                        soundTweens[idx].getPower() + 0.5f + baseAngle);
                drawCube();
            }
            // The array buffer is unbound so later GL calls do not source from the last bound VBO.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        } catch (Exception exception) {
            // A failing frame is logged and skipped rather than stopping the render loop.
            exception.printStackTrace();
        }
    }

    /**
     * Reads the mModelMatrix that Draw set just before; the 36 vertices are 6 faces of 2 triangles
     * with 3 vertices each.
     */
    private void drawCube() {
        // Combines the view-projection matrix with the model matrix into the MVP matrix.
        try {
            // VP times model applies the model transform first, then view and projection.
            Matrix.multiplyMM(mMVPMatrix, 0, mVPMatrix, 0, mModelMatrix, 0);

            // Pass in the combined matrix.
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

            // Draw the cube.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 36);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void PreDrawInitScenes() {
        // One buffer id for each attribute: positions, colors, normals and texture coordinates.
        final int buffers[] = new int[4];

        // Generate VBO Ids and load the VBOs with data
        GLES20.glGenBuffers(4, buffers, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // The byte size is float count times 4; the initializer left each buffer at position 0, so
        // all of it is uploaded.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mCubePositions.capacity() * 4, mCubePositions, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mCubeColors.capacity() * 4, mCubeColors, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mCubeNormals.capacity() * 4, mCubeNormals, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[3]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mCubeTextureCoordinates.capacity() * 4, mCubeTextureCoordinates, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Draw binds these ids; until this runs they stay -1.
        mPositionsBufferIdx = buffers[0];
        mColorBufferIdx = buffers[1];
        mNormalsBufferIdx = buffers[2];
        mTexCoordinateBufferIdx = buffers[3];
    }

    @Override
    public void ReleaseScene() {

        // Each buffer's limit is cut to zero before the references are dropped.
        mCubePositions.limit(0);
        mCubeColors.limit(0);
        mCubeNormals.limit(0);
        mCubeTextureCoordinates.limit(0);

        mCubePositions = null;
        mCubeColors = null;
        mCubeNormals = null;
        mCubeTextureCoordinates = null;

        soundTweens = null;
        rotationSign = null;
        axisTweens = null;
        callback = null;
        callback2 = null;
        r = null;
        mVPMatrix = null;
        soundAccessor = null;

        // The base release runs last, after this scene's own fields are dropped.
        super.ReleaseScene();
    }

    @Override
    public void ResetTweens() {
        super.ResetTweens();
        tweenStarted = false;
        // Marking both timelines ended makes the next Update start new ones at once.
        tweenEnded = true;

        tweenAxesStarted = false;
        tweenAxesEnded = true;
    }

    @Override
    public boolean isGles3() {
        // This scene targets GLES 2.0, matching its GLES20 calls.
        return false;
    }

    @Override
    public void Update() {

        try {
            // Runs before powerDb is read, so beater reflects the current audio.
            processAudio();

            beater = (float) (powerDb * BeaterPowerLevel);
            // The base spin is 3 degrees per frame, scaled and signed by rotationSign.
            angleInDegrees += rotationSign.floatValue() * 3.0f;

            float powerVariation = beater + 0.3f;


            // The base update runs before the kick, snare and hat checks.
            super.Update();
            // At most one hit type counts per frame, in the order kick, snare, hat; kick and hat
            // also add spin (3 and 1.3 plus powerVariation), while snare only raises power.
            if (mSceneManager.getKick() > 0) {
                powerVariation += beater * KickPowerLevel;
                angleInDegrees += (3.0f + powerVariation) * rotationSign.floatValue();
            } else if (mSceneManager.getSnare() > 0) {
                powerVariation += beater * SnarePowerLevel;
            } else if (mSceneManager.getHat() > 0) {
                powerVariation += beater * HatPowerLevel;
                angleInDegrees += (1.3f + powerVariation) * rotationSign.floatValue();
            }
            if (tweenEnded || !tweenStarted) {
                Timeline timeline = Timeline.createSequence().beginParallel();
                for (int i = 0; i < 5; i++) {
                    // Example with powerVariation 1.0: cube 0 targets power 0.2 at the full angle,
                    // and cube 4 targets power 1.0 at a fifth of the angle; delays stagger the
                    // cubes by 5 each.
                    timeline.push(Tween.to(soundTweens[i], 3, 50.0f)
                            .target((powerVariation / 5.0f) * (i + 1), angleInDegrees * (5 - i) / 5f)
                            .delay(i * 5)
                            .ease(Easings.MAIN));
                }

                // The END trigger fires callback once the whole parallel group finishes.
                timeline.end().setCallback(callback).setCallbackTriggers(TweenCallback.END).start(mSceneManager.manager);
                tweenStarted = true;
                tweenEnded = false;
            }

            if (tweenAxesEnded || !tweenAxesStarted) {
                // nextInt(4) yields 0 to 3, selecting axes (1,1,1), (1,1,0), (0,1,0) or (0,1,1).
                int iAxis = r.nextInt(4);
                // Values 51 to 99 flip the sign, which is 49 out of 100.
                if (r.nextInt(100) > 50)
                    sign = -sign;
                switch (iAxis) {
                    case 0:
                        rotAxes[2] = 1;
                        rotAxes[1] = 1;
                        rotAxes[0] = 1;
                        break;
                    case 1:
                        rotAxes[1] = 1;
                        rotAxes[0] = 1;
                        rotAxes[2] = 0;
                        break;
                    case 2:
                        rotAxes[2] = 0;
                        rotAxes[0] = 0;
                        rotAxes[1] = 1;
                        break;
                    case 3:
                        rotAxes[0] = 0;
                        rotAxes[1] = 1;
                        rotAxes[2] = 1;
                        break;
                    case 4:
                        rotAxes[1] = 0;
                        rotAxes[0] = 0;
                        rotAxes[2] = 1;
                        break;
                }

                Timeline timeline = Timeline.createSequence().beginParallel();
                for (int i = 0; i < 3; i++) {
                    // Axis i lasts (i+1)*1000 and waits i*500, so the components finish at 1000,
                    // 2500 and 4000; the axis therefore drifts rather than snapping.
                    timeline.push(Tween.to(axisTweens[i], 0, (i+1)*1000)
                            .target(rotAxes[i])
                            .delay(i * 500 ).ease(Easings.MAIN));
                }

                timeline.end().setCallback(callback2).setCallbackTriggers(TweenCallback.END);
                // rotationSign eases to sign over 2000 with the SIGN_SWITCH curve, and start hands
                // the timeline to the scene manager's tween manager.
                timeline.push(Tween.to(rotationSign, 0, 2000)
                        .target(sign)
                        .ease(Easings.SIGN_SWITCH)).start(mSceneManager.manager);
                tweenAxesStarted = true;
                tweenAxesEnded = false;
            }

            // Louder audio adds more to ownTimeScaling, so shader time runs faster than wall time.
            ownTimeScaling += powerVariation * FinalScalingPowerLevel;

            // Milliseconds become seconds; for example 2000 elapsed plus 500 scaling gives 2.5.
            currentSceneTime = 0.001f * (mSceneManager.elapsedMillis + ownTimeScaling);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private float[] mVPMatrix = new float[16];

    /**
     * -1 until PreDrawInitScenes assigns real VBO ids.
     */
    private int mPositionsBufferIdx = -1;
    private int mNormalsBufferIdx = -1;
    private int mTexCoordinateBufferIdx = -1;
    private int mColorBufferIdx = -1;

    private FloatBuffer mCubePositions;
    private FloatBuffer mCubeColors;
    private FloatBuffer mCubeNormals;
    private FloatBuffer mCubeTextureCoordinates;

    // Initialize the buffers.
    {
        // Instance initializers run before the constructor body, so the buffers exist before any
        // scene method is called; positions use 3 floats per vertex.
        final float[] cubePositionData =
                ShapeBuilder.generateCubeData(
                        new Vector3(-1.0f, 1.0f, 1.0f),
                        new Vector3(1.0f, 1.0f, 1.0f),
                        new Vector3(-1.0f, -1.0f, 1.0f),
                        new Vector3(1.0f, -1.0f, 1.0f),
                        new Vector3(-1.0f, 1.0f, -1.0f),
                        new Vector3(1.0f, 1.0f, -1.0f),
                        new Vector3(-1.0f, -1.0f, -1.0f),
                        new Vector3(1.0f, -1.0f, -1.0f),
                        3);

        // Normals are derived from the generated positions, one per vertex.
        final float[] cubeNormalData =
                ShapeBuilder.generateCubeNormals(
                        cubePositionData, cubePositionData.length);

        // The same corner-to-face expansion, with 4 floats (RGBA) per vertex.
        final float[] cubeColorData =
                ShapeBuilder.generateCubeData(
                        new Vector4(1.0f, 0.0f, 0.0f, 1.0f),
                        new Vector4(1.0f, 0.0f, 1.0f, 1.0f),
                        new Vector4(0.0f, 0.0f, 0.0f, 1.0f),
                        new Vector4(0.0f, 0.0f, 1.0f, 1.0f),
                        new Vector4(1.0f, 1.0f, 0.0f, 1.0f),
                        new Vector4(1.0f, 1.0f, 1.0f, 1.0f),
                        new Vector4(0.0f, 1.0f, 0.0f, 1.0f),
                        new Vector4(0.0f, 1.0f, 1.0f, 1.0f),
                        4);

        final float[] cubeTextureCoordinateData = ShapeBuilder.generateCubeTexData();

        // Initialize the buffers.
        mCubePositions = ByteBuffer.allocateDirect(cubePositionData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Resetting position to 0 after put makes glBufferData read from the first float.
        mCubePositions.put(cubePositionData).position(0);

        mCubeColors = ByteBuffer.allocateDirect(cubeColorData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mCubeColors.put(cubeColorData).position(0);

        mCubeNormals = ByteBuffer.allocateDirect(cubeNormalData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mCubeNormals.put(cubeNormalData).position(0);

        mCubeTextureCoordinates = ByteBuffer.allocateDirect(cubeTextureCoordinateData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mCubeTextureCoordinates.put(cubeTextureCoordinateData).position(0);
    }
}
