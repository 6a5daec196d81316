/*
 * For one shader program, looks up the location of every uniform and attribute the scenes may set
 * and returns them together in a uniforms holder. Matrix, texture, time, resolution and transition
 * values are read as uniforms, and so are the beat values even though their names start with a_.
 * Position, texture coordinate, colour and normal are read as vertex attributes. A name the
 * program does not use yields -1, which glUniform calls silently ignore, so one holder layout can
 * serve shaders that use only some of these inputs.
 */
package com.melnotec.GL;

import android.opengl.GLES20;

public class ProgramUniforms {
    public static class uniforms {
        /**
         * Number of sampler uniforms looked up, named u_Texture0 and u_Texture1; it also sets the
         * length of mTextureUniformHandle.
         */
        public static  final int maxMultiTextureCounter=2;

        /** This will be used to pass in the transformation matrix. */
        public int mMVPMatrixHandle;

        public int mViewMatrixHandle;
        public int mModelMatrixHandle;
        public int mProjectionMatrixHandle;
        /**
         * Package-private, unlike the other handles.
         */
        int mVPMatrixHandle;

        /**
         * Locations of the a_-prefixed beat uniforms: a_Beat, a_kick, a_snare, a_hat and their
         * Power and TimePower variants.
         */
        public int mBeatHandle;
        public int mKickHandle;
        public int mSnareHandle;
        public int mHatHandle;
        public int mKickPowerHandle;
        public int mSnarePowerHandle;
        public int mHatPowerHandle;
        public int mKickTimePowerHandle;
        public int mSnareTimePowerHandle;
        public int mHatTimePowerHandle;

        public int mTimeHandle;
        public int mResolutionHandle;

        /** This will be used to pass in the texture. */
        public int[] mTextureUniformHandle = new int[maxMultiTextureCounter];

        /** This will be used to pass in model position information. */
        public int mPositionHandle;

        /** This will be used to pass in model texture coordinate information. */
        public int mTextureCoordinateHandle;

        public int mTransitionHandle;


        public int mColorHandle;
        /** This will be used to pass in model normal information. */
        public int mNormalHandle;

    }
    /**
     * Each call makes a new holder. The program must already be linked and the GL context current
     * on the calling thread, since GLES20 resolves locations only for a linked program.
     */
    public uniforms processUniformLocations(int mProgramHandle)
    {
        uniforms mUni = new uniforms();
        // Set program handles.
        mUni.mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mUni.mVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_VPMatrix");
        mUni.mModelMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_ModelMatrix");
        mUni.mViewMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_ViewMatrix");
        mUni.mProjectionMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_ProjectMatrix");
        // Builds the names u_Texture0 up to u_Texture(maxMultiTextureCounter - 1); with 2 that is
        // u_Texture0 and u_Texture1.
        for(int i=0;i<uniforms.maxMultiTextureCounter;i++) {
            String counter="u_Texture"+i;
            mUni.mTextureUniformHandle[i] = GLES20.glGetUniformLocation(mProgramHandle, counter);
        }
        mUni.mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
        mUni.mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");
        mUni.mColorHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Color");
        mUni.mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
        // Queried with glGetUniformLocation despite the a_ prefix, so only shaders that declare
        // these as uniforms get a valid location.
        mUni.mBeatHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_Beat");
        mUni.mKickHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_kick");
        mUni.mSnareHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_snare");
        mUni.mHatHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_hat");
        mUni.mKickPowerHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_kickPower");
        mUni.mSnarePowerHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_snarePower");
        mUni.mHatPowerHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_hatPower");
        mUni.mKickTimePowerHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_kickTimePower");
        mUni.mSnareTimePowerHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_snareTimePower");
        mUni.mHatTimePowerHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_hatTimePower");
        mUni.mTransitionHandle = GLES20.glGetUniformLocation(mProgramHandle, "a_transitionFlow");
        // Looked up under exactly these names, with time carrying no u_ prefix.
        mUni.mTimeHandle = GLES20.glGetUniformLocation(mProgramHandle, "time");
        mUni.mResolutionHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_res");
        return mUni;
    }
}
