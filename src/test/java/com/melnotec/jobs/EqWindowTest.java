package com.melnotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.util.MainActivity;
import com.db.chart.view.LineChartView;
import com.melnotec.Fragments.EqualizerFragment2;
import com.melnotec.Fragments.PresetsFragment;
import com.melnotec.Fragments.ReverbFragment;
import com.melnotec.R;
import com.melnotec.UI.LiquidEqualizer;
import com.melnotec.UI.LiquidSoundKnob;
import com.melnotec.UI.SwitchButton;
import com.melnotec.service.IPlaybackService;
import com.melnotec.service.PlaybackService;
import com.melnotec.testutil.Host;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EQ window opened from the footer's equalizer button: equalizer, presets and reverb tabs. */
@RunWith(RobolectricTestRunner.class)
public class EqWindowTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FragmentActivity activity;
    private IPlaybackService service;

    @Before
    public void openEqWindow() throws Exception {
        activity = (FragmentActivity) new Host().withMusic(Host.generatedMusic(tmp.newFolder("music"))).start();
        dismissShowcases();
        activity.findViewById(R.id.btnEQ).performClick();
        settle();
        dismissShowcases();
        service = MainActivity.playbackService;
    }

    @Test
    public void bandsSwitchAndKnobsReachTheServiceAndSurviveReopening() throws Exception {
        View page = find(EqualizerFragment2.class).getView();
        LiquidEqualizer eq = page.findViewById(R.id.equalizer);
        SwitchButton eqSwitch = page.findViewById(R.id.switcheq);
        LiquidSoundKnob bass = page.findViewById(R.id.bass);
        assertFalse(service.isEqEnabled());

        tap(eqSwitch);
        assertTrue(eqSwitch.isChecked());
        assertTrue(service.isEqEnabled());

        // drag the middle band up to 80% of the track
        float x = eq.getWidth() / 2f;
        touch(eq, MotionEvent.ACTION_DOWN, x, eq.getHeight() / 2f);
        touch(eq, MotionEvent.ACTION_MOVE, x, eq.getHeight() * 0.35f);
        touch(eq, MotionEvent.ACTION_UP, x, eq.getHeight() * 0.2f);
        settle();
        int middle = eq.getBands()[2];
        assertTrue(middle > 70);
        assertEquals(middle, service.getBandValue(3));
        assertEquals(50, service.getBandValue(2));
        assertEquals(eq.getBandValue(2), ((LineChartView) page.findViewById(R.id.lineChart)).getData().get(0).getValue(2), 0.001f);

        // turn the bass knob from 0 to 16; the service keeps half the knob's value
        knob(bass, MotionEvent.ACTION_DOWN, 8);
        knob(bass, MotionEvent.ACTION_MOVE, 16);
        knob(bass, MotionEvent.ACTION_UP, 16);
        assertEquals(16, bass.getProgress());
        assertEquals(8, service.getBandValue(0));

        // leave for the options window and come back
        activity.findViewById(R.id.btnEQ).performClick();
        settle();
        activity.findViewById(R.id.btnoptions).performClick();
        settle();
        activity.findViewById(R.id.btnEQ).performClick();
        settle();
        page = find(EqualizerFragment2.class).getView();
        assertTrue(page.isShown());
        assertEquals(middle, ((LiquidEqualizer) page.findViewById(R.id.equalizer)).getBands()[2]);
        assertEquals(16, ((LiquidSoundKnob) page.findViewById(R.id.bass)).getProgress());
        assertTrue(((SwitchButton) page.findViewById(R.id.switcheq)).isChecked());

        tap(page.findViewById(R.id.switcheq));
        assertFalse(service.isEqEnabled());
    }

    @Test
    public void tappingAPresetAppliesItsBandsAndMarksIt() throws Exception {
        RecyclerView list = openTab("Eqlspresets", PresetsFragment.class);
        assertEquals(10, list.getAdapter().getItemCount());
        List<String> shown = Host.visibleTexts(list);
        assertEquals(Arrays.asList("1", "Normal", "2", "Classical", "3", "Dance"), shown.subList(0, 6));

        row(list, "Dance").performClick();
        settle();
        // Dance is 600, 0, 200, -200, 100 hundredths of a dB on the ±1200 scale of the 0..100 bands
        LiquidEqualizer eq = find(EqualizerFragment2.class).getView().findViewById(R.id.equalizer);
        assertEquals(Arrays.toString(new int[] {75, 50, 58, 42, 54}), Arrays.toString(eq.getBands()));
        for (int band = 0; band < 5; band++) assertEquals(eq.getBands()[band], service.getBandValue(band + 1));
        assertTrue(service.isEqEnabled());
        assertNotEquals(((TextView) withText(list, "Normal")).getCurrentTextColor(),
                ((TextView) withText(list, "Dance")).getCurrentTextColor());
    }

    @Test
    public void tappingAReverbAppliesItInTheServiceAndMarksIt() throws Exception {
        RecyclerView list = openTab("Reverbpresets", ReverbFragment.class);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("1", "Noreverb", "2", "Largehall", "3", "Largeroom"), Host.visibleTexts(list).subList(0, 6));

        row(list, "Largehall").performClick();
        settle();
        assertEquals(5, service.getReverbPreset());
        assertTrue(PlaybackService.mReverbState);
        assertNotEquals(((TextView) withText(list, "Noreverb")).getCurrentTextColor(),
                ((TextView) withText(list, "Largehall")).getCurrentTextColor());
    }

    private RecyclerView openTab(String title, Class<? extends Fragment> page) {
        withText(activity.getWindow().getDecorView(), title).performClick();
        settle();
        return find(page).getView().findViewById(R.id.recyclerview);
    }

    private void dismissShowcases() {
        View ok;
        while ((ok = withText(activity.getWindow().getDecorView(), "Showcaseok")) != null) {
            ok.performClick();
            settle();
        }
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        settle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Touches the knob's ring where the given value sits (the sweep of 280° starts 130° from 3 o'clock). */
    private static void knob(LiquidSoundKnob k, int action, int value) {
        double angle = Math.toRadians(2.8 * value + 130);
        float r = (int) (k.getWidth() * 2.8f / 5) / 2f;
        touch(k, action, (float) (k.getWidth() / 2f + r * Math.cos(angle)), (float) (k.getWidth() / 2f + r * Math.sin(angle)));
    }

    /** The list row that shows the text. */
    private static View row(RecyclerView list, String text) {
        return list.findContainingItemView(withText(list, text));
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private <T extends Fragment> T find(Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
