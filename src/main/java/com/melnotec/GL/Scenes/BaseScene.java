/*
 * Abstract base for OpenGL scenes that a Lua script drives. The constructor registers the scene
 * with Lua by name and resets its levels through Lua. Before drawing, SetCompiledShader,
 * SetTextures, UploadRenderToTexture and UploadProjectionMatrix must supply the programs,
 * textures, framebuffers and matrix that the helpers index. Each frame, Update reads kick, snare
 * and hat flags from the scene manager and powerDb from the renderer, and smooths them through
 * tween models. It then scales them by levels that Lua sets. A subclass Draw then calls
 * SetGlAttributes, SetGlTextures and SetBaseUniforms in that order to push the results to the
 * current program.
 */
package com.melnotec.GL.Scenes;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import androidx.annotation.Keep;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ProgramUniforms;
import com.melnotec.GL.ScenesManager;
import com.melnotec.GL.utils.TweenModelClass;
import com.melnotec.utils.LuaRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

//base scene; from which others derive.
public abstract class BaseScene
{
    public GLRenderer mRenderer;
    public Context mContext;
    public float[] mProjectionMatrix;
    public int[] mProgramHandle;
    public int mPositionHandle;
    public int mColorHandle;
    public int mMVPMatrixHandle;
    public int mTimeHandle;
    protected float BeaterPowerLevel;
    float FinalScalingPowerLevel;
    protected float KickPowerLevel;
    protected float SnarePowerLevel;
    protected float HatPowerLevel;
    float[] mOrthogonalMatrix;
    private float aspect = 1f;
    protected long ownTimeScaling = 0;
    protected float currentSceneTime = 0;
    /**
     * Texture ids given by SetTextures; SetGlTextures binds entry i to texture unit i.
     */
    private Integer[] mTextureDataHandle;
    protected ScenesManager mSceneManager;
    int mTextureCoordinateHandle;
    int mNormalHandle;
    int mViewMatrixHandle;
    int mTransitionHandle;
    float kickPower;
    float snarePower;
    float hatPower;
    float powerLvl;
    float isKick, isSnare, isHat;

    //blur step sources
    private int[] frameBuffers;
    /**
     * frameBuffers is indexed by BindRenderToTexture and fboId by BlurStep; both stay null until
     * UploadRenderToTexture runs.
     */
    private int[] fboId;

    /**
     * Viewport size used by BlurStep and UnBindRenderToTexture.
     */
    private int texW;
    private int texH;
    /**
     * Scene size, sent as the resolution uniform.
     */
    int width;
    int height;
    int mModelMatrixHandle;
    int mProjectionMatrixHandle;
    LuaRunner LuaMainScript;
    /**
     * Number of textures in use, set by SetTextures; it limits how many sampler locations are
     * copied and which units are bound.
     */
    private int multiTextureCounter = 0;
    /**
     * Capacity of mTextureUniformHandle, so SetTextures must pass at most two textures or the copy
     * in SetGlAttributes overruns the array.
     */
    private final int maxMultiTextureCounter = 2;
    public float[] mModelMatrix = new float[16];
    public float[] mViewMatrix = new float[16];
    public float[] mMVPMatrix = new float[16];
    private int[] mTextureUniformHandle = new int[maxMultiTextureCounter];
    //screen res for glbind render texture
    private final int fboWidth;
    private final int fboHeight;
    int mBeatHandle;
    private int mKickHandle;
    private int mSnareHandle;
    private int mHatHandle;

    final int mColorDataSize = 4;
    final int mTextureCoordinateDataSize = 2;


    private int mKickPowerHandle;
    private int mSnarePowerHandle;
    private int mHatPowerHandle;
    float kickTimePower;
    float snareTimePower;
    float hatTimePower;
    private int mKickTimePowerHandle;
    private int mSnareTimePowerHandle;
    private int mHatTimePowerHandle;
    private int mResolutionHandle;

    final int mBytesPerFloat = 4;
    final int mBytesPerByte = 2;
    protected final float pi = 3.1415927f;
    /**
     * Passed to every tween update as the reaction time.
     */
    private final int reactionTimeInMilliseconds;
    /**
     * One tween per beat flag, plus mKickPowerModel, which tweens powerDb.
     */
    private final TweenModelClass mKickTweenModel;
    private final TweenModelClass mHatTweenModel;

    private final TweenModelClass mSnareTweenModel;
    private final TweenModelClass mKickPowerModel;
    private boolean mStarted = false;  // Whether the scene has been started

    protected double powerDb = 0;


