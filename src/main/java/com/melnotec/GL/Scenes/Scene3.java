/*
 * Renders 3700 GL points, made of 36 coloured strips and a small random cloud, that spin and pulse
 * with audio levels. The constructor builds the vertex data in CPU memory, and PreDrawInitScenes
 * copies it into two GPU buffers, which must happen before Draw. Each Update reads the audio
 * levels from the base scene, adds to three rotation angles, and starts a new tween timeline only
 * when the previous one has finished. The tweens run on mSceneManager.manager and write into the
 * SoundTweener objects and ScalingBeat, which Draw then reads to build the uniforms and the model
 * matrix. Paired started/ended flags, cleared by the END callbacks and by ResetTweens, control
 * when timelines restart.
 */
package com.melnotec.GL.Scenes;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.primitives.MutableFloat;
import aurelienribon.tweenengine.primitives.MutableInteger;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ScenesManager;
import com.melnotec.GL.Tweens.SoundTweener;
import com.melnotec.GL.Tweens.SoundTweenerAccessor;
import com.melnotec.utils.LuaRunner;

import easing.Easings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public class Scene3 extends BaseScene {

    /**
     * Number of points in each strip and in the random cloud. The buffer byte sizes and the draw
     * count of 3700 are derived from it.
     */
    private final int particleSize = 100;
    private final float[] mTempMatrix = new float[16];

    private FloatBuffer mParticlesPositions;
    private FloatBuffer mParticlesColors;

    private int mColorBufferIdx;
    private int mPositionsBufferIdx;

    private int mAudioDBHandle;
    private int mParticleScalingHandle;
    private int mParticleDeviceDensityHandle;

    /**
     * Only slots 0 to 2 are created in the constructor, and Update and Draw use only those three.
     */
    private SoundTweener [] soundTween = new SoundTweener[5];

    /**
     * Together with tweenEnded, this records whether the rotation/power timeline is running.
     * Update starts a new timeline when the timeline has ended or was never started.
     */
    private boolean tweenStarted = false;
    private boolean tweenEnded = false;

    private boolean tweenStarted2 = false;
    private boolean tweenEnded2 = false;

    private float beater;
    private float currentPower;

    /**
     * Running rotation angles for the X, Y and Z axes. They grow on every Update and are used as
     * tween targets, so Draw never reads them directly.
     */
    private float [] angleInDegrees = new float[3];

    private final Random rnd = new Random();

    private final float mPerDeviceParticleSize;

    private MutableFloat rotationSign = new MutableFloat(1);
    private MutableInteger ScalingBeat = new MutableInteger(0);
    private SoundTweenerAccessor soundAccessor = new SoundTweenerAccessor();

    public Scene3(Context context, LuaRunner luaRunner, GLRenderer glRenderer, ScenesManager sceneManager) {
        super(context, luaRunner, "Scene3", glRenderer, sceneManager);

        InitParticles();
        // Point size scaled by screen density, for example a density of 2.0 gives 20.
        mPerDeviceParticleSize = mSceneManager.mDensity * 10.0f;
        // The accessor is registered for the whole SoundTweener class, so every SoundTweener tween
        // uses it.
        Tween.registerAccessor(SoundTweener.class, soundAccessor);

        for(int a=0;a<3;a++) {
            soundTween[a] = new SoundTweener();
            soundTween[a].setPower(0.0f);
            soundTween[a].setAngle(0.0f);
        }
    }

    private void InitParticles() {

        int dim = 6; // 6x6 grid of particle strips
        // Each of the 36 strips holds 100 points laid along x = 0..99 at y = j*45 and z = i*45.
        final float particlesPositionsData[] = new float[(dim * dim) * particleSize * 3]; //10800

        int index = 0;

        int rgbIndex = 0;
        final float particlesColorsData[] = new float[(dim * dim) * particleSize * 4]; //14400

        float r, g, b;
        for (int i = 0; i < dim; i++) {
            for (int j = 0; j < dim; j++) {

                r = rnd.nextFloat();
                g = rnd.nextFloat();
                b = rnd.nextFloat();

                for (int k = 0; k < particleSize; k++) {
                    particlesPositionsData[index++] = (float)k;
                    particlesPositionsData[index++] = ((float) j * 45.0f);
                    particlesPositionsData[index++] = ((float) i * 45.0f);

                    particlesColorsData[rgbIndex++] = r;
                    particlesColorsData[rgbIndex++] = g;
                    particlesColorsData[rgbIndex++] = b;
                    // Alpha fades along the strip: k=0 gives 0.5 and k=99 gives 0.005.
                    particlesColorsData[rgbIndex++] = (float) (particleSize - k) / 2.0f / 100.0f;
                }
            }
        }

        dim = 1;
        final float particlesPositionsData2[] = new float[dim * particleSize * 3]; //300
        final float particlesColorsData2[] = new float[dim * particleSize * 4]; //400

        int index2 = 0;
        rgbIndex = 0;

        float x, y, z;
        // Builds 100 extra points at random positions in x 0..10, y 0..10 and z -10..0. Each point
        // uses its red value as its alpha.
        for (int i = 0; i < dim*particleSize; i++) {
            x = rnd.nextFloat();
            y = rnd.nextFloat();
            z = rnd.nextFloat();
            r = rnd.nextFloat();
            g = rnd.nextFloat();
            b = rnd.nextFloat();

            particlesPositionsData2[index2++] = x * 10.0f;
            particlesPositionsData2[index2++] = y * 10.0f;
            particlesPositionsData2[index2++] = -z * 10.0f;

            particlesColorsData2[rgbIndex++] = r;
            particlesColorsData2[rgbIndex++] = g;
            particlesColorsData2[rgbIndex++] = b;
            particlesColorsData2[rgbIndex++] = r;
        }

        // 3700 points × 3 floats × 4 bytes = 44400. The grid data is written first and the cloud
        // after it, and position(0) rewinds the buffer so that glBufferData reads it from the
        // start.
        mParticlesPositions = ByteBuffer.allocateDirect(44400).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mParticlesPositions.put(particlesPositionsData).put(particlesPositionsData2)).position(0);

        // 3700 points × 4 floats × 4 bytes = 59200.
        mParticlesColors = ByteBuffer.allocateDirect(59200).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mParticlesColors.put(particlesColorsData).put(particlesColorsData2)).position(0);
    }

    private void drawObjects() {
        try {
            // The attribute pointers are offsets into the buffers bound from PreDrawInitScenes, so
            // both buffer ids must already be set.
            GLES20.glEnableVertexAttribArray(mColorHandle);
            GLES20.glEnableVertexAttribArray(mPositionHandle);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mPositionsBufferIdx);
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mColorBufferIdx);
            GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false, 0, 0);

            // 3600 strip points plus 100 cloud points.
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 3700); //total particle count

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void Draw() {
        try {
            SetGlAttributes(mProgramHandle[0]);

            // Base size that is added to beater and 0.5 for the uniform scale below.
            float power = soundTween[0].getPower();

            //Set AudioDB Uniforms
            mAudioDBHandle = GLES20.glGetUniformLocation(mProgramHandle[0], "audioDB");

            mParticleScalingHandle = GLES20.glGetUniformLocation(mProgramHandle[0], "scalePos");
            mParticleDeviceDensityHandle = GLES20.glGetUniformLocation(mProgramHandle[0], "initialpaticleSize");


            SetGlTextures();
            SetBaseUniforms();

            GLES20.glUniform1f(mTimeHandle, currentSceneTime);

            GLES20.glUniform1f(mParticleScalingHandle, ScalingBeat.floatValue());
            GLES20.glUniform1f(mParticleDeviceDensityHandle, mPerDeviceParticleSize);
            GLES20.glUniform1f(mAudioDBHandle, soundTween[0].getPower());

            // Moves the object 10 units into the screen, then rotates it about X, Y and Z by the
            // tweened angles and scales it uniformly. With power 0.2 and beater 0.1, the scale is
            // 0.8.
            Matrix.setIdentityM(mModelMatrix, 0);
            Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, -10);
            Matrix.rotateM(mModelMatrix, 0, soundTween[0].getAngle(), 1.0f, 0.0f, 0.0f);
            Matrix.rotateM(mModelMatrix, 0, soundTween[1].getAngle(), 0.0f, 1.0f, 0.0f);
            Matrix.rotateM(mModelMatrix, 0, soundTween[2].getAngle(), 0.0f, 0.0f, 1.0f);
            Matrix.scaleM(mModelMatrix,0, power + 0.5f + beater, power + 0.5f + beater, power + 0.5f + beater);

            Matrix.multiplyMM(mTempMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
            // The final matrix is projection × view × model, built through mTempMatrix.
            Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mTempMatrix, 0);
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

            drawObjects();

        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void PreDrawInitScenes() {
        // Must run on the GL thread. The buffer ids are stored only after both uploads, and Draw
        // depends on them.
        final int buffers[] = new int[2];
        GLES20.glGenBuffers(2, buffers, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // The byte size is the float capacity × 4, so the 44400 and 59200 bytes allocated in
        // InitParticles are uploaded.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mParticlesPositions.capacity() * 4, mParticlesPositions, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mParticlesColors.capacity() * 4, mParticlesColors, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        mPositionsBufferIdx = buffers[0];
        mColorBufferIdx = buffers[1];
    }

    @Override
    public void ReleaseScene() {

        ((Buffer) mParticlesPositions).limit(0);
        ((Buffer) mParticlesColors).limit(0);

        mParticlesPositions = null;
        mParticlesColors = null;

        soundTween = null;
        callback = null;
        callback2 = null;
        angleInDegrees = null;
        rotationSign = null;
        ScalingBeat = null;
        soundAccessor = null;

        super.ReleaseScene();
    }

    @Override
    public void ResetTweens() {
        // Clearing all four flags makes the next Update start both timelines again. Resetting the
        // manager clock restarts the scene time.
        super.ResetTweens();
        tweenStarted = false;
        tweenEnded = false;
        tweenStarted2 = false;
        tweenEnded2 = false;
        mSceneManager.lastMillis = -1;
        mSceneManager.elapsedMillis = 0;
    }

    private TweenCallback callback = (type, source) -> {
        // Type 4 is the END trigger set in Update. It clears the running state so the next Update
        // builds a fresh timeline.
        if(type == 4) {
            tweenStarted = false;
            tweenEnded = true;
        }
    };

    private TweenCallback callback2 = (type, source) -> {
        if(type == 4) {
            tweenStarted2 = false;
            tweenEnded2 = true;
        }
    };

    @Override
    public void Update() {

        try {
            super.Update();
            processAudio();

            // Angles grow by a base of 0.05 each update plus an amount weighted by the audio
            // level. For example, kickPower 0.5 adds 1.05 degrees to X.
            angleInDegrees[0] += ((kickPower * 2.0f) + 0.05f) * rotationSign.floatValue();
            angleInDegrees[1] += ((snarePower * 0.5f) + 0.05f) * rotationSign.floatValue();
            angleInDegrees[2] += ((hatPower * 0.25) + 0.05f) * rotationSign.floatValue();

            // currentPower has a floor of 0.3 and rises with the audio level.
            beater = (float) (powerDb * BeaterPowerLevel);
            currentPower = 0.3f + beater ;

            // This local shadows the field. Below it, scalingTarget means beater + 1, and the
            // field is reached only as this.scalingTarget.
            float scalingTarget = beater + 1.0f;

            if((tweenEnded || !tweenStarted)) {
                Timeline timeline = Timeline.createSequence().beginParallel();
                for (int a = 0; a < 3; a++) {
                    // Tween type 3 runs each axis tweener for 100 time units, staggered by 0, 3
                    // and 6. With currentPower 0.6, the target powers are 0.2, 0.4 and 0.6, and
                    // the angle weights are 1, 2/3 and 1/3.
                    timeline.push(Tween.to((soundTween[a]), 3, 100.0f)
                            .target(currentPower / 3.0f * (a + 1), angleInDegrees[a] * (3-a)/ 3.0f).delay(a * 3).ease(Easings.DEFAULT));
                }

                // The parallel block is closed before the callback is attached, so END fires after
                // all three tweens finish.
                timeline.end().setCallback(callback).setCallbackTriggers(TweenCallback.END).start(mSceneManager.manager);

                tweenStarted = true;
                tweenEnded = false;
            }

            if( (tweenEnded2 || !tweenStarted2) ) {
                // Restarts the pulse from zero each cycle. ScalingBeat holds an integer, so the
                // scalePos uniform only takes whole values.
                ScalingBeat.setValue(0);

                // The pulse duration grows with loudness: currentPower 0.6 gives (0.6 + 1) × 200 =
                // 320.
                Timeline.createSequence()
                        .push(Tween.to(ScalingBeat, 0, (currentPower + 1.0f)* 200).target(scalingTarget).ease(Easings.DEFAULT))
                        .setCallback(callback2)
                        .setCallbackTriggers(TweenCallback.END)
                        .start(mSceneManager.manager);

                tweenStarted2 = true;
                tweenEnded2 = false;
            }

            // Scene time runs ahead of the clock in proportion to loudness. The long cast drops
            // any fraction on each update, so a step below 1 adds nothing.
            ownTimeScaling = (long) (ownTimeScaling + (this.powerDb * FinalScalingPowerLevel));

            // Converts milliseconds to seconds: 2500 elapsed plus 500 extra gives 3.0.
            currentSceneTime = (mSceneManager.elapsedMillis + ownTimeScaling) * 0.001f;
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public boolean isGles3() {
        // This scene uses the GLES 2.0 path.
        return false;
    }
}
