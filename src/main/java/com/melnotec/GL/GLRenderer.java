package com.melnotec.GL;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.audiofx.Visualizer;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.melnotec.utils.LuaRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.model.SceneSlot;
import app.util.MainActivity;
import app.util.MediaRepository;

/**
 * The visualizer's renderer. It owns the scenes (through ScenesManager), the compiled shader
 * programs and the beat analysis; the Lua main script decides which scene runs and draws it. Each
 * frame it pulls the FFT of the output mix from the Visualizer, updates the beat values, runs
 * ScenesManager.Update and hands the frame to Lua "onDrawFrame".
 */
public class GLRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "GLRenderer";
    /** Slot of the album cover among the textures Lua binds. */
    private static final int COVER_TEXTURE_ID = 2;
    private static final int CAPTURE_SIZE = 1024;

    public ScenesManager sceneManager;
    public final BeatDetector beat = new BeatDetector();
    public final ShaderManager shaderManager;
    /** Level of the last FFT, in dB above silence. */
    public float powerDb;
    /** Length of a scene transition, in seconds. */
    public float transitionTime;
    public Visualizer mVisualizer;
    public boolean dynamicTexture;
    /** Matrices the scenes are given by Lua in onSurfaceChanged. */
    public final float[] projectionMatrix = new float[16];
    public final float[] orthogonalMatrix = new float[16];

    private final Context mContext;
    private LuaRunner LuaMainScript;
    private GLThreadRendererManager mThreadManager;
    private boolean fftPulling;
    private final byte[] fft = new byte[CAPTURE_SIZE];
    private int samplingRate;
    private int newSceneTime;
    private long lastSceneChange;
    private boolean showFPS;
    private int frames;
    private long fpsStart;
    private Bitmap pendingBitmap;
    private int pendingTextureId;

    public GLRenderer(Context context, LuaRunner luaRunner) {
        mContext = context;
        LuaMainScript = luaRunner;
        shaderManager = new ShaderManager(context);
        MediaRepository repository = MediaRepository.getInstance();
        beat.setSensitivity(repository.getOptionInt(context, "beatsensitivity"));
        transitionTime = Math.max(1, repository.getOptionInt(context, "transitiontime"));
        newSceneTime = repository.getOptionInt(context, "Scenetime");
        sceneManager = new ScenesManager(context, luaRunner, this);
        generateSceneList();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        shaderManager.programUniforms.clear();
        LuaMainScript.callObjectsVoid("onSurfaceCreated", this);
        List<String> textures = LuaMainScript.callForStrings("getTextureNames", (Object[]) null);
        if (textures != null) sceneManager.PrepareScenes(textures);
        Bitmap background = MediaRepository.getInstance().themeManager.coverBitmap;
        if (background != null) sceneManager.LoadTextureFromBitmapId(COVER_TEXTURE_ID, background);
        sceneManager.PreDrawInitScenes();
        lastSceneChange = SystemClock.uptimeMillis();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        android.opengl.Matrix.orthoM(orthogonalMatrix, 0, -1, 1, -1, 1, -1, 1);
        LuaMainScript.callIntsVoid("onSurfaceChanged", width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The hosts drop the scene manager before destroyRenderer; frames still queued then draw nothing.
        if (sceneManager == null) return;
        Bitmap bitmap;
        int textureId;
        synchronized (this) {
            bitmap = pendingBitmap;
            textureId = pendingTextureId;
            pendingBitmap = null;
        }
        if (bitmap != null) sceneManager.LoadTextureFromBitmapId(textureId, bitmap);

        pullFFT();
        sceneManager.Update();

        long now = SystemClock.uptimeMillis();
        if (newSceneTime > 0 && now - lastSceneChange > newSceneTime * 1000L) {
            lastSceneChange = now;
            LuaMainScript.callObjectsVoid("getNextScene", (Object[]) null);
        }
        LuaMainScript.callObjectsVoid("onDrawFrame", (Object[]) null);
        countFrame(now);
    }

    private void pullFFT() {
        if (!fftPulling || mVisualizer == null) {
            beat.clear();
        } else {
            try {
                mVisualizer.getFft(fft);
                beat.detect(fft, samplingRate);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                fftPulling = false;
                beat.clear();
            }
        }
        powerDb = beat.powerDb;
    }

    private void countFrame(long now) {
        frames++;
        if (now - fpsStart >= 1000) {
            if (showFPS) Log.i(TAG, "fps " + frames * 1000 / (now - fpsStart));
            fpsStart = now;
            frames = 0;
        }
    }

    /**
     * Called by ScenesManager each frame with this frame's beats; a frame with a beat sends the
     * beat data message ("$beat data$" and eleven numbers, as LiquidApplication.beatDataPattern
     * reads it) to the host through Lua "SendBeatData".
     */
    public void ProcessLEDs(int kick, int snare, int hat) {
        if (kick == 0 && snare == 0 && hat == 0) return;
        String message = String.format(Locale.US,
                "$beat data$%d&%d&%d&%d&%d&%d&%.3f&%.3f&%.3f&%.3f&%d",
                kick, snare, hat,
                beat.isLightBeat() ? 1 : 0, beat.isMediumBeat() ? 1 : 0, beat.isHeavyBeat() ? 1 : 0,
                powerDb, beat.getBandEnergy(0), beat.getBandEnergy(1), beat.getBandEnergy(2),
                beat.getSensitivity());
        LuaMainScript.callObjectsVoid("SendBeatData", message);
    }

    /** Keeps the bitmap for the next frame, which uploads it as texture textureId. */
    public synchronized void setDynamicBitmap(int textureId, Bitmap bitmap) {
        pendingTextureId = textureId;
        pendingBitmap = bitmap;
    }

    public void SetThreadRenderer(GLThreadRendererManager threadManager) {
        mThreadManager = threadManager;
    }

    /**
     * Starts pulling the FFT of the output mix (audio session 0) for the beat analysis; without
     * the record-audio permission the Visualizer cannot be made and the beats stay off.
     */
    public void CallRunnable() {
        if (mVisualizer == null) {
            try {
                mVisualizer = new Visualizer(0);
                mVisualizer.setCaptureSize(CAPTURE_SIZE);
                mVisualizer.setEnabled(true);
                samplingRate = mVisualizer.getSamplingRate();
            } catch (RuntimeException e) {
                e.printStackTrace();
                mVisualizer = null;
                return;
            }
        }
        fftPulling = true;
        if (mThreadManager != null) mThreadManager.enableDraw();
    }

    public void disableFFTPulling() {
        fftPulling = false;
    }

    public void destroyRenderer() {
        disableFFTPulling();
        if (mThreadManager != null) mThreadManager.disableDraw();
        mThreadManager = null;
        synchronized (this) {
            pendingBitmap = null;
        }
    }

    public void SetTransitionTime(int seconds) {
        transitionTime = seconds;
    }

    /** Seconds after which the next scene starts by itself; 0 keeps the scene. */
    public void setNewSceneTime(int seconds) {
        newSceneTime = seconds;
        lastSceneChange = SystemClock.uptimeMillis();
    }

    public void enableFPS(boolean show) {
        showFPS = show;
    }

    public void SetSensitivity(int sensitivity) {
        beat.setSensitivity(sensitivity);
    }

    /** With dynamic textures on, loads the cover of the album id as the cover texture. */
    public void updateGLTexture(String id) {
        if (dynamicTexture && sceneManager != null) sceneManager.loadNewTexture(Long.valueOf(id));
    }

    /** Starts the scene at this position of the active list. */
    public void updateSceneIndex(int position) {
        LuaMainScript.callIntsVoid("setSceneIndex", position);
        lastSceneChange = SystemClock.uptimeMillis();
    }

    /** The scene ids to cycle through, in order. */
    public void updateSceneScriptManager(List<Integer> sceneIds) {
        int[] ids = new int[sceneIds.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = sceneIds.get(i);
        LuaMainScript.callIntsVoid("setActiveScenes", ids);
    }

    public void resetSceneManager() {
        LuaMainScript.callObjectsVoid("resetSceneManager", (Object[]) null);
    }

    /** Sends the checked scenes of the scene list that this device can run to Lua. */
    public void generateSceneList() {
        if (MainActivity.sceneStore == null) return;
        List<Integer> ids = new ArrayList<>();
        for (SceneSlot scene : MainActivity.sceneStore.getScenes()) {
            if (scene.getValue().checked && scene.getValue().getMode()) ids.add(scene.getValue().level);
        }
        updateSceneScriptManager(ids);
    }

    /**
     * Beat analysis of one FFT frame (the byte layout of Visualizer.getFft): the energy of the
     * kick (40-150 Hz), snare (150-2500 Hz) and hat (5-15 kHz) bands is compared with its running
     * average; a band beats when it exceeds the average by the factor 1 + sensitivity / 100.
     * The whole spectrum, compared the same way with growing factors, gives the light, medium and
     * heavy beats.
     */
    public static class BeatDetector {
        private static final float[][] BANDS_HZ = {{40f, 150f}, {150f, 2500f}, {5000f, 15000f}};
        /** Weight of a new frame in the running averages. */
        private static final float ALPHA = 0.05f;
        /** Mean squared bin magnitude a band must pass to count at all. */
        private static final float FLOOR = 4f;

        private final float[] energy = new float[3];
        private final float[] average = new float[3];
        private final boolean[] onset = new boolean[3];
        private float totalAverage;
        private boolean lightBeat, mediumBeat, heavyBeat;
        private int sensitivity = 10;
        public float powerDb;

        public void setSensitivity(int sensitivity) {
            this.sensitivity = sensitivity;
        }

        int getSensitivity() {
            return sensitivity;
        }

        float getBandEnergy(int band) {
            return energy[band];
        }

        public boolean isKick() {
            return onset[0];
        }

        public boolean isSnare() {
            return onset[1];
        }

        public boolean isHat() {
            return onset[2];
        }

        public boolean isLightBeat() {
            return lightBeat;
        }

        public boolean isMediumBeat() {
            return mediumBeat;
        }

        public boolean isHeavyBeat() {
            return heavyBeat;
        }

        private float factor() {
            return 1f + sensitivity / 100f;
        }

        void clear() {
            for (int b = 0; b < 3; b++) onset[b] = false;
            lightBeat = mediumBeat = heavyBeat = false;
            powerDb = 0;
        }

        /**
         * @param fft          Re(0), Re(n/2), then Re and Im of bins 1 to n/2-1
         * @param samplingRate in milliHertz, as Visualizer.getSamplingRate gives it
         */
        void detect(byte[] fft, int samplingRate) {
            int bins = fft.length / 2;
            float binHz = samplingRate / 1000f / fft.length;
            float[] bandEnergy = new float[3];
            int[] bandBins = new int[3];
            float sum = 0;
            for (int k = 1; k < bins; k++) {
                float re = fft[2 * k];
                float im = fft[2 * k + 1];
                float magnitude = re * re + im * im;
                sum += magnitude;
                float hz = k * binHz;
                for (int b = 0; b < 3; b++) {
                    if (hz >= BANDS_HZ[b][0] && hz < BANDS_HZ[b][1]) {
                        bandEnergy[b] += magnitude;
                        bandBins[b]++;
                    }
                }
            }
            float c = factor();
            for (int b = 0; b < 3; b++) {
                energy[b] = bandBins[b] == 0 ? 0 : bandEnergy[b] / bandBins[b];
                onset[b] = energy[b] > FLOOR && energy[b] > average[b] * c;
                average[b] += (energy[b] - average[b]) * ALPHA;
            }
            float mean = sum / (bins - 1);
            lightBeat = mean > FLOOR && mean > totalAverage * c;
            mediumBeat = mean > FLOOR && mean > totalAverage * c * 1.5f;
            heavyBeat = mean > FLOOR && mean > totalAverage * c * 2f;
            totalAverage += (mean - totalAverage) * ALPHA;
            powerDb = (float) (10 * Math.log10(1 + mean));
        }
    }

    /**
     * Compiles and links the scenes' shader programs from GLSL files in the assets, and keeps
     * the uniform and attribute locations of each program by its id.
     */
    public static class ShaderManager {
        public final SparseArray<ProgramUniforms.uniforms> programUniforms = new SparseArray<>();
        private final ProgramUniforms locations = new ProgramUniforms();
        private final Context context;

        ShaderManager(Context context) {
            this.context = context;
        }

        /** Returns the program id, or 0 when a shader does not compile or the program does not link. */
        public int createProgram(String vertexFile, String fragmentFile) {
            return link(vertexFile, fragmentFile, null);
        }

        /** A program whose vertex output `varying` is captured by transform feedback (GLES 3). */
        public int createFeedbackProgram(String vertexFile, String fragmentFile, String varying) {
            return link(vertexFile, fragmentFile, varying);
        }

        private int link(String vertexFile, String fragmentFile, String varying) {
            int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexFile);
            int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentFile);
            if (vertexShader == 0 || fragmentShader == 0) {
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(fragmentShader);
                return 0;
            }
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            if (varying != null) {
                GLES30.glTransformFeedbackVaryings(program, new String[]{varying}, GLES30.GL_INTERLEAVED_ATTRIBS);
            }
            GLES20.glLinkProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                Log.e(TAG, "link " + vertexFile + " + " + fragmentFile + ": " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                return 0;
            }
            programUniforms.put(program, locations.processUniformLocations(program));
            return program;
        }

        private int compile(int type, String file) {
            String source;
            try (InputStream in = context.getAssets().open(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                source = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.e(TAG, "cannot read shader " + file, e);
                return 0;
            }
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                Log.e(TAG, "compile " + file + ": " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                return 0;
            }
            return shader;
        }
    }
}