    /**
     * LuaMainScript is assigned before resetLevels runs, because resetLevels calls into it; the
     * tween models exist before any Update can use them.
     */
    public BaseScene(Context context, LuaRunner luaRunner, String sceneName, GLRenderer g, ScenesManager sman)
    {
        mContext = context;
        fboWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        fboHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        mSceneManager = sman;
        LuaMainScript = luaRunner;
        mRenderer = g;
        luaRunner.callObjectsVoid("registerScene", this, sceneName);

        reactionTimeInMilliseconds = 33;
        mKickTweenModel = new TweenModelClass();
        mHatTweenModel = new TweenModelClass();
        mSnareTweenModel = new TweenModelClass();
        mKickPowerModel = new TweenModelClass();

        resetLevels();
    }

    /**
     * Walks up the superclass chain recursively until getSuperclass returns null, collecting both
     * declared methods (including non-public ones) and public methods at each level. The HashSet
     * merges entries that appear in both lists; the returned order is unspecified.
     */
    private static Method[] getAllMethodsInHierarchy(Class<?> objectClass) {
        Set<Method> allMethods = new HashSet<Method>();
        Method[] declaredMethods = objectClass.getDeclaredMethods();
        Method[] methods = objectClass.getMethods();
        if (objectClass.getSuperclass() != null) {
            Class<?> superClass = objectClass.getSuperclass();
            Method[] superClassMethods = getAllMethodsInHierarchy(superClass);
            allMethods.addAll(Arrays.asList(superClassMethods));
        }
        allMethods.addAll(Arrays.asList(declaredMethods));
        allMethods.addAll(Arrays.asList(methods));
        return allMethods.toArray(new Method[allMethods.size()]);
    }
    @Keep
    public void checkGlError(String glOperation) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.w(this.getClass().getName(), glOperation + ": glError " + error);
        }
    }
    @Keep
    public void clearGlError() { while (GLES20.glGetError() != GLES20.GL_NO_ERROR);}
    /*
     MY PROGRAMS | FUNCTIONS

     * NORMALS
     SetGlAttributes
     SetGlTextures
     SetBaseUniforms

     * FBO Blur Step
     BindRenderToTexture
     BlurStep
     UnBindRenderToTexture

     * PreDraw Init
     PreDrawInitScenes()

     * Upload Matrices Needed
     UploadProjectionMatrix
     UploadOrthogonalMatrix

     */
    public void SetGlAttributes(Integer program)
    {
        GLES20.glUseProgram(program);
        ProgramUniforms.uniforms loc = mRenderer.shaderManager.programUniforms.get(program.intValue());
        //basics
        mMVPMatrixHandle = loc.mMVPMatrixHandle;
        mModelMatrixHandle = loc.mModelMatrixHandle;
        mViewMatrixHandle = loc.mViewMatrixHandle;
        mProjectionMatrixHandle = loc.mProjectionMatrixHandle;
        mPositionHandle = loc.mPositionHandle;
        mTextureCoordinateHandle = loc.mTextureCoordinateHandle;
        mColorHandle = loc.mColorHandle;
        mNormalHandle = loc.mNormalHandle;
        //BEAT
        mBeatHandle = loc.mBeatHandle;
        mKickHandle = loc.mKickHandle;
        mSnareHandle = loc.mSnareHandle;
        mHatHandle = loc.mHatHandle;
        mKickPowerHandle = loc.mKickPowerHandle;
        mSnarePowerHandle = loc.mSnarePowerHandle;
        mHatPowerHandle = loc.mHatPowerHandle;
        mKickTimePowerHandle = loc.mKickTimePowerHandle;
        mSnareTimePowerHandle = loc.mSnareTimePowerHandle;
        mHatTimePowerHandle = loc.mHatTimePowerHandle;
        //render to texture
        mTransitionHandle = loc.mTransitionHandle;
        mTimeHandle = loc.mTimeHandle;
        mResolutionHandle = loc.mResolutionHandle;
        System.arraycopy(loc.mTextureUniformHandle, 0, mTextureUniformHandle, 0, multiTextureCounter);
    }

    /**
     * With one texture, unit 0 gets it and its sampler is set to 0, while unit 1 is unbound. It
     * relies on the sampler locations that SetGlAttributes fetched for the current program.
     */
    public void SetGlTextures()
    {
        for (int i = 0; i < multiTextureCounter; i++) {
            //activate textures and assign handles
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle[i]);
            GLES20.glUniform1i(mTextureUniformHandle[i], i);
        }
        for (int i = multiTextureCounter; i < maxMultiTextureCounter; i++) {
            //unbind the remaining texture units
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }
    @Keep
    public void DisableGlTextures()
    {
        for (int i = 0; i < maxMultiTextureCounter; i++) {
            //unbind all texture units
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }
    /**
     * Uploads the values that the last Update computed to the program that SetGlAttributes made
     * current and whose locations it cached.
     */
    public void SetBaseUniforms()
    {
        GLES20.glUniform1f(mKickHandle, isKick);
        GLES20.glUniform1f(mSnareHandle, isSnare);
        GLES20.glUniform1f(mHatHandle, isHat);
        GLES20.glUniform1f(mKickPowerHandle, kickPower);
        GLES20.glUniform1f(mSnarePowerHandle, snarePower);
        GLES20.glUniform1f(mHatPowerHandle, hatPower);
        GLES20.glUniform1f(mKickTimePowerHandle, kickTimePower);
        GLES20.glUniform1f(mSnareTimePowerHandle, snareTimePower);
        GLES20.glUniform1f(mHatTimePowerHandle, hatTimePower);
        GLES20.glUniform2f(mResolutionHandle, width, height);
    }
    @Keep
    public void EnableCullFace() {GLES20.glEnable(GLES20.GL_CULL_FACE);}
    public void DisableCullFace() {GLES20.glDisable(GLES20.GL_CULL_FACE);}

    public void EnableBlend() {GLES20.glEnable(GLES20.GL_BLEND);}
    public void DisableBlend() {GLES20.glDisable(GLES20.GL_BLEND);}
    @Keep
    public void RestEnableBlendFunc() {GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);}

    public void SetEnableBlendFunc(int a, int b) {GLES20.glBlendFunc(a, b);}
    @Keep
    public void SetEnableBlendEquation(int a) {GLES20.glBlendEquation(a);}

    @Keep
    public void EnableDepth() {GLES20.glEnable(GLES20.GL_DEPTH_TEST);}
    public void DisableDepth() {GLES20.glDisable(GLES20.GL_DEPTH_TEST);}

    @Keep
    public void SetEnableDepthFunc(int a) {GLES20.glDepthFunc(a);}

    @Keep
    public synchronized void BindRenderToTexture(int WichBuffer)
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[WichBuffer]);                        // Render To Our Frame Buffer
        GLES20.glViewport(0, 0, fboWidth, fboHeight);                // Set Viewport To the screen size

    }
    @Keep
    public synchronized void UnBindRenderToTexture()
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);        // stop rendering to texture
        GLES20.glViewport(0, 0, texW, texH);
    }

    @Keep
    public void BlurStep(int Step)
    {
        switch (Step)
        {
            case 1:
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);    //step 1
                break;
            case 2:
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[1]);    //step 2
                break;

        }
        GLES20.glViewport(0, 0, texW, texH);
    }
    @Keep
    public void EndBlurStep() {GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);}

    @Keep
    public void SetSurfaceTexture(int texture)
    {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
    }

    @Keep
    public void StartTransition()
    {
        mSceneManager.StartTransition();
    }
    @Keep
    public void DynamicChangeBeatSensitivity()
    {
        mSceneManager.DynamicChangeBeatSensitivity();
    }

    public abstract void Draw();
    /**
     * The flags are cast to int before they reach the tweens. powerDb is truncated too, so 2.7
     * becomes a target of 2, while powerLvl multiplies the untruncated powerDb by the tweened
     * factor.
     */
    public void Update()
    {
        // Must run first, so the power tween below uses this frame's powerDb.
        processAudio();

        //get values
        isKick = mSceneManager.getKick();
        isSnare = mSceneManager.getSnare();
        isHat = mSceneManager.getHat();

        //update model tweens
        mKickTweenModel.updateTween(mSceneManager.manager, reactionTimeInMilliseconds, (int) isKick);
        mSnareTweenModel.updateTween(mSceneManager.manager, reactionTimeInMilliseconds, (int) isSnare);
        mHatTweenModel.updateTween(mSceneManager.manager, reactionTimeInMilliseconds, (int) isHat);
        mKickPowerModel.updateTween(mSceneManager.manager, reactionTimeInMilliseconds, (int) powerDb);

        //get tweened values * global power levels
        kickPower = KickPowerLevel * mKickTweenModel.tweener.getPower();
        snarePower = SnarePowerLevel * mSnareTweenModel.tweener.getPower();
        hatPower = HatPowerLevel * mHatTweenModel.tweener.getPower();
        powerLvl = (float) (powerDb * mKickPowerModel.tweener.getPower());

        // Each time power accumulates every frame's power and wraps to 0 once it passes 1000000.
        // The hat check runs before its addition, so hatTimePower can exceed the bound for one
        // frame.
        kickTimePower += kickPower;
        if (kickTimePower > 1000000)
        {
            kickTimePower = 0;
        }
        snareTimePower += snarePower;
        if (snareTimePower > 1000000)
        {
            snareTimePower = 0;
        }
        if (hatTimePower > 1000000)
        {
            hatTimePower = 0;
        }
        hatTimePower += hatPower;
    }
    /**
     * Override point for subclasses; the default copies the renderer's powerDb.
     */
    protected void processAudio()
    {
        powerDb = mRenderer.powerDb;
    }

    public void newAspect(float a)
    {
        aspect = a;
    }

    /**
     * fovy is in degrees, and fovy / 360 * pi is half the angle in radians. For example, fovy 90,
     * zNear 1 and aspect 1.5 give ymax = tan(pi/4) = 1 and xmax = 1.5. The result is written into
     * mProjectionMatrix, which must already be set.
     */
    public void gluPerspective(float fovy, float zNear, float zFar)
    {
        float ymax = (float) Math.tan(fovy / 360.0f * pi) * zNear;
        float xmax = ymax * aspect;

        Matrix.frustumM(mProjectionMatrix, 0, -xmax, xmax, -ymax, ymax, zNear, zFar);
    }

    /**
     * Eye at z = -0.5, looking toward z = -5, with +y up.
     */
    public void Init()
    {
        // Set view matrix to look through the eye towards objects
        // Position the eye in front of the origin.
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0.0f, -0.5f, 0.0f, 0f, -5.0f, 0.0f, 1.0f, 0.0f);
    }

    @Keep
    public void GetFuncs()
    {
       Method[] methods=this.getAllMethodsInHierarchy(getClass());
        LuaMainScript.callObjectsVoid("print", "-------------------------------------------------------------------");

        for(Method mtd : methods){
            LuaMainScript.callObjectsVoid("print", mtd.toString());
        }
        LuaMainScript.callObjectsVoid("print", "-------------------------------------------------------------------");
    }

    public void ResetTweens()
    {
        mSceneManager.lastMillis = -1;  //reset sync time
    }

    public void ClearScreen(float r, float g, float b, float a)
    {
        GLES20.glClearColor(r, g, b, a);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    protected boolean isStarted() {
        return mStarted;
    }

    /**
     * Stores the arrays by reference, so later changes by the caller are visible here.
     */
    public void UploadRenderToTexture(int texture_width, int texture_height, int[] frame_buffers, int sceneWidth, int sceneHeight, int[] frameBufferId)
    {
        texW = texture_width;
        texH = texture_height;
        width = sceneWidth;
        height = sceneHeight;

        frameBuffers = frame_buffers;
        fboId = frameBufferId;
    }

    /**
     * Clears pending GL errors first, then unboxes each handle into a new array; a null element
     * would throw.
     */
    public void SetCompiledShader(Integer[] programHandles)
    {
        clearGlError();
        mProgramHandle = new int[programHandles.length];
        //copy the pre-compiled program handles
        for(int idx = 0; idx < programHandles.length; ++idx)
        {
            this.mProgramHandle[idx] = programHandles[idx];
        }
    }


    /**
     * The array length becomes the number of texture units bound per draw.
     */
    public void SetTextures(Integer[] textureHandles)
    {
        multiTextureCounter = textureHandles.length;
        mTextureDataHandle = textureHandles;
    }


    //View Matrices for both
    public void UploadProjectionMatrix(final float[] pMatrix)
    {
        // Stores the caller's array itself, so gluPerspective writes into that array.
        mProjectionMatrix = pMatrix;
    }

    public void UploadOrthogonalMatrix(final float[] oMatrix)
    {
        mOrthogonalMatrix = oMatrix;
    }

    public void Start() {
        this.mStarted = true;
    }

    public void Stop() {
        this.mStarted = false;
    }
    /**
     * The kick, snare and hat levels scale the tweened powers in Update; the beater and
     * final-scaling levels are only stored in this class.
     */
    @Keep
    public void setBeaterPowerLevel(float power)
    {
        this.BeaterPowerLevel = power;
    }
    @Keep
    public void setKickPowerLevel(float power)
    {
        this.KickPowerLevel = power;
    }
    @Keep
    public void setSnarePowerLevel(float power)
    {
        this.SnarePowerLevel = power;
    }
    @Keep
    public void setHatPowerLevel(float power)
    {
        this.HatPowerLevel = power;
    }
    @Keep
    public void setFinalScalePowerLevel(float power)
    {
        this.FinalScalingPowerLevel = power;
    }
    public void resetLevels()
    {
        LuaMainScript.callObjectsVoid("resetLevels", null);
    }
    /**
     * Drops references and matrices, so the scene can't update or draw afterward.
     */
    public void ReleaseScene()
    {
        LuaMainScript = null;
        mContext = null;
        mSceneManager = null;
        mRenderer = null;

        mModelMatrix = null;
        mViewMatrix = null;
        mMVPMatrix = null;
        mTextureUniformHandle = null;

        mProjectionMatrix = null;
        mOrthogonalMatrix = null;

    }
    public abstract boolean isGles3();

    public abstract void PreDrawInitScenes();
}
//END GL SCENE
//////////////////////////////////////////////////////////////////////
