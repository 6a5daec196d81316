package com.melnotec.GL.Scenes;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.SystemClock;
import android.util.Log;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ScenesManager;
import com.melnotec.GL.Tweens.SoundTweener;
import com.melnotec.GL.Tweens.SoundTweenerAccessor;
import com.melnotec.GL.primitives.QuadGenerator;
import com.melnotec.utils.LuaRunner;

import aurelienribon.tweenengine.equations.Sine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Renders 300 instanced quads whose per-instance vec4 offsets are advanced each frame by a
 * transform feedback pass that alternates between two buffers. Audio-driven tweens set the speed.
 * It needs GLES 3, as isGles3 reports.
 */
public class Scene11 extends BaseScene {
    private final float[] perspectiveVector = new float[4];
    private final float[] cameraVector = new float[3];
    private long mStartTime;
    private long mDiracStartTime;
    private final int diracPeriodInMilliseconds = 500;
    // Handles and location
    private int mTimeUniformHandle;
    private int mOffsetHandle;
    private int mTransformOffsetHandle;
    private int mTransformTimeUniformHandle;
    private int mTransformElapsedTimeUniformHandle;
    private int mCameraVectorHandle;
    private int mPerspectiveVectorHandle;
    private int mAccelerationHandle;
    private int mAccelerationHandle2;
    // Transform feedback buffer object IDs.
    private int PingBufferObjectId;
    private int PongBufferObjectId;
    // Create an OpenGL buffer object ID for position and velocity.
    private final int vBuffers[] = new int[5];
    // holds the mesh / polygon
    private QuadGenerator mQuad;
    // set when a kick is detected
    private boolean setKick = false;
    // marks the sound tween as ended so that a new one gets started
    private TweenCallback cb = (type, source) -> {
        if (type == 4) {
            tweenStarted = false;
            tweenEnded = true;
        }
    };
    // ping-pong as transform feedback not allows to have source and destination the same buffer
    private boolean usePingBufferForTransformFeedbackOutput = true;
    private SoundTweenerAccessor soundAccessor = new SoundTweenerAccessor();
    // tweens the sound power
    private SoundTweener soundTweener;
    // tweens the power on a kick
    private final SoundTweener beatTweener;
    private boolean tweenStarted = false;
    private boolean tweenEnded = false;

    public Scene11(Context context, LuaRunner mLuaRunner, GLRenderer gLRenderer, ScenesManager mSceneManager) {
        super(context, mLuaRunner, "Scene11", gLRenderer, mSceneManager);
        // register the accessor used by the sound tweens
        Tween.registerAccessor(SoundTweener.class, soundAccessor);
        soundTweener = new SoundTweener();
        beatTweener = new SoundTweener();

    }


