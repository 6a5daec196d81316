/*
 * Draws a Plane mesh with a shader whose time and beat uniforms follow audio power. The
 * constructor copies the mesh into native-order direct buffers, and drawPlane hands them to GL as
 * client-side arrays on each draw, so PreDrawInitScenes has nothing to upload. Update turns
 * powerDb and the renderer's beat flags into a target power and eases the SoundTweener toward it.
 * Only one timeline is queued at a time, gated by tweenStarted and tweenEnded, and scene time
 * advances faster as the tweened power rises.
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
import com.melnotec.GL.primitives.Plane;
import com.melnotec.utils.LuaRunner;

import easing.Easings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Scene5 extends BaseScene
{



    /**
     * Marks the timeline finished; type 4 is the END flag set as its trigger in Update.
     */
    private TweenCallback callback;

    private Plane object;

    private final int mPositionDataSize = 3;

    /**
     * Number of short indices drawn for the plane, fixed by the mesh built in the constructor.
     */
    private final Integer mIndicesCount;
    private FloatBuffer mVertexPositions;
    private FloatBuffer mVertexColors;
    private FloatBuffer mTextureCoordinates;
    private ShortBuffer mPlanesIndices;
    private FloatBuffer mPlanesNormals;

    private SoundTweener soundTweener;


    private boolean tweenStarted=false, tweenEnded = false;


    /**
     * Target for the power tween, rebuilt from scratch on every Update.
     */
    private double currentPower=0;

    public Scene5(Context context, LuaRunner luaRunner, GLRenderer renderer, ScenesManager sceneManager) {
        super(context, luaRunner, "Scene5", renderer, sceneManager);


        callback = (type, source) -> {
            // Timeline finished: allow a new one to be started
            if (type == 4) {
                tweenStarted = false;
                tweenEnded = true;
            }
        };


        object = new Plane(2,2, 1, 40, 80);


        // Calculate the total number of indices.
        mIndicesCount = object.indices.length;



        // Initialize the buffers.
        mVertexPositions = ByteBuffer.allocateDirect(object.vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer 	();
        mVertexPositions.put(object.vertices).position(0);

        mVertexColors = ByteBuffer.allocateDirect(object.colors.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer 	();
        mVertexColors.put(object.colors).position(0);

        mTextureCoordinates= ByteBuffer.allocateDirect(object.textureCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer 	();
        mTextureCoordinates.put(object.textureCoords).position(0);

        mPlanesIndices = ByteBuffer.allocateDirect(mIndicesCount * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        // Indices take two bytes each and are later drawn as unsigned shorts straight from this
        // buffer.
        mPlanesIndices.put(object.indices).position(0);

        mPlanesNormals = ByteBuffer.allocateDirect(object.normals.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPlanesNormals.put(object.normals).position(0);


        // Its power changes only through the timelines that Update starts.
        soundTweener = new SoundTweener();



    }



    private int mAlphaHandle;

    @Override
    public void Draw() {

        try {
            SetGlAttributes(mProgramHandle[0]);


            SetGlTextures();

            SetBaseUniforms();


            // Looked up on every Draw after program 0 is set up.
            mAlphaHandle = GLES20.glGetUniformLocation(mProgramHandle[0],
                    "alpha");

            GLES20.glUniform1f(mTimeHandle, this.currentSceneTime);

            // Power is divided by 50 before it reaches the shader; a tweened power of 13.2 sends
            // 0.264.
            GLES20.glUniform1f(mBeatHandle, soundTweener.getPower()/50.0f);




            float a = 1.0f;
            GLES20.glUniform1f(mAlphaHandle, a);



            // Position the Plane
            Matrix.setIdentityM(mModelMatrix, 0);
            // Both are identity, so the MVP built in drawPlane equals the view matrix alone.
            Matrix.setIdentityM(mOrthogonalMatrix, 0);

            drawPlane();



        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    /**
     * Attributes come straight from the Java buffers rather than from buffer objects, so the
     * buffers must stay alive and rewound until ReleaseScene.
     */
    private void drawPlane()
    {
        try {
            // Pass in the position information
            GLES20.glVertexAttribPointer(mPositionHandle, this.mPositionDataSize, GLES20.GL_FLOAT, false,
                    0, mVertexPositions);

            GLES20.glEnableVertexAttribArray(mPositionHandle);

            // Pass in the color information
            GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false,
                    0, mVertexColors);

            GLES20.glEnableVertexAttribArray(mColorHandle);

            // Stride 0 means tightly packed data: 3 position, 4 color and 2 texture floats per
            // vertex.
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false,
                    0, mTextureCoordinates);

            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);


            // This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
            // (which currently contains model * view).
            Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);

            // This multiplies the modelview matrix by the orthogonal matrix, and stores the result in the MVP matrix.
            Matrix.multiplyMM(mMVPMatrix, 0, mOrthogonalMatrix, 0, mMVPMatrix, 0);

            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

            // Draw the plane
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndicesCount, GLES20.GL_UNSIGNED_SHORT, mPlanesIndices);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void PreDrawInitScenes()
    {

    }
    /**
     * Empties and drops each buffer, frees the mesh, then lets the base class finish.
     */
    @Override
    public void ReleaseScene()
    {

        mVertexPositions.limit(0);
        mVertexColors.limit(0);
        mTextureCoordinates.limit(0);
        mPlanesIndices.limit(0);
        mPlanesNormals.limit(0);

        mVertexPositions = null;
        mVertexColors = null;
        mTextureCoordinates = null;
        mPlanesIndices = null;
        mPlanesNormals = null;

        soundTweener = null;
        callback = null;

        object.free();
        object = null;
        super.ReleaseScene();
    }

    /**
     * Setting tweenEnded to true makes the next Update start a fresh timeline even if the old
     * callback never fires.
     */
    @Override
    public void ResetTweens() {
        super.ResetTweens();
        tweenStarted=false;
        tweenEnded=true;
    }

    @Override
    public void Update() {

        try {
            processAudio();

           // The baseline is 1 plus half the raw power; for example, powerDb of 0.4 gives
           // 1.2.
           currentPower =(1.0d + (float) (powerDb / 2.0d)) ;

            // Each true check adds its own multiple of powerDb. With 0.4 and only the middle
            // check true, 1.2 + 12 = 13.2.
            if (mRenderer.beat.isLightBeat()) currentPower +=   powerDb * 5.0f;
            // The checks are independent, so more than one can add to the power in the same
            // Update.
            if (mRenderer.beat.isHeavyBeat()) currentPower +=   powerDb * 30.0f;
            if (mRenderer.beat.isMediumBeat()) currentPower +=   powerDb * 20.0f;

            Timeline fx;

            if (tweenEnded || !tweenStarted) {

                fx = Timeline.createSequence().beginParallel();

                // Type 1 over 100 eases the tweener toward currentPower; newer values of
                // currentPower are not used until this timeline ends.
                fx.push(Tween.to(soundTweener, 1, 100).target((float)currentPower)
                        .ease(Easings.MAIN));

                fx.end()
                        .setCallback(callback)
                        .setCallbackTriggers(TweenCallback.END)
                        .start(mSceneManager.manager);

                tweenStarted = true;
                tweenEnded = false;

            }


            // Unlike Scene4, the base update runs here after the timeline is queued.
            super.Update();

            // Each Update adds 20 per unit of tweened power; at power 2 that is 40 more, or 0.04
            // seconds after the division below.
            ownTimeScaling += 20 * soundTweener.getPower();


            currentSceneTime = ((float) (mSceneManager.elapsedMillis+ownTimeScaling)) / 1000.0f;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isGles3() {
        return false;
    }
}
