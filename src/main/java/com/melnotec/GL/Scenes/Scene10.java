/*
 * Flies a camera along the spline of a Tunnel mesh at a speed set by audio. Update smooths the
 * audio power through a tween on a SoundTweener, starting a new tween only after the previous one
 * ends, and uses the tweened value to advance currentSceneTime, with extra steps on kick, snare or
 * hat. Draw turns that time into a camera position on the spline through moveCamera, builds a
 * perspective MVP and draws the tunnel from its GPU buffers. PreDrawInitScenes must create the
 * Tunnel before any Draw, because moveCamera and DrawTunnel read it; failures are caught and
 * printed.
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
import com.melnotec.GL.Tweens.SoundTweenerAccessor;
import com.melnotec.GL.primitives.Tunnel;
import com.melnotec.GL.utils.MatrixUtils;
import com.melnotec.utils.LuaRunner;

import aurelienribon.tweenengine.equations.Linear;

public class Scene10 extends BaseScene {

    /**
     * Together with tweenEnded, this lets Update start a new tween only when none is running.
     */
    private boolean tweenStarted=false;
    private boolean tweenEnded=false;
    private final int mPositionDataSize = 3;
    private final int mNormalDataSize = 3;
    private final int mColorDataSize = 4;
    private final int mTextureCoordinateDataSize = 2;
    private int objectSplineLength;
    private int type;
    private float camSpeed= 1.0f;
    private SoundTweenerAccessor soundAccessor;
    private Tunnel object=null;
    private SoundTweener soundTweener;
    private TweenCallback callback;
    public Scene10(Context context, LuaRunner luaRunner, GLRenderer renderer, ScenesManager manager) {
        super(context,luaRunner, "Scene10",renderer, manager);
         soundAccessor = new SoundTweenerAccessor();
         type=0;
         // Mark the tween as finished when it ends (event type 4)
         callback = (eventType,source)->
         {
             if (eventType==4)
             {
                 tweenStarted=false;
                 tweenEnded=true;
             }
         };
         // Registers the accessor for the SoundTweener class so Tween.to can animate its power.
         Tween.registerAccessor(SoundTweener.class,soundAccessor);
         soundTweener = new SoundTweener();
    }

    @Override
    public void Update(){
         try {
            processAudio();
            // Adds 0.3 to the scaled power, and the sum becomes the tween's target.
            float currentPower = (float) ((powerDb) * BeaterPowerLevel) + 0.3f;
            super.Update();
             // Without this guard a new timeline would be pushed every frame; the callback sets
             // tweenEnded so the next target is chased.
             if (tweenEnded||!tweenStarted){

                 Timeline.createSequence().beginSequence()
                         .push(Tween.to(soundTweener,1,50f).target(currentPower).ease(Linear.INOUT))
                         .end()
                         .setCallback(callback)
                         .setCallbackTriggers(TweenCallback.END)
                         .start(mSceneManager.manager);
                         tweenStarted=true;
                         tweenEnded=false;

             }
             // The cast to long truncates, so power 0.9 times a scaling of 1 gives 0 and only the
             // TweenStep term moves time.
             ownTimeScaling = (long) (this.soundTweener.getPower()*FinalScalingPowerLevel);

                 currentSceneTime += ownTimeScaling + 0.1f*mSceneManager.TweenStep;
                // Only the first active drum in kick, snare, hat order adds its extra step.
                if (mSceneManager.getKick()>0) {{currentSceneTime+=ownTimeScaling * KickPowerLevel;}}
                else if (mSceneManager.getSnare()>0) {currentSceneTime+= ownTimeScaling * SnarePowerLevel;}
                else if (mSceneManager.getHat()>0) {currentSceneTime+= ownTimeScaling * HatPowerLevel;}
           }
        catch (Exception e) {e.printStackTrace();}
   }

    @Override
    public void Draw() {

         try {
             SetGlAttributes(this.mProgramHandle[0]);

             SetGlTextures();

             SetBaseUniforms();

             // The "type" location is looked up on every frame; setType changes the value sent
             // here.
             GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramHandle[0], "type"), type);

            // moveCamera rewrites mViewMatrix, so it must run before the view is multiplied in.
            moveCamera(currentSceneTime);
            Matrix.setIdentityM(mModelMatrix, 0);
            float[] mvMatrix = new float[16];
            Matrix.multiplyMM(mvMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
            Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mvMatrix, 0);
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            GLES20.glUniform1f(mTimeHandle, currentSceneTime);

            DrawTunnel();

            }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void PreDrawInitScenes() {
        object = new Tunnel(36,20,36,7.4f,false,false);
        // Spline length is cached for moveCamera's index arithmetic.
        objectSplineLength= object.getSplineLength();
    }

    @Override
    public boolean isGles3() {
        return false;
    }

    @Override
    public void ReleaseScene(){
        // The null check lets release run even if PreDrawInitScenes never did.
        if (object!=null) {
            object.free();
        }
        callback = null;
        soundTweener = null;
        object=null;
        soundAccessor=null;

        super.ReleaseScene();
    }

    private void DrawTunnel(){
        try {
            {
                GLES20.glUniform3fv(mColorHandle, 1, new float[]{1f,0f,0f},0);
                // bind the positions buffer
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, object.mPositionsBufferIdx);
                // With a buffer bound, the last argument is a byte offset into that buffer, not a
                // client array.
                GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glEnableVertexAttribArray(mPositionHandle);
                // bind the normals buffer
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, object.mNormalsBufferIdx);
                GLES20.glVertexAttribPointer(mNormalHandle, mNormalDataSize, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glEnableVertexAttribArray(mNormalHandle);
                // bind the colors buffer
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, object.mColorBufferIdx);
                GLES20.glVertexAttribPointer(mColorHandle, mColorDataSize, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glEnableVertexAttribArray(mColorHandle);
                // bind the texture buffer
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, object.mTexCoordsBufferIdx);
                GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
                // bind the index buffer
                GLES20.glUniform3fv(mColorHandle, 1, new float[]{0f,1f,0f},0);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, object.mIndexBufferIdx);
                // Draws with the bound index buffer as unsigned shorts, count taken from the
                // tunnel.
                GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, object.getIndicesLength(), GLES20.GL_UNSIGNED_SHORT, 0);
                // unbind the buffers
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, 0 );
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scales how far the camera moves along the spline per unit of scene time.
     */
    public void setCamSpeed(float camSpeed){
        this.camSpeed=camSpeed;
    }

    private void moveCamera(float time){

        try {
            float eye[] = new float[3];
            float progress = 0.005f * time * camSpeed;
            float interp[] = new float[3];

            // The segment count used for wrapping; a spline length of 300 gives 99, and lengths
            // below 6 give 0, so the modulo throws, is caught, and the view is not updated.
            int newIndex = (int)(objectSplineLength/3.0 - 1);

            float index = progress;

            int intIndex = (int) index;

            int splineIndex = intIndex % newIndex;

            int indices[] = new int[4];

            // Builds four neighbouring control indices that wrap around; with 99 and progress 98.4
            // they are 97, 98, 0, 1.
            indices[0] = splineIndex > 0 ? (splineIndex-1)%newIndex : newIndex - 1;
            indices[1] = splineIndex;
            indices[2] = (splineIndex+1)%newIndex;
            indices[3] = (splineIndex+2)%newIndex;

            // The fractional part becomes the interpolation parameter, 0.4 in that example.
            float t = index - intIndex;

            // Fills eye with the spline point and interp with the vector used as the view
            // direction.
            object.getInterpolatedPoint(indices, t, eye, interp);

            /* hardcode lookat vector */
            float at[] = new float[3];

            // The look-at target is 10 units ahead along the direction, still unnormalized here.
            at[0] = eye[0] + interp[0]*10;
            at[1] = eye[1] + interp[1]*10;
            at[2] = eye[2] + interp[2]*10;

            float up[] = new float[3];

            // Normalizing after the target is set affects only the up vector derived next.
            MatrixUtils.normalize(interp);

            // Up is derived from world Y and the normalized direction.
            MatrixUtils.cross(new float[] {0, 1, 0}, interp, up);

            Matrix.setLookAtM(mViewMatrix, 0, eye[0], eye[1], eye[2],
                    at[0], at[1], at[2], up[0], up[1], up[2]);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        }

    /**
     * Stored only; Draw sends it as the "type" uniform on the next frame.
     */
    public void setType(int type) {
        this.type = type;
    }

}