    private void DrawCloud() {

        // Get the current time
        if (mStartTime == 0) {
            mStartTime = SystemClock.uptimeMillis();
        }
        final long curTime = SystemClock.uptimeMillis();
        final long elapsedTime = curTime - mStartTime;  // milliseconds elapsed

        // The start is reset every frame, so elapsedTime is the delta since the previous frame in
        // milliseconds. The first frame gives 0.
        mStartTime = SystemClock.uptimeMillis();

        // set the time used by fragment shader
        GLES20.glUniform1f(mTimeUniformHandle, currentSceneTime / 1000.0f);
        // Clear the color buffer set the background color and clear depth buffer.
        GLES30.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // ping-pong as transform feedback not allows to have source and destination the same buffer

        // Bind the buffer range for writing transform feedback output to.
        if (usePingBufferForTransformFeedbackOutput) {
            // The range size must equal the size allocated for both position buffers in
            // PreDrawInitScenes. The output buffer is always the opposite one from the input bound
            // just below, because transform feedback cannot read and write the same buffer.
            GLES30.glBindBufferRange(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, PingBufferObjectId, 0, mQuad.getPositionsCapacity() * Float.BYTES);
        } else {
            GLES30.glBindBufferRange(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, PongBufferObjectId, 0, mQuad.getPositionsCapacity() * Float.BYTES);


        }

        // Bind vertex buffer object.
        if (usePingBufferForTransformFeedbackOutput) {
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, PongBufferObjectId);
        } else {
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, PingBufferObjectId);
        }

        // Discard rasterization during the transform feedback pass
        GLES30.glEnable(GLES30.GL_RASTERIZER_DISCARD);

        // Use the transform feedback program
        GLES30.glUseProgram(mProgramHandle[1]);

        // Associate the input array with the Transform Feedback Varying 'a_offset'.
        GLES30.glEnableVertexAttribArray(mTransformOffsetHandle);
        // One tightly packed vec4 is read per instance, so 300 instances read 1200 floats (4800
        // bytes). getPositionsCapacity() must be at least that.
        GLES30.glVertexAttribPointer(mTransformOffsetHandle, 4, GLES30.GL_FLOAT, false, 0, 0);

        // a_offset advances once per instance
        GLES30.glVertexAttribDivisor(mTransformOffsetHandle, 1);

        //Begin transform feedback
        GLES30.glBeginTransformFeedback(GLES30.GL_POINTS);

        GLES30.glUniform1f(mAccelerationHandle, beatTweener.getPower());
        // Set the time used by the transform feedback vertex shader
        GLES30.glUniform1f(mTransformElapsedTimeUniformHandle, mStartTime);
        GLES30.glUniform1f(mTransformTimeUniformHandle, elapsedTime);

        // Draw a single point for every instance
        GLES30.glDrawArraysInstanced(GLES30.GL_POINTS, 0, 1, 300);

        // Feedback ends before discard is disabled and the output is unbound. Only then can the
        // output buffer be bound as vertex input below.
        GLES30.glEndTransformFeedback();
        // disable the transform feedback program
        GLES30.glDisableVertexAttribArray(mTransformOffsetHandle);
        GLES30.glDisable(GLES30.GL_RASTERIZER_DISCARD);

        // reset active transform feedback buffer position bufferID to 0
        GLES30.glBindBufferBase(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, 0);

        // Unbind the array buffer.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        // Set the shader program of non transform feedback
        GLES20.glUseProgram(mProgramHandle[0]);
        // Associate attributes with the appropriate buffer data.
        // Bind vertex buffer object to array buffer for reference when use.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBuffers[0]);
        // link the buffers to position handler and enable a generic vertex attribute
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Prepare the quad vertices data
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
        // a_position is the same for every instance
        GLES30.glVertexAttribDivisor(mPositionHandle, 0);

        // Bind vertex buffer object to array buffer for reference when use.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBuffers[1]);
        // link the buffers to color handler and enable a generic vertex attribute
        GLES20.glEnableVertexAttribArray(mColorHandle);
        // fill the buffer data
        GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false, 0, 0);

        // Bind vertex buffer object to array buffer for reference when use.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vBuffers[2]);

        // link the buffers to texture coordinate handler and enable a generic vertex attribute
        GLES30.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES30.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES30.GL_FLOAT, false, 0, 0);
        GLES30.glVertexAttribDivisor(mTextureCoordinateHandle, 0);

        // camera vector is set in initMVP()
        GLES20.glUniform3fv(mCameraVectorHandle, 1, cameraVector, 0);
        // perspective vector is set in initMVP()
        GLES30.glUniform4fv(mPerspectiveVectorHandle, 1, perspectiveVector, 0);
        GLES30.glUniform1f(mAccelerationHandle2, beatTweener.getPower());
        // draw the mesh grid
        // use the transform feedback output of this frame as instanced offsets
        if (usePingBufferForTransformFeedbackOutput) {
            // This reads the buffer written by this frame's feedback pass. It works only because
            // the buffer was unbound from the feedback binding point above.
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, PingBufferObjectId);
        } else {
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, PongBufferObjectId);
        }
        GLES30.glEnableVertexAttribArray(mOffsetHandle);
        GLES30.glVertexAttribPointer(mOffsetHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
        // Divisor state persists per attribute. Every attribute used here sets its divisor
        // explicitly, so a value left from the feedback pass or an earlier frame does not carry
        // over.
        GLES30.glVertexAttribDivisor(mOffsetHandle, 1);
        // Four strip vertices from vBuffers[0] are drawn per instance, and each instance is
        // shifted by its own a_offset.
        GLES30.glDrawArraysInstanced(GLES30.GL_TRIANGLE_STRIP, 0, 4, 300);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        //toggle the use of ping-pong frame buffers.
        usePingBufferForTransformFeedbackOutput = !usePingBufferForTransformFeedbackOutput;
    }

    /** Debugging
     * Dumps the contents of the buffer bound to GL_ARRAY_BUFFER to the debugging log.
     *
     * @param bufferID The ID written to the log with the dump.
     */
    private void dumpBuffer(int bufferID)
    {
        // Maps the buffer data.
        ByteBuffer MappedBuffer = ((ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_ARRAY_BUFFER,  0,mQuad.getPositionsCapacity() * Float.BYTES,
                GLES30.GL_MAP_READ_BIT)).order(ByteOrder.nativeOrder());

        // Gets a FloatBuffer view of the byte buffer.
        FloatBuffer ParticleFloatBuffer = MappedBuffer.asFloatBuffer();

        // Copy the data into a float array
        float[] data = new float[ParticleFloatBuffer.limit()];
        // This maps whatever is bound to GL_ARRAY_BUFFER, so the caller must bind the buffer
        // first. bufferID is only written to the log.
        ParticleFloatBuffer.get(data);

        Log.d(this.getClass().getName(), "bufferID =" + bufferID + " buffer " + Arrays.toString(data));

        // Unmaps the buffer
        GLES30.glUnmapBuffer(GLES30.GL_ARRAY_BUFFER);
        MappedBuffer.limit(0);
    }

    private void initMVP(int width, int height) {
        perspectiveVector[0] = 90;
        // Float division gives the aspect ratio, for example 1080/1920 = 0.5625. A zero height
        // yields Infinity, or NaN when the width is also 0.
        perspectiveVector[1] = (float) width /  height;
        perspectiveVector[2] = 0.1f;
        perspectiveVector[3] = 1000;

        cameraVector[0] = 0;
        cameraVector[1] = 0;
        cameraVector[2] = -9;
    }

    /**
     * Locations are queried every frame. Both programs declare a_offset, but each program gets its
     * own location.
     */
    @Override
    public void Draw() {
        // Set the OpenGL viewport to the same size as the surface.
        GLES20.glViewport(0, 0, width, height);
        // initData camera  and MVP
        initMVP(width, height);
        // initData buffer binding of all GL_ARRAY_BUFFER non transform feedback program
        SetGlAttributes(mProgramHandle[0]);
        // vertex attribute and uniform handles of the main shader program
        mCameraVectorHandle = GLES30.glGetUniformLocation(mProgramHandle[0], "u_cameraVector");
        mPerspectiveVectorHandle = GLES30.glGetUniformLocation(mProgramHandle[0], "u_perspectiveVector");
        mTimeUniformHandle = GLES30.glGetUniformLocation(mProgramHandle[0], "u_time");
        mOffsetHandle = GLES30.glGetAttribLocation(mProgramHandle[0], "a_offset");
        mAccelerationHandle2 = GLES30.glGetUniformLocation(mProgramHandle[0], "u_acceleration");

        mTransformOffsetHandle = GLES30.glGetAttribLocation(mProgramHandle[1], "a_offset");
        mTransformTimeUniformHandle = GLES30.glGetUniformLocation(mProgramHandle[1], "u_time");
        mTransformElapsedTimeUniformHandle = GLES30.glGetUniformLocation(mProgramHandle[1], "u_elapsedTime");
        mAccelerationHandle = GLES30.glGetUniformLocation(mProgramHandle[1], "u_acceleration");

        SetGlTextures();
        SetBaseUniforms();
        DrawCloud();

    }

    @Override
    public void PreDrawInitScenes() {
        mQuad = new QuadGenerator();

        // Generate VBOs
        // Five handles to the OpenGL buffer objects are loaded into the vBuffers array.
        GLES30.glGenBuffers(5, vBuffers, 0);

        // Bind OpenGL buffer object to the first index target, the quad vertices.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vBuffers[0]);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mQuad.mQuadVertices.capacity() * mQuad.mBytesPerFloat, mQuad.mQuadVertices, GLES30.GL_STATIC_DRAW);

        // Bind OpenGL buffer object to the second index target, the color.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vBuffers[1]);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mQuad.mQuadColors.capacity() * mQuad.mBytesPerFloat, mQuad.mQuadColors, GLES30.GL_STATIC_DRAW);

        // Bind OpenGL buffer object to the third index target, the texture coordinates
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vBuffers[2]);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mQuad.mQuadTextureCoordinates.capacity() * mQuad.mBytesPerFloat, mQuad.mQuadTextureCoordinates, GLES30.GL_STATIC_DRAW);

        // Allocate the first position buffer without data
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vBuffers[3]);
        // Ping starts empty because the first frame writes it before anything reads it.
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mQuad.getPositionsCapacity()* mQuad.mBytesPerFloat, null, GLES30.GL_STATIC_DRAW);

        // Upload the initial position data to the second position buffer.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vBuffers[4]);
        // Rewinding to position 0 makes the upload start at the first float of the staged
        // positions.
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mQuad.getPositionsCapacity() * mQuad.mBytesPerFloat, mQuad.mQuadPositions.position(0), GLES30.GL_STATIC_DRAW);

        // Release the stage buffers.
        mQuad.releaseBuffers();
        // In the first frame, Pong, which holds the initial positions, is read and Ping is
        // written. Swapping these two assignments would feed an empty buffer in as input.
        PingBufferObjectId = vBuffers[3];
        PongBufferObjectId = vBuffers[4];
        // Unbind the array buffer.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

    }

    @Override
    public void ReleaseScene() {
        cb = null;
        soundTweener = null;
        soundAccessor = null;

    }

    @Override
    public void Update() {
        try {
            // start timing the kick period
            if (mDiracStartTime == 0) {
                mDiracStartTime = SystemClock.uptimeMillis();
            }
            // determine the beaters for opengl
            processAudio();
            // The 0.3 keeps a floor when there is silence. For example, 0.5 * 2 + 0.3 = 1.3.
            final float targetPower = (float) (powerDb * BeaterPowerLevel) + .3f;

            super.Update();

            if (tweenEnded || !tweenStarted) {
                // A new 50 ms tween starts only when none has started or the last one has ended.
                // Trigger 4 must match the type checked in cb, or tweenEnded never becomes true
                // again.
                Timeline.createSequence()
                        .beginParallel()
                        .push(Tween.to(soundTweener, 1, 50.0f).target(targetPower).ease(Sine.INOUT))
                        .end()
                        .setCallback(cb)
                        .setCallbackTriggers(TweenCallback.END)
                        .start(mSceneManager.manager);
                tweenStarted = true;
                tweenEnded = false;
            }

            // on a kick, pulse the beat tweener at most once per period
            if ((SystemClock.uptimeMillis() - mDiracStartTime) > diracPeriodInMilliseconds) {
                // A kick that arrives within 500 ms of the last pulse stays pending and fires once
                // the period has elapsed.
                if (setKick) {
                    mDiracStartTime = SystemClock.uptimeMillis();
                    // The pulse rises to 2.0 over 100 ms and then falls to 0.5 over 300 ms. Those
                    // 400 ms fit inside the 500 ms period, so pulses do not overlap.
                    Timeline.createSequence()
                            .push(Tween.to(beatTweener, 1, 100.0f).target(2.0f).ease(Sine.IN))
                            .push(Tween.to(beatTweener, 1, 300.0f).target(.5f).ease(Sine.OUT))
                            .start(mSceneManager.manager);
                    setKick = false;
                }
            }
            // The result is truncated to long. For example, (1.3 + 0.3) * 10 = 16. Any product
            // below 1 becomes 0.
            ownTimeScaling = (long) ((soundTweener.getPower() + .3) * FinalScalingPowerLevel);
            // currentSceneTime accumulates in milliseconds. DrawCloud divides it by 1000 for the
            // shader.
            currentSceneTime += (ownTimeScaling + ((mSceneManager.TweenStep * .1f )));
            // Kick takes priority over snare, and snare over hat. Only one bonus is added per
            // update.
            if (mSceneManager.getKick() > 0) {
                currentSceneTime += (KickPowerLevel * ownTimeScaling);
                setKick = true;
            }
            else if (mSceneManager.getSnare() > 0) {
                currentSceneTime += (SnarePowerLevel * ownTimeScaling);
            }
            else if (mSceneManager.getHat() > 0) {
                currentSceneTime += (HatPowerLevel * ownTimeScaling);
            }
        }
        catch (Exception e) {
            // Any exception is logged and swallowed, so a failed update skips the rest of this
            // update but does not stop rendering.
            e.printStackTrace();
        }
    }

    @Override
    public boolean isGles3() {
        return true;
    }
}
