/*
 * Binds a five-band equalizer widget, a bass knob, a treble knob and an on/off switch to the
 * remote playback service, and mirrors the band curve in a line chart. After the view is inflated,
 * initEqualizer builds the bands and the chart from the service's stored values. The knobs and
 * bands are then filled while the updating flag is raised, so those programmatic changes are not
 * sent back. Each later user change goes through applyEqualizerValues, which normalises the bands,
 * pushes them to the service and refreshes the chart. While a band or knob is being dragged,
 * scrolling, page swiping and the switch listener are suspended.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;
import app.pager.SwipeTabsFragment;
import app.util.MainActivity;
import app.util.MediaRepository;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView2;
import com.melnotec.R;
import com.melnotec.UI.LiquidEqualizer;
import com.melnotec.UI.LiquidSoundKnob;
import com.melnotec.UI.SwitchButton;
import com.melnotec.service.IPlaybackService;

@SuppressLint("RtlHardcoded")
public class EqualizerFragment2 extends GestureFragment implements
        LiquidEqualizer.OnEqualizerChangeListener,
        LiquidSoundKnob.ProgressListener {
    /**
     * Gain range in hundredths of a decibel, fixed to -1200..1200 by initEqualizer;
     * applyBandLevels divides by their difference, so they must be set before it runs.
     */
    private short minLevel = 0;
    private short maxLevel = 0;
    private EqualizerListener listener;
    private SwitchButton eqSwitch = null;
    private LineSet chartSeries;
    /**
     * Chart values for each band on the equalizer widget's own scale, re-read from the widget
     * after every applied change.
     */
    private float[] bandLevels;
    private short bandCount;
    private LineChartView chart;
    private Paint gridPaint;
    private CompoundButton.OnCheckedChangeListener checkListener;
    private StickyScrollView2 scrollView6;
    private IPlaybackService playbackService;
    private SwipeTabsFragment delegate = null;
    private LiquidEqualizer equalizer;
    private LiquidSoundKnob bassKnob;
    private LiquidSoundKnob trebleKnob;
    /**
     * Raised while onViewCreated loads stored values, so the callbacks those loads cause do not
     * call applyEqualizerValues and write the same values back to the service.
     */
    private boolean updating = false;

    /**
     * Integer division truncates, so 999 gives "999Hz" while 3600 gives "3kHz".
     */
    private String formatFrequency(int frequency) {
        return frequency < 1000 ? frequency + "Hz" : frequency / 1000 + "kHz";
    }

    /**
     * Passing true locks the delegate and detaches checkListener, so the switch ignores toggles
     * during a drag; passing false unlocks the delegate and reattaches the same listener.
     */
    private void updateSwitchListener(boolean on) {
        if (delegate != null) {
            delegate.setLocked(on);
        }
        if (eqSwitch != null) {
            eqSwitch.setOnCheckedChangeListener(on ? null : checkListener);
        }
    }

    private void applyEqualizerValues() {
        try {
            // Exactly five band values are read below, so the widget must hold at least five
            // bands.
            int[] bands = equalizer.getBands();

            // Starting from 0 means bands that are all negative are treated as peaking at 0.
            int max = 0;
            for (int i = 0; i < 5; i++) {
                if (bands[i] > max)
                    max = bands[i];
            }

            // Shift the bands so that the highest one sits at the top of its range
            int defCenter = 100;
            // Bands peaking at 50 or below are lifted so the peak sits at 50 with no offset;
            // higher peaks are moved to 100 and sent 50 lower. Example: {30,80,60,40,20} peaks at
            // 80, so delta is 20, the bands become {50,100,80,60,40} and the service receives
            // {0,50,30,10,-10}; {10,20,40,30,5} gives delta 10 and sends {20,30,50,40,15}.
            int offset = 50;
            if (max <= 50) {
                offset = 0;
                defCenter = 50;
            }

            int delta = defCenter - max;

            for (int i = 0; i < 5; i++) {
                bands[i] = (int) (((float) bands[i]) + delta);
            }

            // The shift and the offset go to the service along with the shifted bands; knob
            // progress is halved here, the inverse of the doubling in onViewCreated.
            playbackService.setEqValues(delta,
                    offset,
                    bassKnob.getProgress() / 2,
                    bands[0] - offset,
                    bands[1] - offset,
                    bands[2] - offset,
                    bands[3] - offset,
                    bands[4] - offset,
                    trebleKnob.getProgress() / 2);

            // The chart shows the widget's unshifted values, not the normalised ones sent above.
            for (short band = 0; band < bandCount; band++) {
                bandLevels[band] = equalizer.getBandValue(band);
            }
            chartSeries.updateValues(bandLevels);
            chart.notifyDataUpdate();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private int getBandFrequency(short band) throws RemoteException {
        return playbackService.getBandFrequency(band);
    }

    private String formatGain(int value) {
        // Integer division by 100 turns hundredths into whole decibels, so -1200 gives "-12 db"
        // and 150 gives "1 db".
        int dB = value / 100;
        return (dB) + " db";
    }

    private void onSwitchChecked(CompoundButton buttonView, boolean isChecked) {
        // The vibration happens even without a service; the state change and the listener call run
        // only when a service is present.
        MediaRepository.getInstance().vibrate();

        try {
            if (playbackService != null) {
                playbackService.setEqualizerState(isChecked);
                listener.onEnabledChanged(isChecked);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setupChart() {
        chart.setXAxis(false);
        chart.setYAxis(false);
        chart.setYLabels(AxisController.LabelPosition.NONE);
        chart.setXLabels(AxisController.LabelPosition.NONE);

        // The chart is drawn on a full 6-by-10 grid with no axes or labels, spanning 0..100 on the
        // same scale as the equalizer widget.
        chart.setGrid(ChartView.GridType.FULL, 6, 10, gridPaint);
        chart.setAxisBorderValues(0, 100);
    }

    private void initEqualizer() {
        try {
            // The range and the band count are fixed here rather than read from the service.
            minLevel = -1200;
            maxLevel = 1200;
            bandCount = 5;
            bandLevels = new float[5];
            setupChart();
            String[] bandNames = new String[bandCount];
            for (short band = 0; band < bandCount; band++) {
                bandNames[band] = formatFrequency(getBandFrequency(band));
            }

            equalizer.createBands(bandCount, bandNames);

            for (short band = 0; band < bandCount; band++) {
                // Service band indices are shifted by one: index 0 holds bass, 1..5 the bands and
                // 6 treble, as onViewCreated also reads them. Points must be added before addData
                // and show draw the series.
                bandLevels[band] = playbackService.getBandValue(band + 1);
                equalizer.setBandValue(band, bandLevels[band], false);
                chartSeries.addPoint(bandNames[band], bandLevels[band]);
            }
            chart.addData(chartSeries);
            chart.show();
            chartSeries.updateValues(bandLevels);
            chart.notifyDataUpdate();
            // Axis captions for the lowest, middle and highest gain: "-12 db", "0 db" and "12 db".
            String[] vals = new String[]{formatGain(minLevel), formatGain(0), formatGain(maxLevel)};
            equalizer.setYText(vals);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBandPressed(int seekArc) {
        // Clearing the gesture listener and turning off scrolling stops a band drag from also
        // scrolling or switching pages; onBandReleased restores both.
        scrollView6.setGestureListener(null);
        scrollView6.setScrollingEnabled(false);
        updateSwitchListener(true);
    }

    @Override
    public void onProgressChanged(LiquidSoundKnob seekArc, int progress, boolean fromUser) {
        // Knob moves are applied at once unless the updating flag is raised.
        if (!updating)
            applyEqualizerValues();
    }

    @Override
    public void onStartTrackingTouch(LiquidSoundKnob seekArc) {
        scrollView6.setScrollingEnabled(false);
        MediaRepository.getInstance().vibrate();
        updateSwitchListener(true);
    }

    @Override
    public void onValuesChanged() {
        if (!updating) {
            // The listener is asked to save before the new values are applied, so it must already
            // be set.
            listener.onSettingsSaved();
            applyEqualizerValues();
        }
    }

    @Override
    public void onStopTrackingTouch(LiquidSoundKnob seekArc) {
        scrollView6.setScrollingEnabled(true);
        updateSwitchListener(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The service comes from MainActivity's static field at view creation; a null value there
        // surfaces in onViewCreated, which catches NullPointerException.
        playbackService = MainActivity.playbackService;

        Typeface tf = MediaRepository.getInstance().getCondensedTypeface();

        View eqrview = inflater.inflate(R.layout.eq_fragment, container, false);
        scrollView6 = (StickyScrollView2) eqrview.findViewById(R.id.scroll);
        scrollView6.setGestureListener((MainActivity) host);
        setScrollView(scrollView6);
        setupTouchListener((MainActivity) host);
        scrollView6.setGestureListener((MainActivity) host);
        equalizer = (LiquidEqualizer) eqrview.findViewById(R.id.equalizer);

        equalizer.setOnEqualizerChangeListener(this);

        chart = (LineChartView) eqrview.findViewById(R.id.lineChart);

        gridPaint = new Paint();
        gridPaint.setColor(MediaRepository.getInstance().themeManager.seekTickColor);

        chartSeries = new LineSet();
        chartSeries.setSmooth(true);
        chartSeries.setThickness(4.0F);
        int argb = MediaRepository.getInstance().themeManager.highlightColor;
        // Keeps the highlight's RGB and replaces its alpha with 0x28; for example, 0xFF3366CC
        // becomes 0x283366CC.
        int color = 0x28000000 | (argb & 0x00ffffff);
        chartSeries.setColor(color);

        bassKnob = (LiquidSoundKnob) eqrview.findViewById(R.id.bass);
        bassKnob.setOnSeekArcChangeListener(this);
        trebleKnob = (LiquidSoundKnob) eqrview.findViewById(R.id.treble);
        trebleKnob.setOnSeekArcChangeListener(this);
        eqSwitch = (SwitchButton) eqrview.findViewById(R.id.switcheq);
        TextView switchText = (TextView) eqrview.findViewById(R.id.switcherText);
        switchText.setText(R.string.enableequalizer);
        switchText.setTypeface(tf);

        TextView eqText = (TextView) eqrview.findViewById(R.id.equalizerText);
        eqText.setTypeface(tf);
        switchText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Kept in a field so that updateSwitchListener can detach and reattach this same instance.
        checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSwitchChecked(buttonView, isChecked);
            }
        };
        eqSwitch.setOnCheckedChangeListener(checkListener);

        return eqrview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches every listener this fragment registered and drops the service and listener
        // references.
        playbackService = null;
        if (eqSwitch != null) {
            eqSwitch.setOnCheckedChangeListener(null);
        }
        if (bassKnob != null) {
            bassKnob.setOnSeekArcChangeListener(null);
        }
        if (trebleKnob != null) {
            trebleKnob.setOnSeekArcChangeListener(null);
        }
        if (equalizer != null) {
            equalizer.setOnEqualizerChangeListener(null);
        }
        if (scrollView6 != null) {
            scrollView6.setGestureListener((MainActivity) host);
        }
        if (checkListener != null) {
            checkListener = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            initEqualizer();
            // Raised after initEqualizer so the knob and band updates below do not trigger
            // applyEqualizerValues; it is lowered on both the normal path and the exception path.
            updating = true;
            // Stored bass (index 0) and treble (index 6) values are doubled, undoing the halving
            // in applyEqualizerValues.
            bassKnob.setProgress(playbackService.getBandValue(0) * 2);
            trebleKnob.setProgress(playbackService.getBandValue(6) * 2);
            for (short i = 1; i < bandCount + 1; i++) {
                equalizer.setBandValue(i - 1, playbackService.getBandValue(i), false);
            }

            updating = false;
            // Applies the stored enabled state, which also writes it back to the service and
            // notifies the listener.
            setEqEnabled(playbackService.isEqEnabled());
        } catch (RemoteException | NullPointerException e) {
            updating = false;
            e.printStackTrace();
        }
    }

    /**
     * Builds and returns a fresh fragment carrying the title and position; the instance it is
     * called on is left unchanged.
     */
    public Fragment newInstance(String name, int num) {

        Fragment f = new EqualizerFragment2();
        Bundle args = new Bundle();
        args.putString("title", name);
        args.putInt("pos", num);
        f.setArguments(args);
        return f;
    }

    // Maps levels from the min..max level range onto the equalizer's own scale
    void applyBandLevels(int[] levels) {
        // Linear map with factor = (widget max - widget min) / 2400 and base = 100 - 1200 *
        // factor. For a 0..100 widget, factor is about 0.0417 and base is 50, so -1200 maps to 0,
        // 0 maps to 50 and 1200 maps to 100.
        float factor = equalizer.getMax() - equalizer.getMin();
        factor = factor / (float) (maxLevel - minLevel);
        float baseValue = 100.0f - (float) maxLevel * factor;
        for (short band = 0; band < bandCount; band++) {
            equalizer.setBandValue(band, (float) levels[band] * factor + baseValue, true);
        }
        // Pushes the new levels to the service and the chart once all bands are set.
        applyEqualizerValues();
    }

    @Override
    public void onBandReleased(int seekArc) {
        updateSwitchListener(false);
        scrollView6.setScrollingEnabled(true);
        scrollView6.setGestureListener((MainActivity) host);
    }

    void setListener(EqualizerListener listener) {
        this.listener = listener;
    }

    void setDelegate(SwipeTabsFragment fragment) {
        delegate = fragment;
    }

    /**
     * Expects onCreateView and setListener to have run, since it uses eqSwitch and listener
     * directly.
     */
    void setEqEnabled(boolean b) {
        eqSwitch.setChecked(b);
        try {
            playbackService.setEqualizerState(b);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        listener.onEnabledChanged(b);
    }

    /**
     * Callbacks to the owner: a change of the enabled state, and a save request before each
     * user-made band change is applied.
     */
    public interface EqualizerListener {

        void onEnabledChanged(boolean b);

        void onSettingsSaved();
    }
}
