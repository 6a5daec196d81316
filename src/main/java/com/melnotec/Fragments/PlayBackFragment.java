/*
 * Drives the player screen: transport buttons, a content area fragment_content2 holding either the
 * cover fragment (tag "cover") or the GL fragment ("gl"), and a sliding layer whose area
 * fragment_slide_content shows one panel at a time through switchSlideFragment, tracked by
 * currentFragmentTag. Clicks and three broadcast receivers call the static
 * MainActivity.playbackService; refreshPlayback and updatePlaybackMode read its state back into
 * buttons, footer and callbacks. Order matters: onAttach stores the activity, onCreate builds
 * child fragments, onCreateView binds views and animators, onPlaybackReady wires clicks, and
 * setSlidingCallbacks must precede onResume, which registers the receivers onPause removes.
 */
package com.melnotec.Fragments;

import app.adapter.PlaylistAdapter;
import app.adapter.RecentListAdapter;
import app.util.DebouncedClickListener;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;
import app.pager.BaseFragment;
import app.pager.SwipeTabsFragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.markushi.ui.CircleButton;

import com.melnotec.R;
import com.melnotec.UI.DualColorDrawable;
import com.melnotec.service.IPlaybackService;
import com.slidinglayer.SlidingLayer;

import java.io.File;

/**
 * T is the cover fragment type; onCreate fills coverFragment with an unchecked cast of a new
 * CircularCoverFragment, and getCoverFragment casts the fragment found under tag "cover" to T in
 * the same way.
 */
