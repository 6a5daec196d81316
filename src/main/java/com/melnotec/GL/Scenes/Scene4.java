/*
 * Renders a sphere whose rotation and scale follow audio-driven tweens. The constructor builds the
 * Sphere mesh and copies its vertices, colors, texture coordinates, indices and normals into
 * native-order direct buffers. PreDrawInitScenes uploads those buffers into GL buffer objects
 * whose handles Draw binds each frame, so it must run with a GL context before the first Draw.
 * Update advances an angle from the kick, snare and hat levels and keeps two timelines going: one
 * eases the SoundTweener and one eases the rotation axis and direction. Each timeline's END
 * callback clears its started flag, so the next Update can queue a fresh one.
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
import com.melnotec.GL.primitives.Sphere;
import com.melnotec.utils.LuaRunner;

import easing.Easings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

public class Scene4 extends BaseScene {



    /**
     * Runs when the sound timeline ends and resets tweenStarted and tweenEnded, so Update can tell
     * when to queue the next timeline.
     */
    private TweenCallback callback;

    private Sphere object;

    private final int mPositionDataSize = 3;
    private final int mNormalDataSize = 3;

    /**
     * Number of short indices drawn for each sphere copy, fixed by the mesh built in the
     * constructor.
     */
    private final Integer mIndicesCount;
    private FloatBuffer mVertexPositions;
    private FloatBuffer mVertexColors;
    private FloatBuffer mTextureCoordinates;
    private ShortBuffer mSphereIndices;
    private FloatBuffer mSphereNormals;

    /**
     * How many copies Draw renders; with the default of 1, only the translucent first copy is
     * drawn.
     */
    private int maxRepeat=1;
    /**
     * GL buffer object names assigned by PreDrawInitScenes; they stay 0 until it runs.
     */
    private int mPositionsBufferIdx, mNormalsBufferIdx, mColorBufferIdx, mTextureCoordinateBufferIdx, mIndexBufferIdx;


    /**
     * Gate for the sound timeline: Update starts a new one when tweenEnded is true or tweenStarted
     * is false.
     */
    private boolean tweenStarted=false, tweenEnded = false;

    private SoundTweener soundTweener;

    private SoundTweenerAccessor soundAccessor;

    /**
     * Projection times view, computed once per Draw before the loop and reused by drawObject for
     * every copy.
     */
    private float[] mVPMatrix = new float[16];
    private float angleInDegrees;


    public Scene4(Context context, LuaRunner luaRunner, GLRenderer renderer, ScenesManager sceneManager)
    {
        super(context, luaRunner, "Scene4", renderer, sceneManager);

        // Type 4 is the END flag that Update sets as this timeline's callback trigger.
        callback = (type, source) ->
        {
            // Timeline finished: allow a new one to be started
            if (type == 4) {
                tweenStarted = false;
                tweenEnded = true;
            }
        };



        object = new Sphere(3.0f, 100, 100);


        // Calculate the total number of indices.
        mIndicesCount = object.indices.length;



        // Initialize the buffers.
        mVertexPositions = ByteBuffer.allocateDirect(object.vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer 	();
        // Rewinding to 0 after put lets GL read from the start of the buffer; each buffer below
        // does the same.
        mVertexPositions.put(object.vertices).position(0);

        mVertexColors = ByteBuffer.allocateDirect(object.colors.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer 	();
        mVertexColors.put(object.colors).position(0);

        mTextureCoordinates= ByteBuffer.allocateDirect(object.textureCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer 	();
        mTextureCoordinates.put(object.textureCoords).position(0);

        // Two bytes per index because the indices are uploaded and drawn as unsigned shorts.
        mSphereIndices = ByteBuffer.allocateDirect(mIndicesCount * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        mSphereIndices.put(object.indices).position(0);

        mSphereNormals = ByteBuffer.allocateDirect(object.normals.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mSphereNormals.put(object.normals).position(0);



        soundAccessor = new SoundTweenerAccessor();
        // Registration is static on Tween, so it applies to every SoundTweener tweened through the
        // library.
        Tween.registerAccessor(SoundTweener.class, soundAccessor);
        soundTweener = new SoundTweener();
        // Power and angle start at 0, so the first frames draw an unscaled, unrotated sphere.
        soundTweener.setPower(0);
        soundTweener.setAngle(0);

        // axesTween is created by its field initializer, which Java runs before this constructor
        // body; starting each component at 1 gives a (1,1,1) rotation axis until the first axis
        // timeline moves it.
        for (int i = 0; i < 3; i++)
        {
            axesTween[i] = new MutableFloat(1.0f);
        }

    }



    /**
     * Combines mVPMatrix with the model matrix set by Draw, then draws indexed triangles from the
     * index buffer object; the attribute arrays must already be bound by Draw.
     */
    private void drawObject()
    {
        try {

            Matrix.multiplyMM(mMVPMatrix, 0, mVPMatrix, 0, this.mModelMatrix, 0);
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

            // Draw the triangle facets
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferIdx);
            // Offset 0 reads indices from the bound element buffer rather than from client memory.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndicesCount, GLES20.GL_UNSIGNED_SHORT, 0);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    private int mAlphaHandle;

    @Override
    public void Draw() {

        try {
            // Program 0 must be set up first, because the handles used below belong to it.
            SetGlAttributes(mProgramHandle[0]);

            // Looked up on every Draw after program 0 is set up.
            mAlphaHandle = GLES20.glGetUniformLocation(mProgramHandle[0],
                    "alpha");

            SetGlTextures();

            SetBaseUniforms();

            GLES20.glUniform1f(mTimeHandle, this.currentSceneTime);


            // Bind Attributes

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mPositionsBufferIdx);
            // Stride 0 means tightly packed data: 3 floats per position, 3 per normal, 4 per color
            // and 2 per texture coordinate, matching the buffers filled in the constructor.
            GLES20.glVertexAttribPointer(mPositionHandle, this.mPositionDataSize, GLES20.GL_FLOAT, false,
                    0, 0);
            GLES20.glEnableVertexAttribArray(mPositionHandle);


            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mNormalsBufferIdx);
            GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false,
                    0, 0);
            GLES20.glEnableVertexAttribArray(mNormalHandle);


            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mColorBufferIdx);
            GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false,
                    0, 0);
            GLES20.glEnableVertexAttribArray(mColorHandle);


            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTextureCoordinateBufferIdx);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false,
                    0, 0);
            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);



            // Must be computed before the loop, because drawObject multiplies it by each copy's
            // model matrix.
            Matrix.multiplyMM(mVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

            for (int i=0; i < maxRepeat; i++)
            {
                // The first copy is drawn at alpha 0.3 and any later copies are opaque.
                float a = (i == 0) ? 0.3f : 1.0f;
                GLES20.glUniform1f(mAlphaHandle, a);

                // Position the sphere


                Matrix.setIdentityM(mModelMatrix, 0);
                // The sphere sits 10 units along -Z and is rotated by the tweened angle about the
                // tweened axis.
                Matrix.translateM(mModelMatrix, 0, 0, 0, -10);
                Matrix.rotateM(mModelMatrix, 0, soundTweener.getAngle(),axesTween[0].floatValue(), axesTween[1].floatValue(), axesTween[2].floatValue());
                // Scale grows with power and shrinks with each copy. With power 2, copy 0 scales
                // by 1 + 0.1*2*2 = 1.4; copy 1 scales by 1.2, and the extra 0.9 below makes it
                // 1.08.
                Matrix.scaleM(mModelMatrix, 0, 1+0.1f*soundTweener.getPower()*(2-i), 1+0.1f*soundTweener.getPower()*(2-i), 1+0.1f*soundTweener.getPower()*(2-i));

                if (i > 0) Matrix.scaleM(mModelMatrix, 0, 0.9f, 0.9f,0.9f);



                drawObject();

            }

            // Both targets are unbound so later GL calls do not use these buffers.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }





    @Override
    public void PreDrawInitScenes()
    {

        // First, generate as many buffers as we need.
        // This will give us the OpenGL handles for these buffers
        final int buffers[] = new int[4];
        // Four array buffers for positions, colors, normals and texture coordinates, in that
        // order, as the assignments at the end show.
        GLES20.glGenBuffers(4, buffers, 0);

        final int indBuffer[] = new int[1];
        GLES20.glGenBuffers(1, indBuffer, 0);

        // Bind to the buffer. Future commands will affect this buffer specifically.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]) ;

        // Transfer data from client memory to the buffer.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVertexPositions.capacity() * 4, mVertexPositions, GLES20.GL_STATIC_DRAW);


        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]) ;
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVertexColors.capacity() * 4, mVertexColors, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]) ;
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mSphereNormals.capacity() * 4, mSphereNormals, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[3]) ;
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mTextureCoordinates.capacity() * 4, mTextureCoordinates, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indBuffer[0]) ;
        // Sizes are in bytes: 4 per float and 2 per short index.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mSphereIndices.capacity() * 2, mSphereIndices, GLES20.GL_STATIC_DRAW);



        // Unbind the buffer.
        // This prevents future instructions from accidentally modifying this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0) ;
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0) ;

        // Handles are stored after the upload and unbinding, and Draw binds them by these names.
        mPositionsBufferIdx = buffers[0];
        mColorBufferIdx = buffers[1];
        mNormalsBufferIdx = buffers[2];
        mTextureCoordinateBufferIdx = buffers[3];
        mIndexBufferIdx = indBuffer[0];
    }

    private Random randomGenerator = new Random();

    /**
     * Target axis picked by Update; each component is set to 0 or 1.
     */
    private final float[] rotAxes = new float[3];
    /**
     * Direction the next sign tween eases rotationSign toward; flipped at random in Update.
     */
    private float sign=1.0f;
    /**
     * Tweened multiplier on every angle increment, so easing it between 1 and -1 reverses the spin
     * gradually.
     */
    private MutableFloat rotationSign = new MutableFloat(1.0f);
    private MutableFloat[] axesTween = new MutableFloat[3];

    /**
     * Same gating as tweenStarted and tweenEnded, but for the axis timeline and callback2.
     */
    private boolean tweenAxesStarted = false, tweenAxesEnded = false;

    @Override
    public void ReleaseScene()
    {

        // limit(0) leaves nothing to read in each buffer before its reference is dropped.
        mVertexPositions.limit(0);
        mVertexColors.limit(0);
        mTextureCoordinates.limit(0);
        mSphereIndices.limit(0);
        mSphereNormals.limit(0);

        mVertexPositions = null;
        mVertexColors = null;
        mTextureCoordinates = null;
        mSphereIndices = null;
        mSphereNormals = null;
        mVPMatrix=null;

        // free is called on the mesh before the reference is cleared.
        object.free();
        object = null;

        soundTweener = null;

        rotationSign = null;
        axesTween = null;
        callback = null;
        callback2 = null;
        randomGenerator = null;
        soundAccessor = null;
        // The base cleanup runs last, after this scene's own fields are cleared.
        super.ReleaseScene();
    }

    /**
     * This callback is a field initializer; type 4 is the END flag set as its trigger in Update.
     */
    private TweenCallback callback2 = (type, source) ->
    {
        // Axes timeline finished: allow a new one to be started
        if (type == 4) {
            tweenAxesStarted = false;
            tweenAxesEnded = true;
        }
    };

    @Override
    public void Update() {



        try {
            super.Update();

            processAudio();


            float BASE_BEAT_LEVEL = 0.3f;
            // With powerDb at 0, beatscaling is 0.3, so the first value passed below is
            // 0.03.
            float beatscaling = (float) (powerDb * BeaterPowerLevel) + BASE_BEAT_LEVEL;


            // Each call adds three increments, each multiplied by rotationSign. With all levels at
            // 0 and sign 1, the angle grows by 0.05*3 = 0.15 degrees; a kickPower of 1 alone adds
            // 1.5 more.
            angleInDegrees = (angleInDegrees + (0.05f + (kickPower * 1.5f)) * rotationSign.floatValue()) + (0.05f + snarePower*0.5f) * rotationSign.floatValue();
            angleInDegrees = (angleInDegrees + (0.05f + (hatPower * 0.25f)) * rotationSign.floatValue());


            Timeline b;


            // A new timeline starts only after the previous one's END callback, so only one sound
            // timeline is queued at a time.
            if (tweenEnded || !tweenStarted)
            {

                b = Timeline.createSequence().beginParallel();
                // Type 3 over duration 30 eases the SoundTweener toward two targets: 0.1 *
                // beatscaling and the current angle.
                b.push(Tween.to(soundTweener, 3, 30).target(0.1f * beatscaling,angleInDegrees).ease(Easings.MAIN));

                b.end()

                        .setCallback(callback)
                        .setCallbackTriggers(TweenCallback.END)
                        .start(mSceneManager.manager);

                tweenStarted = true;
                tweenEnded = false;

            }

            if ((tweenAxesEnded || !tweenAxesStarted))
            {
                // index is 0 to 3 and picks the new axis; v from 51 to 99 flips the rotation
                // direction.
                int index = randomGenerator.nextInt(4);

                int v = randomGenerator.nextInt(100);

                if (v > 50) sign = -sign;

                switch(index)
                {
                    case 0 : rotAxes[2] = 1; rotAxes[0] = 1; rotAxes[1] = 1; break;
                    case 1 : rotAxes[1] = 1; rotAxes[0] = 1; rotAxes[2] = 0; break;
                    case 2 : rotAxes[0] = 0; rotAxes[1] = 1; rotAxes[2] = 0; break;
                    case 3 : rotAxes[0] = 0; rotAxes[1] = 1; rotAxes[2] = 1; break;
                    case 4 : rotAxes[1] = 0; rotAxes[0] = 0; rotAxes[2] = 1; break;
                }

                b = Timeline.createSequence().beginParallel();
                for (int i = 0; i < 3; i++)
                {
                    // The axis components finish at different times: x over 1000, y from 300 to
                    // 2300, and z from 600 to 3600.
                    b.push(Tween.to(axesTween[i], 0, (i+1) * 1000).target(rotAxes[i]).delay((i) * 300).ease(Easings.MAIN));
                }

                b.end()

                        .setCallback(callback2)
                        .setCallbackTriggers(TweenCallback.END);

 	        // This tween is pushed after end(), so it sits in the outer sequence. It eases
 	        // rotationSign toward sign over 2000 only after the parallel axis group finishes, and
 	        // callback2 fires at the end of the whole sequence.
 	        b.push(Tween.to(this.rotationSign, 0, 2000).target(this.sign).ease(Easings.SIGN_SWITCH))
                        .start(mSceneManager.manager);

                tweenAxesStarted = true;
                tweenAxesEnded = false;
            }


            // While the tweened power is positive, extra time accumulates, so shader time runs
            // ahead of the clock.
            ownTimeScaling += 5 * (soundTweener.getPower()* FinalScalingPowerLevel);
            // Scene time in seconds is the elapsed millis plus the accumulated extra, divided by
            // 1000.
            currentSceneTime = ((float) (mSceneManager.elapsedMillis+ownTimeScaling)) / 1000.0f;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * A value of 2 adds one opaque, smaller copy; at 3 or more the (2 - i) factor makes the power
     * term negative for the later copies.
     */
    public void setMaxRepeat(int maxRepeat) {
        this.maxRepeat = maxRepeat;
    }

    @Override
    public boolean isGles3() {
        return false;
    }
}
