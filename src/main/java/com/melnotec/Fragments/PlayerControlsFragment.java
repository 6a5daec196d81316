/*
 * Builds the player footer: five panel buttons, a seek bar with current and total time switchers,
 * and a text area for stream or buffering status. The buttons and the seek bar do nothing until
 * onServiceReady attaches their listeners. Each panel click flips its own open flag, clears the
 * other panel flags, reports the prior state to controlListener or the playback fragment, and
 * records activeWindow. Playback position comes from polling: progressRunnable calls
 * updateProgress on a main-looper Handler, and seek-bar touches pause the polling and then seek
 * the service. onAttach must run before onCreateView, because host is used to build the views.
 */
package com.melnotec.Fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.melnotec.R;
import com.melnotec.UI.TimeDiscreteSeekBar;
import com.melnotec.utils.MediaUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PlayerControlsFragment extends Fragment implements DiscreteSeekBar.OnProgressChangeListener {

    /**
     * A shared formatter taken from the repository when the class is first loaded; it formats
     * durations and converts between percent and milliseconds.
     */
    private static final MediaUtils timeFormatter = MediaRepository.getInstance().dataCache;

    /**
     * Open flags for the panels. Each panel click handler clears the other three of songs,
     * equalizer, options and tag when it flips its own, while visualsOpen toggles on its own.
     */
    private boolean songsOpen = false;
    private boolean equalizerOpen = false;
    private boolean optionsOpen = false;
    private boolean visualsOpen = false;
    private boolean tagOpen = false;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * While true, the next updateProgress shows "00:00" as the current time instead of the real
     * position.
     */
    private boolean firstUpdate = true;
    private ImageButton visualsButton;
    private ImageButton infoButton;
    private ImageButton playlistButton;
    private ImageButton eqButton;
    private ImageButton optionsButton;
    private LinearLayout buttonBox;
    private TextView streamTimeBox;
    private TextView bufferProgressText;
    private FrameLayout streamBox;
    private LinearLayout seekBox = null;
    /**
     * The distance the button box moves down when hidden, taken from its layout height in
     * onCreateView.
     */
    private int buttonBoxOffset = 0;
    private boolean buttonBoxVisible = true;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * While true, animateButtonBox always shows the box without animation. resetToDefault sets it,
     * and every panel button click except visuals clears it.
     */
    private boolean suppressToggle = false;
    /**
     * Static, so every instance shares the span created by the most recent onCreateView.
     */
    private static ForegroundColorSpan accentSpan;
    private String cloudPrefix;
    private String streamPrefix;
    private TimeDiscreteSeekBar progressBar;
    private TextSwitcher currentTimeSwitcher;
    private TextSwitcher totalTimeSwitcher;
    /**
     * Code of the last panel click: 1 options, 2 songs, 3 tag, 4 equalizer, 0 none; it is read
     * through getActiveWindow.
     */
    private int activeWindow = 0;
    /**
     * True while the user drags the seek bar, so polling does not move the thumb under their
     * finger.
     */
    private boolean seeking = false;

    private ControlListener controlListener;
    private ResumeListener resumeListener;
    private FragmentActivity host;

    private Typeface typeface;
    /**
     * The last shown duration and percent are cached so the total-time switcher animates, and the
     * seek bar updates, only when the value changes.
     */
    private long lastDuration = 0;
    private int lastProgress = 0;

    void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }

    void resetProgress() {
        lastProgress = 0;
        progressBar.setProgress(0);
    }

    public void setSeekBoxVisibility(int visible, int streamboxVisible) {
        seekBox.setVisibility(visible);
        streamBox.setVisibility(streamboxVisible);
    }


    public interface ResumeListener {
        void onResumeRequested();
    }

    public interface ControlListener {
        void onOptionSelected(String tag, boolean open);

        void onEqualizerSelected(String tag, boolean open);

        void onTagSelected(String tag, boolean open);

        void onSongsSelected(String tag, boolean open);
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setResumeListener(ResumeListener resumeListener) {
        this.resumeListener = resumeListener;
    }

    /**
     * Puts the box at its shown position without updating buttonBoxVisible; it does nothing before
     * the view exists.
     */
    void showSeekBox() {
        if (getView() != null) {
            buttonBox.setTranslationY(0);
            seekBox.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Moves the button box to translation 0 (shown) or buttonBoxOffset (hidden), but only when the
     * requested state differs from buttonBoxVisible or force is set. With suppressToggle on, every
     * request becomes "show, no animation, no force", so a hide request is ignored and a hidden
     * box snaps back into view.
     */
    public void animateButtonBox(boolean show, boolean anim, boolean force) {
        if (suppressToggle) {
            show = true;
            anim = force = false;
        }
        if (buttonBoxVisible != show || force) {
            buttonBoxVisible = show;
            int offset = buttonBoxVisible ? 0 : buttonBoxOffset;
            if (anim) {
                try {
                    // A hardware layer is used for the 200 ms slide and dropped again on end or
                    // cancel. A VerifyError from setLayerType is ignored so the move still
                    // happens.
                    buttonBox.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } catch (VerifyError v) {
                }


                buttonBox.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        try {
                            buttonBox.setLayerType(View.LAYER_TYPE_NONE, null);
                        } catch (VerifyError v) {
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                        try {
                            buttonBox.setLayerType(View.LAYER_TYPE_NONE, null);
                        } catch (VerifyError v) {
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).setInterpolator(interpolator).setDuration(200).translationY(offset);
            } else {
                buttonBox.setTranslationY(offset);
            }
        }

    }

    /**
     * Applies the accent to every character except the last two, e.g. to the first 10 of a
     * 12-character message. A message shorter than two characters would give setSpan a negative
     * end.
     */
    public void showBufferingSpan(String message) {
        if (bufferProgressText != null) {
            streamTimeBox.setVisibility(View.GONE);
            bufferProgressText.setVisibility(View.VISIBLE);
            Spannable span = new SpannableString(message);
            span.setSpan(accentSpan, 0, message.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bufferProgressText.setText(span);
        }
    }

    /**
     * The accent covers exactly the first nine characters, so the message must be at least nine
     * characters long.
     */
    public void showBufferingPrefix(String message) {
        if (bufferProgressText != null) {
            streamTimeBox.setVisibility(View.GONE);
            bufferProgressText.setVisibility(View.VISIBLE);
            Spannable span = new SpannableString(message);
            span.setSpan(accentSpan, 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bufferProgressText.setText(span);
        }
    }

    private ViewSwitcher.ViewFactory viewFactory;

    /**
     * Builds a TextView child for the time switchers; size is read as sp, because the one-argument
     * setTextSize uses scaled pixels.
     */
    private View createTextView(int size, int color) {
        TextView textView = new TextView(this.host);
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setTypeface(typeface);
        return textView;
    }

    /**
     * Flag 1 resets the four panel buttons to their inactive icons and flag 2 resets the visuals
     * icon; any other value does nothing. Callers then set the one active icon themselves.
     */
    private void updateButtonIcons(int flag) {
        switch (flag) {
            case 1:
                eqButton.setImageBitmap(MediaRepository.getInstance().themeManager.eqIcon);
                playlistButton.setImageBitmap(MediaRepository.getInstance().themeManager.playlistIcon);
                optionsButton.setImageBitmap(MediaRepository.getInstance().themeManager.optionsIcon);
                infoButton.setImageBitmap(MediaRepository.getInstance().themeManager.infoIcon);
                break;
            case 2:
                visualsButton.setImageBitmap(MediaRepository.getInstance().themeManager.visualsIcon);
        }
    }

    /**
     * Updates once immediately, then restarts polling after 100 ms. The null checks cover calls
     * made after onDestroy, which clears both fields.
     */
    void resumeProgressUpdates() {
        updateProgress();
        if (handler != null && progressRunnable != null) {
            handler.postDelayed(progressRunnable, 100);
        }
        seeking = false;
    }

    /**
     * Reposts itself every 500 ms only while the seek box is shown and MPStatus() returns 0.
     * Otherwise the loop ends until resumeProgressUpdates posts it again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (MainActivity.playbackService != null) {
                    updateProgress();
                    if (seekBox.isShown())
                        if (MainActivity.playbackService.MPStatus() == 0)
                            handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the duration and position from the service, refreshes the labels, and converts the
     * position to a 0–100 percent for the seek bar, whose max is set to 100. A duration of zero or
     * less skips both labels and bar. Exceptions, including service failures, are printed.
     */
    private void updateProgress() {
        if (MainActivity.playbackService == null) return;
        try {
            long length = MainActivity.playbackService.getSongDuration();
            long position = MainActivity.playbackService.getCurrentPosition();
            if (length != 0)
                progressBar.setTotalSoundLength(length);
            if (firstUpdate) {
                if (length > 0) {
                    if (lastDuration != length) {
                        totalTimeSwitcher.setText(timeFormatter.formatDuration(length));
                        lastDuration = length;
                    }
                    currentTimeSwitcher.setText("00:00");
                }
            } else {
                if (length > 0) {
                    if (lastDuration != length) {
                        totalTimeSwitcher.setText(timeFormatter.formatDuration(length));
                        lastDuration = length;
                    }
                    ((TextView) currentTimeSwitcher.getCurrentView()).setText(timeFormatter.formatDuration(position));
                }
            }
            if (length > 0 && !seeking) {
                int progress = timeFormatter.percentOf(position, length);
                if (lastProgress != progress) {
                    lastProgress = progress;
                    progressBar.setProgress(progress);
                }
            }
            // Zeroing lastProgress during a drag makes the first poll after the drag push its
            // percent to the bar even if it matches the pre-drag value.
            if (seeking)
                lastProgress = 0;
            firstUpdate = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must be called before the buttons or the seek bar respond, because bindListeners is the only
     * place their listeners are attached.
     */
    public void onServiceReady() {
        LiquidApplication.logShareImage(this.getClass().getName() + " mpInterface is ready start");
        bindListeners();
        LiquidApplication.logShareImage(this.getClass().getName() + " mpInterface is ready end");
    }


    private void bindListeners() {
        visualsButton.setOnClickListener(v -> onVisualsClick(v));
        infoButton.setOnClickListener(v -> onInfoClick(v));
        playlistButton.setOnClickListener(v -> onPlaylistClick(v));
        eqButton.setOnClickListener(v -> onEqualizerClick(v));
        optionsButton.setOnClickListener(v -> onOptionsClick(v));
        progressBar.setOnProgressChangeListener(this);

    }

    /**
     * Asks the playback fragment to hide its swipe content. Failures, including a host that is not
     * a MainActivity, are printed.
     */
    private void notifyPlaybackFragment() {
        try {
            PlayBackFragment p = ((MainActivity) host).playbackFragment;
            if (p != null)
                p.hideSwipeyContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the state from before the toggle to showAlbumSongs, then flips songsOpen, clears the
     * other panel flags and shows only the playlist icon as active. Unlike the other panel clicks,
     * it does not call controlListener.
     */
    private void onPlaylistClick(View view) {
        notifyPlaybackFragment();
        suppressToggle = false;
        MediaRepository.getInstance().vibrate();
        ((MainActivity) host).playbackFragment.showAlbumSongs(songsOpen, -1, false);
        songsOpen = !songsOpen;
        equalizerOpen = false;
        optionsOpen = false;
        tagOpen = false;
        updateButtonIcons(1);
        playlistButton.setImageBitmap(!songsOpen ? MediaRepository.getInstance().themeManager.playlistIcon : MediaRepository.getInstance().themeManager.playlistIconActive);
        activeWindow = songsOpen ? 2 : 0;
        if (songsOpen) LiquidApplication.logEventSafe("UI", "UiEvent", "Songs window started");
    }


    /**
     * controlListener is called before the try, so it always sees the old tagOpen. If
     * closeSlidingPanel throws a NullPointerException, the flags and icons are left unchanged.
     */
    private void onInfoClick(View view) {
        suppressToggle = false;
        MediaRepository.getInstance().vibrate();
        controlListener.onTagSelected("op", tagOpen);
        MainActivity m = (MainActivity) host;
        try {
            m.playbackFragment.closeSlidingPanel();
            tagOpen = !tagOpen;
            equalizerOpen = false;
            songsOpen = false;
            optionsOpen = false;
            updateButtonIcons(1);
            infoButton.setImageBitmap(!tagOpen ? MediaRepository.getInstance().themeManager.infoIcon : MediaRepository.getInstance().themeManager.infoIconActive);
            activeWindow = tagOpen ? 3 : 0;
        } catch (NullPointerException nu) {
            nu.printStackTrace();
        }

        if (tagOpen) LiquidApplication.logEventSafe("UI", "UiEvent", "Tag window started");
    }

    /**
     * Low battery shows a toast and plays the default notification sound, and missing active
     * scenes shows a warning; either case stops here. On Android M and later, no toggle happens
     * here; instead a record-permission request with code 22 goes to the activity. Older versions
     * toggle at once.
     */
    private void onVisualsClick(View view) {
        if (!((MainActivity) host).isBatteryOk()) {
            Toast.makeText(host, R.string.BatteryWarning, Toast.LENGTH_LONG).show();
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                RingtoneManager.getRingtone(host.getApplicationContext(), notification).play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (!MediaRepository.getInstance().hasActiveScenes(host)) {
            (((MainActivity) host)).showBatteryWarning(R.string.scenesWarning);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            (((MainActivity) host)).requestRecordPermission(22);
        else
            toggleVisuals();

    }


    /**
     * Reports to controlListener.onSongsSelected with tag "eq" and the state from before the flip,
     * then makes the equalizer the only open panel flag and sets activeWindow to 4 or 0.
     */
    private void onEqualizerClick(View view) {
        notifyPlaybackFragment();
        suppressToggle = false;
        MediaRepository.getInstance().vibrate();
        controlListener.onSongsSelected("eq", equalizerOpen);
        equalizerOpen = !equalizerOpen;
        songsOpen = false;
        optionsOpen = false;
        tagOpen = false;
        updateButtonIcons(1);
        eqButton.setImageBitmap(!equalizerOpen ? MediaRepository.getInstance().themeManager.eqIcon : MediaRepository.getInstance().themeManager.eqIconActive);
        activeWindow = equalizerOpen ? 4 : 0;
        if (equalizerOpen)
            LiquidApplication.logEventSafe("UI", "UiEvent", "Equalizer window started");
    }


    /**
     * Follows the equalizer pattern but calls onEqualizerSelected with tag "op" and sets
     * activeWindow to 1 or 0.
     */
    private void onOptionsClick(View view) {
        notifyPlaybackFragment();
        suppressToggle = false;
        MediaRepository.getInstance().vibrate();
        controlListener.onEqualizerSelected("op", optionsOpen);
        optionsOpen = !optionsOpen;
        songsOpen = false;
        equalizerOpen = false;
        tagOpen = false;
        updateButtonIcons(1);
        optionsButton.setImageBitmap(!optionsOpen ? MediaRepository.getInstance().themeManager.optionsIcon : MediaRepository.getInstance().themeManager.optionsIconActive);
        activeWindow = optionsOpen ? 1 : 0;
        if (optionsOpen)
            LiquidApplication.logEventSafe("UI", "UiEvent", "Options window started");
    }

    /**
     * Stops polling and marks seeking, so updateProgress leaves the thumb alone during the drag.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        seeking = true;
    }

    /**
     * Converts the bar's 0–100 position into milliseconds of the current song and seeks the
     * service. A RemoteException silently skips the seek, and polling resumes either way.
     */
    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        MediaRepository.getInstance().vibrate();
        try {
            int duration = MainActivity.playbackService.getSongDuration();
            long length = timeFormatter.percentToMillis(seekBar.getProgress(), duration);
            MainActivity.playbackService.seekTo(length);
        } catch (RemoteException e) {
        }
        resumeProgressUpdates();
    }

    /**
     * Status 1 stops polling; status 0 and any other value leave polling as it is.
     */
    public void onStatusChanged(int status) {
        switch (status) {
            case 0:
                break;
            case 1:
                if (handler != null)
                    handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Notifies controlListener with the prior visuals state and then flips it; closing visuals
     * refreshes the cover fragment from the service.
     */
    public void toggleVisuals() {
        MediaRepository.getInstance().vibrate();
        controlListener.onOptionSelected("op", visualsOpen);
        visualsOpen = !visualsOpen;
        updateButtonIcons(2);
        visualsButton.setImageBitmap(!visualsOpen ? MediaRepository.getInstance().themeManager.visualsIcon : MediaRepository.getInstance().themeManager.visualsIconActive);
        if (!visualsOpen) {
            MainActivity m = (MainActivity) host;
            try {
                m.playbackFragment.getCoverFragment().refreshFromService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (visualsOpen) LiquidApplication.logEventSafe("UI", "UiEvent", "GL Visuals started");
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        host = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = MediaRepository.getInstance().getCondensedTypeface();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.firstfooter, container, false);
        TypedArray themeArray = host.getTheme().obtainStyledAttributes(
                new int[]{R.attr.color17, R.attr.color10});
        // Index 0 (color17, default white) colors the time and status text; index 1 (color10,
        // default black) becomes the shared accent span.
        int floatingTextColor = themeArray.getColor(0, Color.WHITE);
        int paletteTextSelectedColor = themeArray.getColor(1, Color.BLACK);
        accentSpan = new ForegroundColorSpan(paletteTextSelectedColor);
        themeArray.recycle();
        visualsButton = (ImageButton) view.findViewById(R.id.btnVis);
        infoButton = (ImageButton) view.findViewById(R.id.btnInfo);
        playlistButton = (ImageButton) view.findViewById(R.id.btnPlaylist);
        eqButton = (ImageButton) view.findViewById(R.id.btnEQ);
        optionsButton = (ImageButton) view.findViewById(R.id.btnoptions);
        cloudPrefix = getResources().getString(R.string.playingcloudesince) + " ";
        streamPrefix = getResources().getString(R.string.playingstreamsince) + " ";

        eqButton.setImageBitmap(MediaRepository.getInstance().themeManager.eqIcon);
        playlistButton.setImageBitmap(MediaRepository.getInstance().themeManager.playlistIcon);
        optionsButton.setImageBitmap(MediaRepository.getInstance().themeManager.optionsIcon);
        infoButton.setImageBitmap(MediaRepository.getInstance().themeManager.infoIcon);
        visualsButton.setImageBitmap(MediaRepository.getInstance().themeManager.visualsIcon);
        streamTimeBox = (TextView) view.findViewById(R.id.streamtimebox);
        bufferProgressText = (TextView) view.findViewById(R.id.bufferprogress);
        streamBox = (FrameLayout) view.findViewById(R.id.streambox);
        progressBar = (TimeDiscreteSeekBar) view.findViewById(R.id.songProgressBar);
        currentTimeSwitcher = (TextSwitcher) view.findViewById(R.id.songCurrentDurationLabel);
        totalTimeSwitcher = (TextSwitcher) view.findViewById(R.id.songTotalDurationLabel);
        seekBox = (LinearLayout) view.findViewById(R.id.seekbox);
        buttonBox = (LinearLayout) view.findViewById(R.id.buttonBox);
        // Read from the layout params, so hiding moves the box down by its own declared height.
        buttonBoxOffset = buttonBox.getLayoutParams().height;
        progressBar.setMax(100);
        // getDimension returns pixels, and dividing by density gives the value passed to
        // setTextSize as sp; for example, 24 px at density 2 gives 12.
        int size = (int) (getResources().getDimension(R.dimen.textsize6) / LiquidApplication.density);
        viewFactory = () -> createTextView(size, floatingTextColor);
        currentTimeSwitcher.setFactory(viewFactory);
        totalTimeSwitcher.setFactory(viewFactory);
        // Declare the animations and load them from the anim resources
        Animation in = AnimationUtils.loadAnimation(host, R.anim.slidein);
        Animation out = AnimationUtils.loadAnimation(host, R.anim.slideout);

        // set the animation type's to TextView
        currentTimeSwitcher.setInAnimation(in);
        currentTimeSwitcher.setOutAnimation(out);

        // Both switchers share the same two Animation instances.
        totalTimeSwitcher.setInAnimation(in);
        totalTimeSwitcher.setOutAnimation(out);

        streamTimeBox.setTypeface(typeface);
        streamTimeBox.setTextColor(floatingTextColor);

        bufferProgressText.setTypeface(typeface);
        bufferProgressText.setTextColor(floatingTextColor);


        return view;
    }

    /**
     * Detaches the click and seek listeners, stops polling, and nulls handler, progressRunnable
     * and progressBar. After this, resetProgress and stopProgressUpdates must not be called.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressBar != null)
            progressBar.setOnProgressChangeListener(null);
        if (visualsButton != null)
            visualsButton.setOnClickListener(null);
        if (infoButton != null)
            infoButton.setOnClickListener(null);
        if (playlistButton != null)
            playlistButton.setOnClickListener(null);
        if (eqButton != null)
            eqButton.setOnClickListener(null);
        if (optionsButton != null)
            optionsButton.setOnClickListener(null);
        if (handler != null && progressRunnable != null)
            handler.removeCallbacks(progressRunnable);
        handler = null;
        progressRunnable = null;
        progressBar = null;

        // Failures while clearing the factories and switchers are ignored so the rest of the
        // teardown still runs.
        try {
            currentTimeSwitcher.setFactory(null);
        } catch (Exception x) {
        }
        ;
        try {
            totalTimeSwitcher.setFactory(null);
        } catch (Exception x) {
        }
        ;

        try {
            if (currentTimeSwitcher != null) {
                currentTimeSwitcher.clearAnimation();
                currentTimeSwitcher.setInAnimation(null);
                currentTimeSwitcher.setOutAnimation(null);
                currentTimeSwitcher.removeAllViews();
                currentTimeSwitcher.reset();

                currentTimeSwitcher = null;
            }
            if (totalTimeSwitcher != null) {
                totalTimeSwitcher.clearAnimation();
                totalTimeSwitcher.setInAnimation(null);
                totalTimeSwitcher.setOutAnimation(null);

                totalTimeSwitcher.removeAllViews();
                totalTimeSwitcher.reset();
                totalTimeSwitcher = null;
            }
            viewFactory = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            buttonBox.animate().setListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeListener is called without a null check, so setResumeListener must be called
        // before the fragment resumes.
        resumeListener.onResumeRequested();
    }

    /**
     * Makes the next updateProgress show "00:00" as the current time.
     */
    void resetDurationLabel() {
        firstUpdate = true;
    }

    /**
     * Forces the visuals button back to its inactive icon without notifying controlListener.
     */
    public void restoreVisualsState() {
        try {
            visualsOpen = false;
            updateButtonIcons(2);
            visualsButton.setImageBitmap(!visualsOpen ? MediaRepository.getInstance().themeManager.visualsIcon : MediaRepository.getInstance().themeManager.visualsIconActive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setControlsClickable(boolean clickable) {
        visualsButton.setClickable(clickable);
        infoButton.setClickable(clickable);
        playlistButton.setClickable(clickable);
        eqButton.setClickable(clickable);
        optionsButton.setClickable(clickable);
    }

    /**
     * Shows the box immediately, then turns on suppressToggle so later animateButtonBox calls keep
     * the box shown until a panel button clears the flag. visualsOpen and activeWindow are left as
     * they are.
     */
    public void resetToDefault() {
        animateButtonBox(true, false, false);

        suppressToggle = true;
        updateButtonIcons(1);
        equalizerOpen = false;
        songsOpen = false;
        optionsOpen = false;
        tagOpen = false;
    }

    int getActiveWindow() {
        return activeWindow;
    }

    /**
     * Seconds become milliseconds for formatDuration, e.g. 90.5 s gives 90500 ms. The accent
     * covers the prefix, including its trailing space.
     */
    public void showStreamElapsed(float sec) {
        if (streamTimeBox != null) {
            streamTimeBox.setVisibility(View.VISIBLE);
            bufferProgressText.setVisibility(View.GONE);
            Spannable span = new SpannableString(streamPrefix + timeFormatter.formatDuration((long) (sec * 1000f)));
            span.setSpan(accentSpan, 0, streamPrefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            streamTimeBox.setText(span);
        }
    }

    public void showBufferingMessage(String text) {
        if (bufferProgressText != null) {
            streamTimeBox.setVisibility(View.GONE);
            bufferProgressText.setVisibility(View.VISIBLE);
            bufferProgressText.setText(text);
        }
    }

    public void showStreamTimeBox() {
        if (bufferProgressText != null) {
            streamTimeBox.setVisibility(View.VISIBLE);
            bufferProgressText.setVisibility(View.GONE);
        }
    }

    /**
     * Works like showStreamElapsed but uses the cloud prefix and appends the given total after " /
     * ".
     */
    public void showCloudElapsed(float currentSec, String totalSum) {
        if (streamTimeBox != null) {
            streamTimeBox.setVisibility(View.VISIBLE);
            bufferProgressText.setVisibility(View.GONE);
            Spannable span = new SpannableString(cloudPrefix + timeFormatter.formatDuration((long) (currentSec * 1000f)) + " / " + totalSum);
            span.setSpan(accentSpan, 0, cloudPrefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            streamTimeBox.setText(span);
        }
    }

    /**
     * Hides the seek and stream boxes and moves the button box straight to its hidden offset,
     * leaving buttonBoxVisible untouched. animateButtonBox then moves it again only when show
     * differs from that flag or force is set.
     */
    void hideSeekBoxAndStream() {
        if (getView() != null) {
            buttonBox.setTranslationY(buttonBoxOffset);
            seekBox.setVisibility(View.GONE);
            streamBox.setVisibility(View.GONE);
        }

    }

    /**
     * Flips only songsOpen and its icon; the other panel flags and activeWindow are not changed.
     */
    void toggleSongsWindow() {
        songsOpen = !songsOpen;
        playlistButton.setImageBitmap(!songsOpen ? MediaRepository.getInstance().themeManager.playlistIcon : MediaRepository.getInstance().themeManager.playlistIconActive);
    }

    /**
     * Marks the tag panel as the open one and shows the info icon as active, without notifying
     * controlListener or changing activeWindow.
     */
    void resetWindowState() {
        updateButtonIcons(1);
        tagOpen = true;
        optionsOpen = false;
        songsOpen = false;
        equalizerOpen = false;
        infoButton.setImageBitmap(MediaRepository.getInstance().themeManager.infoIconActive);
    }
}