public class PlayBackFragment<T extends AbstractCoverFragment<?>> extends Fragment
        implements DirectoryChooserFragment.ChooserCallback, PlaylistAdapter.ActionListener,
        RecentListAdapter.EditModeListener, SwipeTabsFragment.SwipeTabsListener {

    /**
     * The instance this class puts into fragment_content2 under "cover". Lookups elsewhere go by
     * tag through getCoverFragment, which can differ from this field, for example returning null
     * while the GL fragment holds the content area.
     */
    private T coverFragment=null;
    
    /**
     * Screen width in pixels, read from the default display in onCreateView; animateButtons and
     * the save layout offset scale from it.
     */
    private float screenWidth;

    /**
     * Bar holding the transport buttons; its height feeds playBarHeight and headerProgress.
     */
    private LinearLayout playBar;
    /**
     * Starts shifted right by width/2 + width/20 (594 px on a 1080 px screen); animateButtons
     * shows it only for stream type 0.
     */
    private FrameLayout saveLayout;


    private FragmentActivity activity;
    private SlidingCallbacks slidingCallbacks;

    private View currentView;
    /**
     * Bottom margin of fragment_content2 saved by setContentBottomMargin(true) and put back by
     * setContentBottomMargin(false); it stays 0 until a hide has happened.
     */
    private int savedBottomMargin=0;
    private FragmentManager fragmentManager;

    /**
     * Last MPType seen by updatePlaybackMode; a change triggers animateButtons. Starting at 0
     * means a first reading of 0 does not animate.
     */
    private int playbackType = 0;
    /**
     * Last GetLastStreamType value, updated only while playbackType is 1; with playbackType it
     * picks the button layout in animateButtons.
     */
    private int lastStreamType = 0;

    /**
     * One animator per button in the order next, repeat, play, prev, shuffle, built in
     * setupAnimations; animateButtons only changes their end values, so setupAnimations has to run
     * first.
     */
    private final ObjectAnimator[] animators = new ObjectAnimator[5];
    private DecelerateInterpolator decelerateInterpolator;
    private AccelerateInterpolator accelerateInterpolator;
    /**
     * Whether the panel header view is at rest (true) or pushed down; updateHeaderView animates
     * only when this flips, and updateCurrentView snaps to the matching offset.
     */
    private boolean contentVisible=true;

    private DualColorDrawable backgroundDrawable;

    public SlidingLayer slidingLayer;
    /**
     * Content-area fragment whose view onOpen hides and onClose shows again; switchGlCover and
     * onOpen both assign it.
     */
    private Fragment currentFragment;
    private SongTagPagerFragment swipeyInfoFragment = null;
    private MainPagerFragment2 songsFragment = null;
    private EqualizerFragment eqFragment = null;
    private MainPagerFragment optionsFragment = null;
    private DirectoryChooserFragment directoryFragment = null;
    private PlaylistManagerFragment playListManagerFragment = null;
    /**
     * Each filter's action pairs with one receiver below; all three are registered in onResume.
     */
    private final IntentFilter playbackFilter = new IntentFilter("com.melnotec.playbackfrag");
    private final IntentFilter mcServiceFilter = new IntentFilter("com.melnotec.MCService");
    private final IntentFilter radioFilter = new IntentFilter("com.melnotec.playradio");

    private PlayBackFragment<T>.SwitchReceiver switchreceiver = new PlayBackFragment.SwitchReceiver();
    private PlayBackFragment<T>.StatusReceiver statusreceiver = new PlayBackFragment.StatusReceiver();
    private PlayBackFragment<T>.StreamReceiver streamreceiver = new PlayBackFragment.StreamReceiver();
    /**
     * Frame rate for the GL fragment while the layer is closed; onCreate replaces the 40 with the
     * stored "fpsValue" option, and a rate of 1 is used while the layer is open.
     */
    private int fpsSetting = 40;

    /**
     * Value the header animator drives through setAnimationheaderProgress; it becomes the sliding
     * layer's vertical offset.
     */
    private float headerProgress;
    private int playBarHeight;
    /**
     * Tag of the slide panel last brought to front by switchSlideFragment; onCreate sets it to
     * "SwipeySongsFragment" so isSongsShown is true before any switch.
     */
    private String currentFragmentTag="";
    private ValueAnimator headerAnimator;

    private CircleButton saveButton, shuffleButton, repeatButton, playButton, nextButton, prevButton;
    private GLFragment glFragment = null;
    private PlaybackUpdateListener playlistListener = null;

    /**
     * True from onOpen until onClose or resetLayout; also decides the GL frame rate when the GL
     * fragment is swapped in.
     */
    private boolean slidingOpen;

    /**
     * Handles the "status" extra; each known value is compared separately, unknown values and
     * intents without extras do nothing.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context cont, Intent intent) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                String status = extra.getString("status");
                if (status != null) {
                    if (status.equals("nextfile")) {
                        onNextFile();
                    }
                    if (status.equals("preparingstream")) {
                        // Uses the receiving context's resources for the buffering text shown
                        // through the callbacks.
                        slidingCallbacks.showMessage(cont.getResources().getString(R.string.buffering));
                    }
                    if (status.equals("stopsave")) {
                        saveButton.setActivated(false);
                    }
                    if (status.equals("showprodialog")) {

                        MediaRepository.getInstance().showGoProDialog(getContext());
                    }
                    if (status.equals("pause")) {
                        playButton.setActivated(false);
                    }
                }
            }
        }
    }

    /**
     * Handles two independent extras of one intent: "switch" swaps the content-area fragment and
     * "playsongID" starts playback of that song.
     */
    private class SwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context cont, Intent intent) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                String switchfragment = extra.getString("switch");
                if (switchfragment != null) {
                    // With no fragment in fragment_content2, or one without a tag, the "switch"
                    // extra is ignored.
                    Fragment currentFrag = fragmentManager.findFragmentById(R.id.fragment_content2);
                    if (currentFrag != null) {
                        String currentTag = currentFrag.getTag();
                        if (currentTag != null) {
                            // Worked cases: current "cover" with switch "gl" replaces it with GL;
                            // current "gl" with switch "gl" takes the else path and restores the
                            // cover, so two "gl" requests toggle. Only "gl" adds a replace, so
                            // switch "cover" while the cover shows commits an empty transaction.
                            if (currentTag.equals("cover")
                                    || !switchfragment.equals(currentTag)) {
                                FragmentTransaction ft = fragmentManager
                                        .beginTransaction();
                                if (switchfragment.equals("gl")) {
                                    // GL gets frame rate 1 while the layer is open, otherwise
                                    // fpsSetting, e.g. 40.
                                    glFragment.SpeedOptimize(slidingOpen,slidingOpen?1:fpsSetting);
                                    ft.replace(
                                            R.id.fragment_content2, glFragment, "gl");
                                }
                                ft.commit();
                            } else {
                                FragmentTransaction ft = fragmentManager
                                        .beginTransaction();
                                ft.replace(
                                        R.id.fragment_content2, coverFragment,
                                        "cover");
                                ft.commit();
                            }
                        }
                    }
                }

                String playsong = extra.getString("playsongID");
                if (playsong != null) {
                    try {
                        // Activates the play button only when MPStatus is not 0; a status of 0
                        // leaves it as it is.
                        if (MainActivity.playbackService.MPStatus() != 0) {
                            playButton.setActivated(true);
                        }
                        // The info fragment leaves its radio or artist mode before the file
                        // starts; the position is set before playAudioFile so that song is played,
                        // then mixing is turned off and the UI refreshed.
                        resetRadioState();
                        MainActivity.playbackService.setCurrentPositionID(playsong);
                        MainActivity.playbackService.playAudioFile();
                        MainActivity.playbackService.unsetMix();
                        refreshPlayback();
                    } catch (RemoteException | NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * true installs the cover fragment and false the GL fragment; when the layer is open the new
     * fragment is added hidden, matching onOpen hiding the content view.
     */
    public void switchGlCover(boolean showgl){
        if (showgl) {
            FragmentTransaction ft = fragmentManager
                    .beginTransaction();
            ft.replace(R.id.fragment_content2,
                    coverFragment, "cover");
            // While slidingLayer.isOpened() is true, the new fragment is added hidden.
            if (slidingLayer.isOpened()) {
                ft.hide(coverFragment);
            }

            ft.commit();
            // Runs the replace at once so tag lookups such as getCoverFragment and findGlFragment
            // already see the new fragment when this returns.
            fragmentManager.executePendingTransactions();
            currentFragment = coverFragment;
        } else {
            FragmentTransaction ft = fragmentManager
                    .beginTransaction();
            glFragment.SpeedOptimize(slidingOpen,slidingOpen?1:fpsSetting);
            ft.replace(R.id.fragment_content2,
                    glFragment, "gl");
            if (slidingLayer.isOpened()) {
                ft.hide(glFragment);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
            currentFragment = glFragment;
        }
    }

    /**
     * Starts a URL stream from the extras "pls" (address), "name", "radioImg", "forceLoading" and
     * "cloud", then updates cover, GL view and info mode to match.
     */
    private class StreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context cont, Intent intent) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                String url = extra.getString("pls");
                // Station name and image default to empty strings when their keys are missing.
                String RadioStationName = "";
                if (extra.containsKey("name")) {
                    RadioStationName = extra.getString("name");
                }
                String URLImage = "";
                if (extra.containsKey("radioImg")) {
                    URLImage = extra.getString("radioImg");
                }
                boolean loadradioimage = true;
                // forceLoading defaults to true; when false the images and favourite state still
                // update and mixing is turned off, but no stream is started and the info view mode
                // is left alone.
                if (extra.containsKey("forceLoading")) {
                    loadradioimage = extra.getBoolean("forceLoading");
                }
                // stream type 0: radio, 1: cloud
                int type = 0;
                // The mere presence of the "cloud" key selects type 1, whatever its value.
                if (extra.containsKey("cloud")) {
                    type = 1;
                    try {
                        // Failures here, including a null songsFragment, are swallowed so the
                        // stream still starts.
                        songsFragment.applyRecognitionFilter(url);
                    } catch (Exception each) {
                    }
                }
                try {
                    if (MainActivity.playbackService.MPStatus() != 0) {
                        playButton.setActivated(true);
                    }
                    T sleepyFragment = getCoverFragment();
                    if (sleepyFragment != null) {
                        // A non-empty image URL is loaded into the cover; an empty or null one
                        // falls back to the theme cover bitmap. The GL fragment below only takes a
                        // non-empty URL and is otherwise left unchanged.
                        if (URLImage != null) {
                            if (URLImage.length() > 0) {
                                sleepyFragment.UpdateURLBitmap(URLImage);
                            } else {
                                sleepyFragment.applyCoverBitmap(MediaRepository.getInstance().themeManager.coverBitmap, false);
                            }
                        } else {
                            sleepyFragment.applyCoverBitmap(MediaRepository.getInstance().themeManager.coverBitmap, false);
                        }
                        // Type 0 records the address and name for the favourite control; type 1
                        // turns that control off.
                        if (type == 0) {
                            sleepyFragment.setFavouriteURLState(url, RadioStationName);
                        } else {
                            sleepyFragment.disableLikeIt();
                        }
                    }
                    GLFragment glsleepyFragment = findGlFragment();
                    if (glsleepyFragment != null) {
                        if (URLImage != null) {
                            if (URLImage.length() > 0) {
                                glsleepyFragment.UpdateURLBitmap(URLImage);
                            }
                        }
                        if (type == 0) {
                            glsleepyFragment.setFavouriteURLState(url, RadioStationName);
                        } else {
                            glsleepyFragment.disableLikeIt();
                        }

                    }

                    MainActivity.playbackService.unsetMix();

                    if (loadradioimage) {
                        MainActivity.playbackService.playURLStream(url,
                                RadioStationName,
                                URLImage, type);
                        if (type == 0) {
                            enableRadioView();
                        }
                        if (type == 1) {
                            enableCloudView();
                        }
                    }


                    // Runs whether or not a stream was started, so the buttons animate to the
                    // layout for the service's current type.
                    updatePlaybackMode();
                } catch (Exception ne) {
                    ne.printStackTrace();
                }

            }
        }
    }

    private void onNextFile() {
        refreshPlayback();
    }


    /**
     * Shows all four side buttons, then, when the service has a non-empty playlist, reads the
     * current song and resets the footer. With no service or an empty playlist only the mode
     * update, progress reset and button visibility happen.
     */
    private void refreshPlayback() {
        try {
            updatePlaybackMode();
            ((MainActivity) activity).footerFragment.resetProgress();
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
            repeatButton.setVisibility(View.VISIBLE);
            shuffleButton.setVisibility(View.VISIBLE);
            IPlaybackService ipl=MainActivity.playbackService;
            if (ipl != null && ipl.getAudioPlayListSize() > 0) {
                String curSongDataID = MainActivity.playbackService.getCurSongId();
                String curSongName = MainActivity.playbackService.getCurrentSongTitle();
                String curSongArtist = MainActivity.playbackService.getCurrentSongArtist();
                // Song-change callbacks are skipped while MPType is 1.
                if (MainActivity.playbackService.MPType() != 1) {
                    slidingCallbacks.onSongChanged(curSongDataID, curSongName, curSongArtist);
                }
                ((MainActivity) activity).footerFragment.resetDurationLabel();
                ((MainActivity) activity).footerFragment.resumeProgressUpdates();
                // Optional listener set through setPlaylistListener; null means nobody is told.
                if (playlistListener != null) {
                    playlistListener.onPlaybackUpdated();
                }
            }
        } catch (RemoteException | NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Called from onPlaybackReady, so the buttons do nothing before then; a second call replaces
     * the listeners. Play, next, prev and save go through DebouncedClickListener, while repeat and
     * shuffle take plain lambdas.
     */
    private void setupClickListeners() {
        // Play/Pause button
        playButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                MediaRepository.getInstance().vibrate();
                playButton.showPressedRing();
                togglePlayPause();
            }
        });
        
        // Next button
        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                MediaRepository.getInstance().vibrate();
                nextButton.showPressedRing();
                playNext();
            }
        });
        
        // Previous button
        prevButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                MediaRepository.getInstance().vibrate();
                prevButton.showPressedRing();
                playPrevious();
            }
        });
        
        // Repeat button
        repeatButton.setOnClickListener(v -> onRepeatClicked(v));
        
        // Shuffle button
        shuffleButton.setOnClickListener(v -> onShuffleClicked(v));
        
        // Save button
        saveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    // The toggle follows the service's saving flag rather than the button's
                    // activated state, so the button is corrected to the service on each click.
                    if (MainActivity.playbackService.isSavingToDisk()) {
                        MainActivity.playbackService.stopsaveToDisk();
                        saveButton.setActivated(false);
                    } else {
                        MainActivity.playbackService.saveToDisk();
                        saveButton.setActivated(true);
                    }
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
        });
    }

    /**
     * Worked cases: status 0 pauses; status 1 resumes; status 2 restarts a file (type 0) or the
     * last stream (other types); type 0 with any status other than 0 or 1 also starts the file.
     * Type 1 with a status outside 0, 1 and 2 matches no branch and nothing happens.
     */
    private void togglePlayPause() {
        try {
            // player type 0: audio file; status 0: playing, 1: paused, 2: stopped
            int playerType = MainActivity.playbackService.MPType();
            int MPStatus = MainActivity.playbackService.MPStatus();
            if (MPStatus == 0) {
                ((MainActivity) activity).footerFragment.stopProgressUpdates();
                MainActivity.playbackService.pause();
                playButton.setActivated(false);
            } else if (MPStatus == 2
                    || (playerType == 0 && MPStatus != 1)) {
                if (playerType == 0) {
                    // playAudioFile returning false leaves the button and the info mode untouched.
                    if (MainActivity.playbackService.playAudioFile()) {
                        refreshPlayback();
                        playButton.setActivated(true);
                        resetRadioState();
                    }
                } else {
                    // The UI is refreshed and the info view set from the last stream type before
                    // the stream restarts; each flag is set on its own, so a type other than 0 or
                    // 1 turns both views off.
                    refreshPlayback();
                    playButton.setActivated(true);
                    int streamType = MainActivity.playbackService.GetLastStreamType();
                    if (streamType == 0)
                        enableRadioView();
                    else disableRadioView();
                    if (streamType == 1)
                        enableCloudView();
                    else disableCloudView();
                    MainActivity.playbackService.playURLStream(
                            MainActivity.playbackService.GetLastRadioStationUrl(), MainActivity.playbackService.GetLastRadioStationName(),
                            MainActivity.playbackService.GetLastRadioStationUrlPic(), streamType);
                }
            } else if (MPStatus == 1) {
                // Progress updates resume only for file playback; streams resume without them.
                if (playerType == 0) {
                    ((MainActivity) activity).footerFragment.resumeProgressUpdates();
                }
                MainActivity.playbackService.resume();
                playButton.setActivated(true);
            }
        } catch (RemoteException | NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Activates play unless already status 0, skips forward, then pulls the new song into the UI;
     * playPrevious below does the same going back.
     */
    private void playNext() {
        try {
            if (MainActivity.playbackService.MPStatus() != 0) {
                playButton.setActivated(true);
            }
            MainActivity.playbackService.skipForward();
            refreshPlayback();
        } catch (RemoteException | NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void playPrevious() {
        try {
            if (MainActivity.playbackService.MPStatus() != 0) {
                playButton.setActivated(true);
            }
            MainActivity.playbackService.skipBack();
            refreshPlayback();
        } catch (RemoteException | NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void resetPlayBarPosition() {
        playBar.setTranslationY(0.0f);
        saveLayout.setTranslationY(0.0f);
    }

    /**
     * Switches each transport button except save to the given layer type, skipping null buttons
     * and ignoring VerifyError from setLayerType.
     */
    private void setLayerTypeAll(int in) {
        if (nextButton != null)
            try{ nextButton.setLayerType(in, null); }catch (VerifyError ve){}
        if (repeatButton != null)
            try{ repeatButton.setLayerType(in, null); }catch (VerifyError ve){}
        if (playButton != null)
            try{ playButton.setLayerType(in, null); }catch (VerifyError ve){}
        if (prevButton != null)
            try{ prevButton.setLayerType(in, null); }catch (VerifyError ve){}
        if (shuffleButton != null)
            try{ shuffleButton.setLayerType(in, null); }catch (VerifyError ve){}
    }

    /**
     * Assumes fragment_content2 sits in a RelativeLayout. Hiding stores the current bottom margin
     * and sets 0; showing writes the stored value back. Two hides in a row store 0 on the second,
     * so the next show also gives 0.
     */
    private void setContentBottomMargin(boolean isHiding){
        View fc2 = activity.findViewById(R.id.fragment_content2);
        if(fc2 != null){
            if(isHiding){
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fc2.getLayoutParams();
                savedBottomMargin = lp.bottomMargin;
                lp.bottomMargin = 0;
                fc2.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fc2.getLayoutParams();
                lp.bottomMargin = savedBottomMargin;
                fc2.setLayoutParams(lp);
            }
        }
    }

    /**
     * Slides the buttons for the current mode over 500 ms. With screenWidth 1080 and type 1,
     * stream 0: next +540, repeat +291600, play -54, prev -540, shuffle -291600, accelerating.
     * Type 1 with another stream: the same but play stays at 0. Any other type: all return to 0,
     * decelerating.
     */
    private void animateButtons() {
        setLayerTypeAll(View.LAYER_TYPE_HARDWARE);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The save layout hides at the start for type 0 or type 1 with stream 1, and shows
                // at the end only for type 1 with stream 0.
                if (playbackType == 0
                        || (playbackType == 1
                        && lastStreamType == 1)) {
                    saveLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setLayerTypeAll(View.LAYER_TYPE_NONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(playbackType == 1
                        && lastStreamType == 0){
                    saveLayout.setVisibility(View.VISIBLE);
                }
                setLayerTypeAll(View.LAYER_TYPE_NONE);
                // Each call builds a new AnimatorSet around the shared animators; its listener is
                // removed once it ends.
                animatorSet.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if ((playbackType == 1) && lastStreamType == 0) {
            animators[0].setFloatValues(screenWidth * 0.5f);
            animators[1].setFloatValues(screenWidth * screenWidth * 0.25f);
            animators[2].setFloatValues(-screenWidth * 0.05f);
            animators[3].setFloatValues(-screenWidth * 0.5f);
            animators[4].setFloatValues(-screenWidth * screenWidth * 0.25f);
            animatorSet.setInterpolator(accelerateInterpolator);
        } else if (playbackType == 1) {
            animators[0].setFloatValues(screenWidth * 0.5f);
            animators[1].setFloatValues(screenWidth * screenWidth * 0.25f);
            animators[2].setFloatValues(0.0f);
            animators[3].setFloatValues(-screenWidth * 0.5f);
            animators[4].setFloatValues(-screenWidth * screenWidth * 0.25f);
            animatorSet.setInterpolator(accelerateInterpolator);
        } else {
            animators[0].setFloatValues(0.0f);
            animators[1].setFloatValues(0.0f);
            animators[2].setFloatValues(0.0f);
            animators[3].setFloatValues(0.0f);
            animators[4].setFloatValues(0.0f);
            animatorSet.setInterpolator(decelerateInterpolator);
        }
        animatorSet.playTogether(animators);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * The three checks compare against distinct tags, so at most one of them is true at a time.
     */
    private boolean isSwipeyInfoShown() {
        return currentFragmentTag.equals("SwipeyInfoFragment");
    }

    private boolean isOptionsShown() {
        return currentFragmentTag.equals("OptionsFragment");
    }

    private boolean isSongsShown() {
        return currentFragmentTag.equals("SwipeySongsFragment");
    }

    /**
     * Animates from the present headerProgress to v; the layers switched to hardware here go back
     * to none in the header animator's end or cancel handler.
     */
    private void animateHeader(float v) {
        if (slidingLayer != null) {
            try{ slidingLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null); }catch (VerifyError ve){}
        }
        if (currentView != null) {
            try{ currentView.setLayerType(View.LAYER_TYPE_HARDWARE, null); }catch (VerifyError ve){}
        }
        headerAnimator.setFloatValues(getAnimationheaderProgress(), v);
        headerAnimator.start();
    }
    private void applyBackground(Drawable background) {
        slidingLayer.setBackground(background);
    }

    /**
     * Setter for the "animationheaderProgress" property, found by ObjectAnimator through
     * reflection, which is why it is kept. With playBarHeight 120: progress 120 gives view offset
     * 0 and layer offset 120; progress 0 gives view offset 240 and layer offset 0.
     */
    @Keep
    public void setAnimationheaderProgress(float progress) {
        headerProgress = progress;
        float animationFraction = -playBarHeight + headerProgress;
        if (currentView != null) {
            currentView.setTranslationY(-2 * animationFraction);
        }
        slidingLayer.setTranslationY(headerProgress);
    }

    @Keep
    private float getAnimationheaderProgress() {
        return headerProgress;
    }

    /**
     * Adds the info, equalizer, options and songs panels, each only when its tag is not yet
     * present, and shows them with album, artist and album ID of the current song. With an empty
     * playlist those three values are empty strings.
     */
    private void showSlidingFragments() {
        final Bundle bundle = new Bundle();
        try {
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putBundle("bundledata", bundle);
            String currentAlbumID = "";
            String currentSongArtist = "";
            int audioPlayListSize = MainActivity.playbackService.getAudioPlayListSize();
            String currentSongAlbum = "";
            if (audioPlayListSize > 0) {
                currentAlbumID = MainActivity.playbackService.getCurrentAlbumID();
                currentSongAlbum = MainActivity.playbackService.getCurrentSongAlbum();
                currentSongArtist = MainActivity.playbackService.getCurrentSongArtist();
            }
            bundle.putString("Album", currentSongAlbum);
            bundle.putString("Artist", currentSongArtist);
            bundle.putString("AlbumID", currentAlbumID);
            if (fragmentManager.findFragmentByTag("SwipeyInfoFragment") == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                swipeyInfoFragment.setArguments(fragmentBundle);
                // Info, equalizer and options report back to this fragment; the songs panel gets
                // no listener here.
                swipeyInfoFragment.setListener(this);
                ft.add(R.id.fragment_slide_content,
                        swipeyInfoFragment, "SwipeyInfoFragment");
                ft.show(
                        swipeyInfoFragment);
                ft.commit();
            }
            if (fragmentManager.findFragmentByTag("EQFragment") == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                eqFragment.setArguments(fragmentBundle);
                eqFragment.setListener(this);
                ft.add(R.id.fragment_slide_content, eqFragment,
                        "EQFragment");
                ft.show(
                        eqFragment);
                ft.commit();
            }
            if (fragmentManager.findFragmentByTag("OptionsFragment") == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                optionsFragment.setArguments(fragmentBundle);
                optionsFragment.setListener(this);
                ft.add(R.id.fragment_slide_content, optionsFragment,
                        "OptionsFragment");
                ft.show(
                        optionsFragment);
                ft.commit();
            }
            if (fragmentManager.findFragmentByTag("SwipeySongsFragment") == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                songsFragment.setArguments(fragmentBundle);
                ft.add(R.id.fragment_slide_content, songsFragment,
                        "SwipeySongsFragment");
                ft.show(
                        songsFragment);
                ft.commit();
            } else {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.show(
                        songsFragment);
                ft.commit();
            }
            // Runs the commits now so getSongsFragment finds the panel and its highlight can be
            // set to 1. currentFragmentTag is not changed here.
            fragmentManager.executePendingTransactions();
            MainPagerFragment2 frag = getSongsFragment();
            if (frag != null) {
                frag.setHighlightPosition(1);
            }
        } catch (RemoteException | NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Picks one action from the info fragment's mode: constant recognition starts recognition,
     * artist mode loads artist info for the last cloud artist, and otherwise the song tab is
     * notified.
     */
    private void openPlayerInfo() {
        if (swipeyInfoFragment.isConstantRecognitionMode()) {
            swipeyInfoFragment.getOnlineRecognitionFragment().startRecognitionIfAvailable(getActivity());
        }else if(swipeyInfoFragment.isArtistMode()){
            try {
                swipeyInfoFragment.createSoundCloudInfo(MainActivity.playbackService.GetLastPlayedCloudArtistName(),null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            swipeyInfoFragment.notifySongTabShown();
        }
    }

    /**
     * Brings the panel under tag to front in container id. A missing panel is added with bd as
     * arguments; a present but hidden one is shown and gets bd in its existing arguments; the
     * panel already in front commits nothing. Fades are used when isfragmentShown, otherwise no
     * transition.
     */
    private void switchSlideFragment(String tag, Object obj, int id, Bundle bd,
                                     boolean isfragmentShown) {
        boolean commit = true;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (isfragmentShown) {
            ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
        } else {
            ft.setTransition(0);
        }
        Fragment f = fragmentManager.findFragmentByTag(tag);
        // The previous front panel, found by the old tag before it is overwritten.
        Fragment cf = fragmentManager.findFragmentByTag(currentFragmentTag);
        Bundle passBundle = new Bundle();
        passBundle.putBundle("bundledata", bd);
        if (f == null) {
            currentFragmentTag = tag;
            if (cf != null) {
                ft.hide(cf);
            }
            // With bd null a new panel keeps whatever arguments it already has.
            if (bd != null) {
                ((Fragment) obj).setArguments(passBundle);
            }
            ft.add(id,
                    (Fragment) obj, tag);
            ft.show((Fragment) obj);

        } else {
            if (cf != f) {
                currentFragmentTag = tag;
                if (cf != null) {
                    ft.hide(cf);
                }
                if (bd != null) {
                    // bd replaces the arguments only of a panel that already has a bundle, and
                    // refresh runs only when obj is a BaseFragment.
                    if (f.getArguments() != null) {
                        f.getArguments().putBundle("bundledata", bd);
                        if (obj instanceof BaseFragment) {
                            ((BaseFragment) obj).refresh();
                        }
                    }
                }
                ft.show(f);
            } else {
                // The transaction is dropped uncommitted because the panel is already in front.
                commit = false;
            }
        }
        if (commit) {
            ft.commit();
            // Commits synchronously so updateCurrentView and tag lookups right after see the new
            // front panel.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Needs the buttons from onCreateView, which calls it last.
     */
    private void setupAnimations() {
        // Used for animations
        decelerateInterpolator = new DecelerateInterpolator(1.3f);
        accelerateInterpolator = new AccelerateInterpolator(1.5f);

        animators[0] = ObjectAnimator.ofFloat(nextButton, "translationX", 0);
        animators[1] = ObjectAnimator.ofFloat(repeatButton, "translationX", 0);
        animators[2] = ObjectAnimator.ofFloat(playButton, "translationX", 0);
        animators[3] = ObjectAnimator.ofFloat(prevButton, "translationX", 0);
        animators[4] = ObjectAnimator.ofFloat(shuffleButton, "translationX", 0);


        // Animates this fragment's "animationheaderProgress" property over 200 ms; the start and
        // end values set here are replaced by animateHeader and onOpened before use.
        headerAnimator = ObjectAnimator.ofFloat(this, "animationheaderProgress", 0.0f, headerProgress);
        headerAnimator.setDuration(200);
        decelerateInterpolator = new DecelerateInterpolator();
        headerAnimator.setInterpolator(decelerateInterpolator);
        // Puts the layer and header view back to no layer type whether the run ends or is
        // cancelled.
        headerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (slidingLayer != null) {
                    try{ slidingLayer.setLayerType(View.LAYER_TYPE_NONE, null); }catch (VerifyError ve){}
                }
                if (currentView != null) {
                    try{ currentView.setLayerType(View.LAYER_TYPE_NONE, null); }catch (VerifyError ve){}
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (slidingLayer != null) {
                    try{ slidingLayer.setLayerType(View.LAYER_TYPE_NONE, null); }catch (VerifyError ve){}
                }
                if (currentView != null) {
                    try{ currentView.setLayerType(View.LAYER_TYPE_NONE, null); }catch (VerifyError ve){}
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
    
    /**
     * Animates the buttons only on change. Trace: stored type 0, service type 1 stream 0 animates
     * the radio layout; then type 1 stream 1 animates the cloud layout; then type 0 animates all
     * back, with lastStreamType kept at 1. While type is 1 the save button mirrors isSavingToDisk
     * on every call.
     */
    void updatePlaybackMode() {
        try {
            int type = MainActivity.playbackService.MPType();
            int streamType = MainActivity.playbackService.GetLastStreamType();
            if (type == 1)
                saveButton.setActivated(MainActivity.playbackService.isSavingToDisk());

            if (playbackType != type) {
                playbackType = type;
                if (type == 1) {
                    lastStreamType = streamType;
                }
                animateButtons();
            } else {
                if (type == 1) {
                    if (streamType != lastStreamType) {
                        lastStreamType = streamType;
                        animateButtons();
                    }
                }
            }
        } catch (RemoteException | NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Opens the info panel for an album, opening the layer when it is closed, then loads the album
     * and sets the fingerprint page to type.
     */
    public void showAlbumInfo(String albumID, String currentSongAlbum, String currentSongArtist,int type) {
        Bundle bd = new Bundle();
        bd.putString("Album", currentSongAlbum);
        bd.putString("Artist", currentSongArtist);
        bd.putString("AlbumID", albumID);

        switchSlideFragment("SwipeyInfoFragment", swipeyInfoFragment,
                R.id.fragment_slide_content, bd, slidingLayer.isOpened());
        if (!slidingLayer.isOpened()) {
            slidingLayer.openLayer(true);
        }
        swipeyInfoFragment.loadMedia(albumID);
        swipeyInfoFragment.setFingerprintPage(type);
        slidingCallbacks.onMenuStateChanged("close");
        // Applies the header offset to the view of the panel now in front; failures are printed.
        try{ updateCurrentView(); }catch (Exception rp){  rp.printStackTrace();}
    }

    /**
     * Only notifies the callbacks; the layer itself is not closed here.
     */
    void closeSlidingPanel() {
        slidingCallbacks.onMenuStateChanged("close");
    }

    /**
     * State 0 activates play and refreshes; state 1 deactivates; any other value is ignored. A
     * null button after onDestroy is caught and printed.
     */
    public void onPlayStateChanged(int state) {
        switch (state) {
            case 0:
                try {
                    playButton.setActivated(true);
                    refreshPlayback();
                }catch (NullPointerException npe){ npe.printStackTrace();}

                break;
            case 1:
                try {
                    playButton.setActivated(false);
                }catch (NullPointerException npe){ npe.printStackTrace();}

                break;
        }
    }

    void setInfoLayout(int btnid) {
        swipeyInfoFragment.setFingerPrintTags(btnid);
        slidingCallbacks.onMenuStateChanged("close");
    }


    void setPlaylistListener(PlaybackUpdateListener playbackUpdateListener) {
        playlistListener = playbackUpdateListener;
    }

    public void setSlidingCallbacks(SlidingCallbacks slidingCallbacks) {
        this.slidingCallbacks = slidingCallbacks;
    }

    /**
     * Hands the chosen file to the options panel, then brings options back to front.
     */
    @Override
    public void onDirectoryChosen(File filename) {
        optionsFragment
                .setThemeFile(filename);
        switchSlideFragment("OptionsFragment", optionsFragment,
                R.id.fragment_slide_content, null, slidingLayer.isOpened());

    }

    /**
     * Restores the content margin, shows bar, layer and seek box, and takes headerProgress from
     * the bar's current height, which is 0 before layout. Progress updates resume only for status
     * 2 with type 0.
     */
    public void onServiceBound() {
        setContentBottomMargin(false);
        playBar.setVisibility(View.VISIBLE);
        headerProgress = playBar.getHeight();
        if (slidingLayer != null) {
            slidingLayer.setVisibility(View.VISIBLE);
        }
        ((MainActivity) activity).footerFragment.showSeekBox();
        try {
            int  mpstatus=  MainActivity.playbackService.MPStatus();
            final int type= MainActivity.playbackService.MPType();
            if (mpstatus==2&&type==0) {
                ((MainActivity) activity).footerFragment.resumeProgressUpdates();
            }
        }catch (RemoteException | NullPointerException npe){ npe.printStackTrace();}
    }

    /**
     * false brings the info panel to front; when the layer was closed it opens and the info action
     * runs, when already open the action runs only for a pending switch. true stops recognition
     * and closes the layer.
     */
    public void onSlidingStateChanged(boolean hideinfo) {
        if (!hideinfo) {

            switchSlideFragment("SwipeyInfoFragment", swipeyInfoFragment,
                    R.id.fragment_slide_content, null, slidingLayer.isOpened());
            swipeyInfoFragment.attachToSongTab();
            try{ updateCurrentView(); }catch (Exception rp){  rp.printStackTrace();}
            if (!slidingLayer.isOpened()) {
                slidingLayer.openLayer(true);
                openPlayerInfo();
            } else {
                // When slidingLayer.isOpened() is true, info reloads only if the info fragment reports
                // itself stale.
                if (swipeyInfoFragment.isPendingSwitch()) {
                    swipeyInfoFragment.clearPendingSwitch();
                    openPlayerInfo();
                }
            }
            slidingCallbacks.onMenuStateChanged("close");
        } else {
            hideSwipeyContent();
            slidingLayer.closeLayer(true);
        }
    }

    /**
     * Picks the header view of the panel in front; with another panel in front, such as the
     * equalizer, currentView keeps its old value. It then animates to playBarHeight for true or 0
     * for false, only when the value changed.
     */
    public void updateHeaderView(boolean b) {
        if (songsFragment != null) {
            if (isSongsShown()) {
                if (songsFragment.getCurrentFragment() != null) {
                    currentView = songsFragment.getCurrentTabView();
                }
            }
        }

        if (swipeyInfoFragment != null) {
            if (isSwipeyInfoShown()) {
                if (swipeyInfoFragment.getCurrentFragment() != null) {
                    currentView = swipeyInfoFragment.getTitleView();
                }
            }
        }
        if (optionsFragment != null) {
            if (isOptionsShown()) {
                if (optionsFragment.getCurrentFragment() != null) {
                    currentView = optionsFragment.getScenesView();
                }
            }
        }
        if (contentVisible != b) {
            contentVisible = b;
            if (b) {
                animateHeader(playBarHeight);
            } else {
                animateHeader(0f);
            }
        }
    }

    /**
     * Only stored; it takes effect at the next GL swap or in onClosed.
     */
    public void setFpsValue(int i) {
        fpsSetting=i;
    }

    /**
     * Same view choice as updateHeaderView, except the songs view also needs a built fragment
     * view; it then snaps without animation to 0 or 2 * playBarHeight, the end points of
     * setAnimationheaderProgress.
     */
    void updateCurrentView() {
        if (songsFragment != null) {
            if (isSongsShown()) {
                Fragment f;
                if ((f = songsFragment.getCurrentFragment()) != null) {
                    if (f.getView() != null) {
                        currentView = songsFragment.getCurrentTabView();
                    }
                }
            }
        }

        if (swipeyInfoFragment != null) {
            if (isSwipeyInfoShown()) {
                if (swipeyInfoFragment.getCurrentFragment() != null) {
                    currentView = swipeyInfoFragment.getTitleView();
                }
            }
        }
        if (optionsFragment != null) {
            if (isOptionsShown()) {
                if (optionsFragment.getCurrentFragment() != null) {
                    currentView = optionsFragment.getScenesView();
                }
            }
        }

        if (contentVisible) {
            if (currentView != null) {
                currentView.setTranslationY(0.0f);
            }
        } else {
            if (currentView != null) {
                currentView.setTranslationY(2 * playBarHeight);
            }
        }
    }

    /**
     * View.VISIBLE hides both footer groups, since 8 equals View.GONE. Other values restore the
     * footer views by type, and only when slidingLayer.isOpened() is false. Type 1 shows progress and
     * hides the other group; any other type does the reverse.
     */
    public void updatePlayBarVisibility(int flag) {
        if (flag == View.VISIBLE) {
            ((MainActivity) activity).footerFragment.setSeekBoxVisibility(8, View.GONE);
        } else {
            if (!slidingLayer.isOpened()) {
                try {
                    IPlaybackService service = MainActivity.playbackService;
                    if (service != null) {
                        int type = service.MPType();
                        int status = MainActivity.playbackService.MPStatus();
                        boolean isradio = type == 1;
                        int radioviewsvisibility = View.VISIBLE;
                        int progresssvisibility = View.GONE;
                        if (isradio) {
                            radioviewsvisibility = View.GONE;
                            progresssvisibility = View.VISIBLE;

                        }
                        ((MainActivity) activity).footerFragment.setSeekBoxVisibility(radioviewsvisibility, progresssvisibility);
                        // Progress updates resume for file playback or status 2.
                        if(type == 0 || status == 2){
                            ((MainActivity) activity).footerFragment.resumeProgressUpdates();
                        }
                    }
                }catch (RemoteException | NullPointerException npe){ npe.printStackTrace();}

                // Highlight drops to 0 only on this restore path, when the layer is closed.
                MainPagerFragment2 frag = getSongsFragment();
                if (frag != null) {
                    frag.setHighlightPosition(0);
                }
            }
        }
    }

    /**
     * Clears the listener before hiding so no callback reaches this fragment during the hide. The
     * last page reports while its pager is measured; the hide runs after that pass, so the pager is
     * laid out once with its pages and re-creates them at once on a later mode reset.
     */
    @Override
    public void onTabsDetached(SwipeTabsFragment swipeTabsFragment) {
        if (swipeTabsFragment != null) {
            swipeTabsFragment.setListener(null);
            fragmentManager.beginTransaction().hide(swipeTabsFragment).commit();
        }
    }

    /**
     * slidingOpen is cleared at once, before the layer reports its own close.
     */
    public void resetLayout() {
        resetPlayBarPosition();
        slidingOpen = false;
        slidingCallbacks.onMenuStateChanged("close");
        if (slidingLayer != null) {
            slidingLayer.closeLayer(true);
        }

    }

    /**
     * Stops tasks and recognition only in constant recognition mode with a recognition fragment
     * present; any exception is printed and ignored.
     */
    void hideSwipeyContent(){
        try {
            if (swipeyInfoFragment.isConstantRecognitionMode()) {
                if(swipeyInfoFragment.getOnlineRecognitionFragment()!=null){
                    swipeyInfoFragment.stopAllTasks();
                    swipeyInfoFragment.getOnlineRecognitionFragment().stopRecognition();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Leaving edit mode also reloads the playlists panel when it exists.
     */
    @Override
    public void onEditModeChanged(boolean b) {
        if (b) {
            slidingCallbacks.onEditModeStateChanged("open");
        } else {
            slidingCallbacks.onEditModeStateChanged("close");
            if(songsFragment.getPlaylistsFragment()!=null){
                songsFragment.getPlaylistsFragment().reloadPlaylists();
            }
        }
    }

    /**
     * Returns true while the layer is closed.
     */
    public boolean isSlidingShown() {
        return !slidingLayer.isOpened();
    }

    /**
     * A failure loading playlists is ignored; the manager panel is still shown with a fade.
     */
    @Override
    public void onAction() {
        try{ playListManagerFragment.loadPlaylists(); }catch (Exception e){ }
        switchSlideFragment("PlayListManagerFragment", playListManagerFragment,
                R.id.fragment_slide_content, null, true);
    }

    /**
     * Restores repeat and shuffle from stored options, where 1 means on; it only activates, never
     * clears. playonstart adds the panels. If playing (status 0) it activates play and updates the
     * mode; for type 1 it restores save state, footer and notification. refreshPlayback runs only
     * when a current song ID exists.
     */
    public void onPlaybackReady(boolean playonstart) {
        LiquidApplication.logShareImage(getClass().getName() + "mPlayBackFragment mpInterface is ready start");
        final IPlaybackService ipl=MainActivity.playbackService;
        final boolean shuffle = MediaRepository.getInstance().getOptionInt(activity, "Shuffle") == 1;
        final boolean repeat = MediaRepository.getInstance().getOptionInt(activity, "Repeat") == 1;

        if (repeat) {
            repeatButton.setActivated(true);
        }
        if (shuffle) {
            shuffleButton.setActivated(true);
        }
        if(playonstart){
            showSlidingFragments();
        }
        setupClickListeners();
        if (ipl != null) {
            try {
                final int mpstatus=ipl.MPStatus();
                if (mpstatus == 0) {
                    final int type=ipl.MPType();
                    if (type==0){
                        ((MainActivity) activity).footerFragment.resumeProgressUpdates();
                    }
                    playButton.setActivated(true);
                    updatePlaybackMode();
                }
                if (ipl.MPType() == 1) {
                    if (ipl.isSavingToDisk()) {
                        saveButton.setActivated(true);
                    }
                    ((MainActivity) activity).footerFragment.setSeekBoxVisibility(8, View.VISIBLE);
                    MainActivity.playbackService.CreateUrlNotification(
                            MainActivity.playbackService.GetLastRadioStationName(),"");
                }
                // Read in its own try so a failure here leaves data null and skips the refresh
                // without aborting the rest.
                String data=null;
                try{
                    IPlaybackService current = MainActivity.playbackService;
                    if (current != null) {
                        data = current.getCurSongId();
                    }
                }catch (RemoteException | NullPointerException re){}
                if (data != null) {
                    refreshPlayback();
                }
            } catch (RemoteException pe) {
                pe.printStackTrace();
            }
        }
        // Taken after everything else, from the bar's current height.
        headerProgress = playBar.getHeight();
    }

    @Override
    public void onAttach(Context cont) {
        super.onAttach(cont);
        // Every later cast to MainActivity relies on the host being that class.
        activity=(FragmentActivity)cont;
    }

    /**
     * Builds the child fragments, reads fpsValue and antialias options, and adds the cover only on
     * a fresh start; after a restore the child manager brings back its own content fragment.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        headerProgress = 0;

        coverFragment = (T) new CircularCoverFragment();
        

        glFragment = new GLFragment();
        swipeyInfoFragment = new SongTagPagerFragment();
        songsFragment = new MainPagerFragment2();
        // The songs pager's tab list comes from the repository; postEqualizerUpdate can replace it
        // later.
        songsFragment.setTabTypes(MediaRepository.getInstance().buildTabIds(activity));
        eqFragment = new EqualizerFragment();
        optionsFragment = new MainPagerFragment();
        directoryFragment = new DirectoryChooserFragment();
        playListManagerFragment = new PlaylistManagerFragment();
        fragmentManager = getChildFragmentManager();
        fpsSetting = MediaRepository.getInstance().getOptionInt(
                activity, "fpsValue");
        glFragment
                .enableAntialias(MediaRepository.getInstance().getOptionBoolean(
                        activity, "antialias"));
        directoryFragment.setListener(this);
        if (savedState == null) {
            FragmentTransaction ft = fragmentManager
                    .beginTransaction();
            ft.replace(R.id.fragment_content2,
                    coverFragment, "cover");
            ft.commit();
        }
        currentFragmentTag="SwipeySongsFragment";

    }

    /**
     * Stops cover and info work, drops listeners and nulls the fragment, button and receiver
     * fields. Later calls reaching these fields get NullPointerException unless they catch it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (coverFragment != null) {
            coverFragment.stopScriptThread();
        }

        swipeyInfoFragment.stopAllTasks();
        swipeyInfoFragment.release();
        if (playButton != null) {
            playButton.setOnClickListener(null);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(null);
        }
        if (repeatButton != null) {
            repeatButton.setOnClickListener(null);
        }
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(null);
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(null);
        }
        if (directoryFragment != null) {
            directoryFragment.setListener(null);
        }
        if (slidingLayer != null) {
            slidingLayer.setOnInteractListener(null);
        }
        if (headerAnimator != null) {
            headerAnimator.removeAllListeners();
        }
        headerAnimator = null;
        coverFragment = null;
        directoryFragment = null;

        glFragment = null;
        playListManagerFragment = null;
        swipeyInfoFragment = null;
        songsFragment = null;
        eqFragment = null;
        optionsFragment = null;
        playButton = null;
        nextButton = null;
        prevButton = null;
        repeatButton = null;
        shuffleButton = null;

        playlistListener = null;
        currentFragment = null;

        switchreceiver = null;
        statusreceiver = null;
        streamreceiver = null;
    }

    /**
     * Unregisters from the application context, matching registration; an exception, e.g. a
     * receiver not registered, is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{ activity.getApplicationContext().unregisterReceiver(switchreceiver); }catch (Exception e){}
        try{ activity.getApplicationContext().unregisterReceiver(statusreceiver); }catch (Exception e){}
        try{ activity.getApplicationContext().unregisterReceiver(streamreceiver); }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        slidingCallbacks.onFragmentResumed();

        activity.getApplicationContext().registerReceiver(switchreceiver, playbackFilter,
                Context.RECEIVER_NOT_EXPORTED);
        activity.getApplicationContext().registerReceiver(statusreceiver, mcServiceFilter,
                Context.RECEIVER_NOT_EXPORTED);
        activity.getApplicationContext().registerReceiver(streamreceiver, radioFilter,
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * switchSlideFragment adds and commits the songs panel if needed, so getSongsFragment finds it
     * right after.
     */
    void openSongsPanel() {
        switchSlideFragment("SwipeySongsFragment", songsFragment,
                R.id.fragment_slide_content, null, slidingLayer.isOpened());
        PlaylistsFragment playlistFragment = getSongsFragment().getPlaylistsFragment();
        if (playlistFragment != null) {
            playlistFragment.reloadPlaylists();
        }
    }

    void enableCloudView() {
        swipeyInfoFragment.setArtistMode(true);
    }

    void enableRadioView() {
        swipeyInfoFragment.setConstantRecognitionMode(true);
    }

    /**
     * Maps the flag to the "open" or "close" string sent to the callbacks.
     */
    void setBottomSlidingState(boolean enabled) {
        if (enabled)
            slidingCallbacks.onBottomSlidingStateChanged("open");
        else
            slidingCallbacks.onBottomSlidingStateChanged("close");
    }

    /**
     * Inflates the player layout, binds buttons, positions the save layout, configures the sliding
     * layer full size, with no shadow and with user sliding off so only code opens and closes it,
     * attaches the open and close handlers, and builds the animators.
     */
    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        Point P = new Point();
        d.getSize(P);
        screenWidth = P.x;
        View playbackView = li.inflate(R.layout.mainplayer, container, false);
        playButton = playbackView.findViewById(R.id.btnPlay);
        
        nextButton = playbackView.findViewById(R.id.btnNext);
        
        prevButton = playbackView.findViewById(R.id.btnPrev);
        
        repeatButton = playbackView.findViewById(R.id.btnRepeat);
        
        shuffleButton = playbackView.findViewById(R.id.btnShuffle);
        

        saveButton = playbackView.findViewById(R.id.btnSave);
        playBar = (LinearLayout) playbackView.findViewById(R.id.playbar);

        saveButton.setImageBitmap(MediaRepository.getInstance().themeManager.saveIcon);
        saveLayout = playbackView.findViewById(R.id.savelayout);
        saveLayout.setTranslationX((screenWidth / 2) + (screenWidth / 20));
        slidingLayer = playbackView.findViewById(R.id.slidingLayer1);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) slidingLayer
                .getLayoutParams();
        slidingLayer.setStickTo(-5);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rlp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        slidingLayer.setLayoutParams(rlp);
        slidingLayer.setShadowWidth(0);
        slidingLayer.setShadowDrawable(null);
        slidingLayer.setOffsetWidth(0);

        slidingLayer.setSlidingEnabled(false);

        slidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            @Override
            public void onOpen() {
                // Made once, from the header height and the layer's size at the first open; later
                // size changes do not rebuild it.
                if(backgroundDrawable==null){
                    backgroundDrawable = new DualColorDrawable(
                            (int) MediaRepository.getInstance().themeManager.headerHeight,
                            slidingLayer.getHeight(),
                            slidingLayer.getWidth(), (MainActivity) activity);
                }
                // Prefers the cover fragment and falls back to GL. The found fragment's view is
                // hidden here and shown again in onClose().
                currentFragment=getCoverFragment();
                if(currentFragment==null){
                    currentFragment=findGlFragment();
                }
                if(currentFragment.getView()!=null){
                    currentFragment.getView().setVisibility(View.GONE);
                }
                applyBackground(backgroundDrawable);
                // Frame rate drops to 1 while the layer covers the content; onClosed restores
                // fpsSetting.
                slidingCallbacks.onFrameRateChanged(1, false);
                slidingOpen = true;
            }

            @Override
            public void onOpened() {
                ((MainActivity)activity).setBlurActive(false);
                slidingOpen = true;
                // playBarHeight is refreshed from the bar each time onOpened() runs.
                playBarHeight = playBar.getHeight();
                headerAnimator.setFloatValues(playBarHeight);
                slidingLayer.setTranslationY(playBarHeight);
                ((MainActivity) activity).footerFragment.setSeekBoxVisibility(8, 8);
                MainPagerFragment2 frag = getSongsFragment();
                if (frag != null) {
                    frag.setHighlightPosition(1);
                    RecentSongsFragment recentSongsFragment = frag.getRecentFragment();
                    if (recentSongsFragment != null) {
                        RecentListAdapter adapter = recentSongsFragment.songAdapter;
                        if (adapter != null) {
                            adapter.setRefreshEnabled(true);
                            recentSongsFragment.songAdapter.onDataChanged();
                        }
                    }
                }
            }

            @Override
            public void onClose() {
                slidingOpen = false;
                applyBackground(null);
                if(currentFragment!=null){if(currentFragment.getView()!=null) {
                    currentFragment.getView().setVisibility(View.VISIBLE);
                }}
                try {
                    // These locals shadow the fields of the same name; the fields are not changed
                    // here. With no service they stay 0, giving the file layout and resumed
                    // progress.
                    int playbackType = 0;
                    int playbackStatus = 0;
                    IPlaybackService service = MainActivity.playbackService;
                    if (service != null) {
                        playbackType = service.MPType();
                        playbackStatus = MainActivity.playbackService.MPStatus();
                    }

                    boolean radio = playbackType == 1;

                    int radioVisibility = radio ? View.GONE : View.VISIBLE;
                    int progressVisibility = radio ? View.VISIBLE : View.GONE;
                    ((MainActivity) activity).footerFragment.setSeekBoxVisibility(radioVisibility, progressVisibility);
                    if (playbackType == 0 || playbackStatus == 2) {
                        ((MainActivity) activity).footerFragment.resumeProgressUpdates();
                    }
                } catch (RemoteException | NullPointerException e) {
                    e.printStackTrace();
                }
                hideSwipeyContent();
                MainPagerFragment2 frag = getSongsFragment();
                if (frag != null) {
                    frag.setHighlightPosition(0);
                }

            }

            @Override
            public void onClosed() {
                // Restores fpsSetting after the 1 set in onOpen().
                slidingCallbacks.onFrameRateChanged(fpsSetting, true);
                slidingOpen = false;
                ((MainActivity) activity).resumePlayback();
                ((MainActivity)activity).setBlurActive(true);
            }
        });
        // Runs last so the animators bind to the buttons just found.
        setupAnimations();
        return playbackView;
    }

    /**
     * Opens the directory chooser at startlocation, always with a fade.
     */
    public void showDirectory(String startlocation) {
        Bundle bd = new Bundle();
        bd.putString("initialpath", startlocation);

        switchSlideFragment("DirectoryFragment", directoryFragment,
                R.id.fragment_slide_content, bd, true);

    }
    /**
     * With closeIfNeeded and slidingLayer.isOpened() both true, the menu is closed and nothing else
     * happens. Otherwise the album ID is dirnum as a decimal string, e.g. 12 becomes "12".
     */
    void showAlbumSongs(boolean closeIfNeeded, int dirnum, boolean resetList) {
        try {
        	if(closeIfNeeded&&slidingLayer.isOpened()){
                slidingCallbacks.onMenuStateChanged("close");
                slidingLayer.closeLayer(true);
        	}else{
        		slidingCallbacks.onMenuStateChanged("open");
        		final String albumid=String.valueOf(dirnum);
                final Bundle bd = new Bundle();
                bd.putString("AlbumID", albumid);
                // resetList refreshes the song lists and toggles the footer's songs window before
                // switching.
                if(resetList){
                    songsFragment.refreshSongLists();
                    ((MainActivity) activity).footerFragment.toggleSongsWindow();
                }
                // The directory chooser's own layer is closed before the songs panel is shown.
                if(getDirectoryFragment()!=null) {
                    getDirectoryFragment().closeSlidingLayer();
                }
                switchSlideFragment("SwipeySongsFragment", songsFragment,
                        R.id.fragment_slide_content, bd, slidingLayer.isOpened());
                try{ updateCurrentView(); }catch (Exception rp){  rp.printStackTrace();}
                if (!slidingLayer.isOpened()) {
                    slidingLayer.openLayer(true);
                }
        	}
        } catch (Exception ne) {
            ne.printStackTrace();
        }
    }

    /**
     * true only calls slidingLayer.closeLayer(true); false shows the options.
     */
    public void toggleOptions(boolean totop) {
        if (!totop) {
            switchSlideFragment("OptionsFragment", optionsFragment,
                    R.id.fragment_slide_content, null, slidingLayer.isOpened());
            optionsFragment.bindOptions();
            try{ updateCurrentView(); }catch (Exception rp){  rp.printStackTrace();}
            // Options are refreshed only when the layer is being opened from closed.
            if (!slidingLayer.isOpened()) {
                optionsFragment
                        .refreshOptions();
                slidingLayer.openLayer(true);
            }
            slidingCallbacks.onMenuStateChanged("close");
        } else {
            slidingLayer.closeLayer(true);
        }
    }

    /**
     * Clears the info fragment's mode; called before a file plays.
     */
    public void resetRadioState() {
        swipeyInfoFragment.resetMode();
    }

    void disableCloudView() {
        swipeyInfoFragment.setArtistMode(false);
    }



    /**
     * Turns off constant recognition and, only with the layer open, stops the info fragment's
     * tasks.
     */
    void disableRadioView() {
        swipeyInfoFragment.setConstantRecognitionMode(false);
        if (slidingLayer.isOpened()) {
            swipeyInfoFragment.stopAllTasks();
        }
    }

    public String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    /**
     * Null while the GL fragment holds the content area, since the replace removed the cover.
     */
    public T getCoverFragment() {
        return (T) fragmentManager
                .findFragmentByTag("cover");
    }
    @Override
    public void onChooserClosed() {
        switchSlideFragment("OptionsFragment", optionsFragment,
                R.id.fragment_slide_content, null, slidingLayer.isOpened());
    }

    DirectoryChooserFragment getDirectoryFragment() {
        return directoryFragment;
    }

    /**
     * Tag lookup that is null unless GL is attached; getGlFragment below returns the field whether
     * attached or not.
     */
    public GLFragment findGlFragment() {
        return (GLFragment)fragmentManager.findFragmentByTag("gl");
    }

    public GLFragment getGlFragment() {
        return glFragment;
    }
    /**
     * Brings options to front and opens the layer if needed; getDirectoryFragment is null after
     * onDestroy.
     */
    public void openOptionsPanel() {
        switchSlideFragment("OptionsFragment", optionsFragment,
                R.id.fragment_slide_content, null, slidingLayer.isOpened());
        getDirectoryFragment().closeSlidingLayer();
        optionsFragment
                .bindOptions();
        if (!slidingLayer.isOpened()) {
            slidingLayer.openLayer(true);
        }
        slidingCallbacks.onMenuStateChanged("close");
    }

    public boolean isSliding() {
        return slidingOpen;
    }

    public void refreshSongs() {
            openSongsPanel();
    }
    /**
     * Tag lookup, null until the info panel has been added.
     */
    public SongTagPagerFragment getSwipeyInfoFragment() {
        return (SongTagPagerFragment) fragmentManager
                .findFragmentByTag("SwipeyInfoFragment");
    }
    public void refreshPlayBar() {

        ((MainActivity) activity).footerFragment.resetToDefault();
    }
    public MainPagerFragment getOptionsFragment() {
        return (MainPagerFragment) fragmentManager.findFragmentByTag("OptionsFragment");
    }
    /**
     * false shows the equalizer and refreshes it, opening the layer if closed; true only closes
     * the layer.
     */
    public void toggleEqualizer(boolean totop) {
        if (!totop) {
            switchSlideFragment("EQFragment", eqFragment,
                    R.id.fragment_slide_content, null, slidingLayer.isOpened());
            eqFragment.refresh();
            if (!slidingLayer.isOpened()) {
                slidingLayer.openLayer(true);
            }
            slidingCallbacks.onMenuStateChanged("close");
        } else {
            slidingLayer.closeLayer(true);
        }
    }

    public MainPagerFragment2 getSongsFragment() {
        return (MainPagerFragment2) fragmentManager.findFragmentByTag("SwipeySongsFragment");
    }

    /**
     * The margin is cleared only while this fragment has a view, so onServiceBound's restore has a
     * saved value.
     */
    public void hidePlayBar() {
        if (slidingLayer != null) {
            slidingLayer.setVisibility(View.GONE);
        }
        playBar.setVisibility(View.GONE);
        if (getView() != null) {
            ((MainActivity) activity).footerFragment.hideSeekBoxAndStream();
            setContentBottomMargin(true);
        }
    }

    /**
     * Hops to the UI thread, then sets the songs pager's tab types to val and rebuilds its tabs.
     */
    public void postEqualizerUpdate(final int[] val) {
        activity.runOnUiThread(() -> applyEqualizerBands(val));
    }

    private void applyEqualizerBands(int[] val) {
        songsFragment.setTabTypes(val);
        songsFragment.setupTabs();
    }

    /**
     * Events this fragment raises to its host; details strings are "open" or "close".
     */
    public interface SlidingCallbacks {

        void onSongChanged(String currentSongData, String currentSongName, String currentSongArtist);

        void onEditModeStateChanged(String details);

        void onBottomSlidingStateChanged(String details);

        void onMenuStateChanged(String details);

        void showMessage(String message);

        /**
         * Receives 1 with false on open, and fpsSetting with true on closed.
         */
        void onFrameRateChanged(int framesPerSecond, boolean isAnimating);

        void onFragmentResumed();
    }

    public interface PlaybackUpdateListener {
        void onPlaybackUpdated();
    }

    /**
     * Turning shuffle on first turns repeat off, so both are never set together by these handlers.
     * The button follows the requested state even if setShuffle fails; updatePlaybackData runs
     * only on success.
     */
    private void onShuffleClicked(View v) {
        MediaRepository.getInstance().vibrate();
        try {
            boolean success = false;
            if (!MainActivity.playbackService.getShuffle()) {
                if (MainActivity.playbackService.getRepeat()) {
                    MainActivity.playbackService.setRepeat(false);
                    repeatButton.setActivated(false);
                }
                success = MainActivity.playbackService.setShuffle(true);
                shuffleButton.setActivated(true);
            } else {
                success = MainActivity.playbackService.setShuffle(false);
                shuffleButton.setActivated(false);
            }
            if (success) {
                MainActivity.playbackService.updatePlaybackData();
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    /**
     * Mirror of onShuffleClicked: turning repeat on clears shuffle first, and data updates only
     * when setRepeat succeeds.
     */
    private void onRepeatClicked(View v) {
        MediaRepository.getInstance().vibrate();
        try {
            boolean success = false;
            if (!MainActivity.playbackService.getRepeat()) {
                if (MainActivity.playbackService.getShuffle()) {
                    MainActivity.playbackService.setShuffle(false);
                    shuffleButton.setActivated(false);
                }
                success = MainActivity.playbackService.setRepeat(true);
                repeatButton.setActivated(true);
            } else {
                success = MainActivity.playbackService.setRepeat(false);
                repeatButton.setActivated(false);
            }
            if (success) {
                MainActivity.playbackService.updatePlaybackData();
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }
}
