package com.melnotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.util.LiquidApplication;
import app.util.MainActivity;
import com.melnotec.Fragments.GLFragment;
import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ScenesManager;
import com.melnotec.GL.Scenes.BaseScene;
import com.melnotec.R;
import com.melnotec.testutil.Host;
import com.melnotec.utils.LuaRunner;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The visualizer: the footer's visuals button puts the GL fragment in the playback panel;
 * the test then makes the frame calls the GLSurfaceView thread would make on the real renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualizerJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;
    private MainActivity activity;
    private GLFragment gl;
    private GLRenderer renderer;
    private LuaRunner lua;
    /** The FFT frame the output mix gives the Visualizer next. */
    private final byte[] mix = new byte[1024];

    /** Starts the app, taps the visuals button and lets the surface come up. */
    private void openVisuals() throws Exception {
        // androidx's media router keeps the platform router of an earlier test's app in a static.
        Field router = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
        router.setAccessible(true);
        router.set(null, null);
        host = new Host().withMusic(Host.generatedMusic(tmp.newFolder("music")));
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = (MainActivity) host.start();
        activity.findViewById(R.id.btnVis).performClick();
        Host.idle();
        gl = activity.playbackFragment.findGlFragment();
        assertNotNull("the visuals button shows the GL fragment", gl);
        assertTrue(gl.isResumed());
        renderer = gl.getRenderer();
        lua = gl.getScript();
        assertNotNull("the resumed surface starts the Visualizer", renderer.mVisualizer);
        ShadowVisualizer visualizer = shadowOf(renderer.mVisualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override public int getSamplingRate() { return 44100000; }
            @Override public int getFft(byte[] fft) {
                System.arraycopy(mix, 0, fft, 0, fft.length);
                return 0;
            }
        });
        // The renderer read the rate when the Visualizer started, before the source above existed.
        Field rate = GLRenderer.class.getDeclaredField("samplingRate");
        rate.setAccessible(true);
        rate.setInt(renderer, renderer.mVisualizer.getSamplingRate());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1080);
    }

    /** Pausing stops the frame thread and releases the Visualizer. */
    @After
    public void pauseApp() {
        if (host != null && host.activity != null) host.activity.pause();
    }

    /** What the Lua expression prints. */
    private String lua(String expression) {
        lua.runScript(""); // hands back and drops what the scripts printed before
        return lua.runScript("print(" + expression + ")").trim();
    }

    private int current() {
        return Integer.parseInt(lua("Current"));
    }

    /** Quiet bins everywhere; a kick puts loud bins at 43-129 Hz. */
    private void mix(boolean kick) {
        Arrays.fill(mix, (byte) 1);
        if (kick) for (int k = 1; k <= 3; k++) mix[2 * k] = 100;
    }

    @SuppressWarnings("unchecked")
    private BaseScene javaScene(String name) throws Exception {
        Field f = ScenesManager.class.getDeclaredField("scenes");
        f.setAccessible(true);
        for (BaseScene s : (List<BaseScene>) f.get(renderer.sceneManager)) {
            if (s.getClass().getSimpleName().equals(name)) return s;
        }
        throw new AssertionError("no Java scene " + name);
    }

    @Test
    public void visualizerDrawsEverySceneAndFollowsTheKick() throws Exception {
        openVisuals();
        lua.runScript("local send = SendBeatData SendBeatData = function(m) LastBeat = m send(m) end");
        int count = Integer.parseInt(lua("#ProgramManager.playable()"));
        assertEquals("index0-9 (index10 needs GLES 3)", 10, count);
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errors, true));
        List<String> drawn = new ArrayList<>();
        try {
            for (int i = 0; i < count; i++) {
                String sceneName = lua("ProgramManager.playable()[Current] and Programs[ProgramManager.playable()[Current]].scene");
                BaseScene scene = javaScene(sceneName);
                Arrays.fill(scene.mMVPMatrix, 0f);
                mix(false);
                renderer.onDrawFrame(null); // starts the program (its tweens restart)
                SystemClock.sleep(20);
                renderer.onDrawFrame(null);
                assertEquals(sceneName, lua("Running.program.scene"));
                assertTrue(sceneName + " drew its frame", nonZero(scene.mMVPMatrix));
                assertEquals("ScenesManager.Update ran", SystemClock.uptimeMillis(), renderer.sceneManager.lastMillis);
                drawn.add(lua("Running.program.id"));
                lua.callObjectsVoid("getNextScene", (Object[]) null);
            }
        } finally {
            System.setErr(err);
        }
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), drawn);
        assertFalse(errors.toString(), errors.toString().contains("com.melnotec.GL")
                || errors.toString().contains("LuaException"));

        for (int i = 0; i < 30; i++) renderer.onDrawFrame(null);
        assertFalse("a steady quiet mix has no kick", renderer.beat.isKick());
        mix(true);
        renderer.onDrawFrame(null);
        assertTrue("a loud kick", renderer.beat.isKick());
        assertFalse(renderer.beat.isSnare());
        assertEquals(1, renderer.sceneManager.getKick());
        Matcher beat = LiquidApplication.beatDataPattern.matcher(lua("LastBeat"));
        assertTrue("the beat data the activity parses", beat.matches());
        assertEquals("1", beat.group(3));
        mix(false);
        renderer.onDrawFrame(null);
        assertFalse(renderer.beat.isKick());
        assertEquals(0, renderer.sceneManager.getKick());
    }

    private static boolean nonZero(float[] m) {
        for (float v : m) if (v != 0f) return true;
        return false;
    }

    /** A fling across the surface; the listener hands it to the GL thread, which runs the Lua call. */
    private void fling(float fromX, float toX) {
        View surface = gl.getLiquidGLSurfaceView();
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        for (int i = 1; i <= 4; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, 500, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    private int waitForSceneChange(int from) throws InterruptedException {
        for (int i = 0; i < 200 && current() == from; i++) Thread.sleep(10);
        return current();
    }

    @Test
    public void swipesChangeTheSceneAndWrap() throws Exception {
        openVisuals();
        renderer.onDrawFrame(null);
        assertEquals(1, current());
        fling(100, 900);
        assertEquals("a swipe right starts the next scene", 2, waitForSceneChange(1));
        renderer.onDrawFrame(null);
        assertEquals("1", lua("Running.program.id"));
        fling(900, 100);
        assertEquals("a swipe left goes back", 1, waitForSceneChange(2));
        fling(900, 100);
        assertEquals("back from the first wraps to the last", 10, waitForSceneChange(1));
        renderer.onDrawFrame(null);
        assertEquals("9", lua("Running.program.id"));
        fling(100, 900);
        assertEquals("on from the last wraps to the first", 1, waitForSceneChange(10));
    }

    /** The scene list screen hands the renderer the checked scenes and the one picked. */
    @Test
    public void theSceneListDecidesWhatTheSwipesCycle() throws Exception {
        openVisuals();
        gl.updateSceneScriptManager(Arrays.asList(3, 10, 1));
        renderer.onDrawFrame(null);
        assertEquals("3", lua("Running.program.id"));
        lua.callObjectsVoid("getNextScene", (Object[]) null);
        renderer.onDrawFrame(null);
        assertEquals("index10 has no scene without GLES 3 and is passed over", "1", lua("Running.program.id"));
        lua.callObjectsVoid("getNextScene", (Object[]) null);
        renderer.onDrawFrame(null);
        assertEquals("3", lua("Running.program.id"));
        gl.updateSceneIndex(1);
        renderer.onDrawFrame(null);
        assertEquals("1", lua("Running.program.id"));

        gl.updateSceneScriptManager(Arrays.asList(10));
        renderer.onDrawFrame(null);
        assertEquals("nothing playable shows the text scene", "TextScene -1",
                lua("Running.program.scene, Running.program.id").replace('\t', ' '));
        renderer.resetSceneManager();
        assertEquals("no list means every scene", "10", lua("#ProgramManager.playable()"));
    }

    @Test
    public void fullScreenButtonReachesTheActivityAndBack() throws Exception {
        openVisuals();
        View header = activity.findViewById(R.id.headercontent);
        assertEquals(View.VISIBLE, header.getVisibility());
        gl.getView().findViewById(R.id.btnGLFullscreen).performClick();
        Host.idle();
        assertTrue(gl.isFullScreen());
        assertTrue(activity.isFullScreenActive());
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.VISIBLE, gl.getView().findViewById(R.id.btnGLwindowmode).getVisibility());
        gl.getView().findViewById(R.id.btnGLwindowmode).performClick();
        Host.idle();
        assertFalse(gl.isFullScreen());
        assertFalse(activity.isFullScreenActive());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, gl.getView().findViewById(R.id.btnGLFullscreen).getVisibility());
    }
}
