/*
 * Draws audio-driven fireworks with a 1000-particle system. Update sums a base power with extra
 * kick, snare and hat power, advances the scene time by it, and calls createFireworks. That method
 * replaces the shooter with a random position, direction and colour on any drum hit or after five
 * seconds, then lets the current shooter add particles. Draw looks up the particle attributes,
 * sets uniforms and a fixed view, and drawObject hands the data to the particle system.
 */
package com.melnotec.GL.Scenes;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ScenesManager;
import com.melnotec.GL.primitives.Geometry;
import com.melnotec.GL.primitives.ParticleShooter;
import com.melnotec.GL.primitives.ParticleSystem;
import com.melnotec.utils.LuaRunner;

import java.util.Random;

public class Scene7 extends BaseScene {

    private Random rnd = new Random();
    private ParticleSystem particleSystem = new ParticleSystem(1000);
    private ParticleShooter fireworksShooter;

    private long fireworksStartTime = System.currentTimeMillis();
    private long fireworksDeltaTime = System.currentTimeMillis();

    /**
     * Point size scaled by screen density, e.g. a density of 2 gives 70.
     */
    private final float mPerDeviceParticleSize = 35f * mSceneManager.mDensity;

    private int mDirectionVectorHandle;
    private int mParticleStartTimeHandle;

    public Scene7(Context _context, LuaRunner _luaRunner, GLRenderer _mRenderer, ScenesManager _sceneManager) {

        super(_context, _luaRunner, "Scene7", _mRenderer, _sceneManager);

        fireworksShooter = new ParticleShooter(
                new Geometry.Point(rnd.nextFloat() * 2, rnd.nextFloat() * 3, 0f),
                new Geometry.Vector(rnd.nextFloat(), rnd.nextFloat() * 3 + 1f, 0f),
                Color.rgb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)), 360f, 0.2f);

    }

    private void createFireworks(float offsetPower, boolean kick) {
        try {
            fireworksDeltaTime = System.currentTimeMillis();
            // A new shooter is made on any hit, or once more than 5000 ms have passed since the
            // last one.
            if (kick || (fireworksDeltaTime - fireworksStartTime > 5000F)) {

                if (fireworksShooter != null) {
                    fireworksShooter = null;
                }

                // Origin x in (-3, 3] and y in (-6, 0]; direction x in (-0.5, 0.5] and y in (-2,
                // 2]; each colour channel is 0 to 254.
                fireworksShooter = new ParticleShooter(
                        new Geometry.Point(3 - rnd.nextFloat() * 6, rnd.nextFloat() * -6, 0f),
                        new Geometry.Vector(0.5f - rnd.nextFloat(), 2f - rnd.nextFloat() * 4, 0f),
                        Color.rgb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)), 360f, 0.2f);
                fireworksStartTime = fireworksDeltaTime;
            }

            if (fireworksShooter != null) {
                // Adds 0 to 4 particles, passing the current scene time as offsetPower.
                fireworksShooter.addParticles(particleSystem, offsetPower, rnd.nextInt(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawObject() {
        try {
            // There is no model matrix here; the MVP is projection times view only.
            Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

            particleSystem.bindData(mPositionHandle, mColorHandle, mDirectionVectorHandle, mParticleStartTimeHandle);

            particleSystem.draw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Draw() {
        try {
            SetGlAttributes(mProgramHandle[0]);

            // The handles are looked up each frame after SetGlAttributes has set up the program;
            // GL returns -1 for a name the program lacks.
            mDirectionVectorHandle = GLES20.glGetAttribLocation(mProgramHandle[0], "a_DirectionVector");
            mParticleStartTimeHandle = GLES20.glGetAttribLocation(mProgramHandle[0], "a_ParticleStartTime");
            int particleSizeHandle = GLES20.glGetUniformLocation(mProgramHandle[0], "initialpaticleSize");

            SetGlTextures();
            SetBaseUniforms();

            GLES20.glUniform1f(mTimeHandle, currentSceneTime);

            GLES20.glUniform1f(particleSizeHandle, mPerDeviceParticleSize);

            Matrix.setIdentityM(mViewMatrix, 0);

            // The view is a plain translation that moves the scene down 1.5 and 7 units away from
            // the camera.
            Matrix.translateM(mViewMatrix, 0, 0, -1.5f, -7f);

            drawObject();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ReleaseScene() {
        particleSystem.free();

        if (fireworksShooter != null) {
            fireworksShooter = null;
        }

        if (particleSystem != null) {
            particleSystem = null;
        }

        rnd = null;
        particleSystem = null;
        super.ReleaseScene();
    }

    @Override
    public void Update() {
        try {
            processAudio();

            // Example: powerLvl 0.5 with BeaterPowerLevel 2 gives a base of 1 and a total of 1.3;
            // a kick with kickPower 3 then raises the total to 4.3.
            float basePower = powerLvl * BeaterPowerLevel;
            float totalPower = 0.3f + basePower;

            boolean doIt = false;

            super.Update();

            if (isKick > 0) {
                doIt = true;
                totalPower = totalPower + (basePower * kickPower);
            }


            if (isSnare > 0) {
                doIt = true;
                totalPower = totalPower + (basePower * snarePower);
            }


            if (isHat > 0) {
                doIt = true;
                totalPower = totalPower + (basePower * hatPower);
            }

            // Louder input and drum hits make the scene time, and so the particle motion, run
            // faster.
            ownTimeScaling += (totalPower * FinalScalingPowerLevel);

            currentSceneTime = ((mSceneManager.elapsedMillis + ownTimeScaling) * 0.001f);

            createFireworks(currentSceneTime, doIt);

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
