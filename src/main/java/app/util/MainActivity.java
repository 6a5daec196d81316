package app.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.melnotec.Fragments.AbstractCoverFragment;
import com.melnotec.Fragments.GLFragment;
import com.melnotec.Fragments.HeaderFragment;
import com.melnotec.Fragments.MainPagerFragment2;
import com.melnotec.Fragments.OnlineRecognitionFragment;
import com.melnotec.contentprovider.FastRecognitionContentProvider;
import com.melnotec.Fragments.PlayBackFragment;
import com.melnotec.Fragments.PlayerControlsFragment;
import com.melnotec.Fragments.SongTagPagerFragment;
import com.melnotec.GL.LiquidGLSurfaceView;
import com.melnotec.R;
import com.melnotec.UI.KeyboardView;
import com.melnotec.UI.RippleKeyboardView;
import com.melnotec.UI.SearchEditText;
import com.melnotec.UI.SpinningCoverDrawable;
import com.melnotec.cast.PresentationService;
import com.melnotec.contentprovider.RecentListContentProvider;
import com.melnotec.service.HeadPhoneDetectorService;
import com.melnotec.service.IPlaybackService;
import com.melnotec.service.PlaybackService;
import com.slidinglayer.SlidingLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.artwork.ContextCleanupTask;
import gesture.GestureHandler;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The main window: header (search and now-playing line), the playback panel with its sliding
 * windows, the footer controls and the keyboard layer that types into the focused search field.
 * It owns the binding to the playback service and publishes the service in playbackService.
 */
public class MainActivity extends BasePermissionActivity implements GestureHandler.GestureEventListener,
        LiquidGLSurfaceView.glFullScreenListener, PlayBackFragment.SlidingCallbacks,
        PlayerControlsFragment.ControlListener, PlayerControlsFragment.ResumeListener,
        HeaderFragment.ResumeCallback {

    /**
     * Set when the service connects and cleared when it disconnects; callers null-check it.
     */
    public static IPlaybackService playbackService = null;
    public static SceneStore sceneStore = null;
    /** The newest screen: one that goes away after it (a theme change) leaves the service link and messenger to it. */
    private static MainActivity newest;

    // Storage is asked for at start with its own code; 22..25 are the record-audio requests.
    private static final int STORAGE_PERMISSION = 21;

    public PlayBackFragment<?> playbackFragment;
    public PlayerControlsFragment footerFragment;
    public HeaderFragment headerFragment;
    public SlidingLayer slidingLayer;
    public ShowcaseHelper presenter;
    /**
     * Set before a theme change restarts the activity, so the service keeps playing.
     */
    public boolean keepPlaying = false;

    protected Intent serviceIntent;
    protected Messenger messenger;
    protected Handler handler;
    private boolean serviceBound = false;

    private SearchEditText searchField;
    private boolean useColorBackground = true;
    private boolean fullScreen = false;
    private boolean glFullScreen = false;
    private boolean batteryControlEnabled = false;
    private int minBatteryLevel = 0;
    private boolean locked = false;
    private MediaStoreObserver mediaStoreObserver;

    protected final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playbackService = IPlaybackService.Stub.asInterface(service);
            serviceBound = true;
            try {
                playbackService.postBind();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playbackService = null;
            serviceBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Scripts, scene shots and fonts are copied and loaded before any panel uses them.
        MediaRepository.initResources(this);
        // The theme must be set before the first view is inflated.
        MediaRepository.getInstance().themeManager.onActivityCreate(this);
        // No fragment is restored from a saved state (a rotation): the panels hold their child
        // fragments in fields that only a fresh start fills, so each starts anew.
        super.onCreate(null);
        setContentView(R.layout.main_activity);
        newest = this;

        handler = new PlayerMessageHandler(this);
        sceneStore = new SceneStore(this);
        presenter = new ShowcaseHelper(this);

        batteryControlEnabled = MediaRepository.getInstance().getOptionInt(this, "Batterylevelcontrol") == 1;
        minBatteryLevel = MediaRepository.getInstance().getOptionInt(this, "minimumBatterylevel");
        applyFullScreen(MediaRepository.getInstance().getOptionInt(this, "enablefullscreen") == 1);
        if (MediaRepository.getInstance().getOptionBoolean(this, "HeadPhoneDetector"))
            startService(new Intent(this, HeadPhoneDetectorService.class));

        slidingLayer = findViewById(R.id.slidingLayer10);
        slidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
        slidingLayer.setShadowWidth(0);
        slidingLayer.setOffsetWidth(0);
        slidingLayer.setSlidingEnabled(false);
        RippleKeyboardView keyboardView = findViewById(R.id.keyboardview);
        keyboardView.setKeyboard(new Keyboard(this, R.xml.searchkeyboard));
        keyboardView.setOnKeyboardActionListener(keyboardListener);

        FragmentManager fm = getSupportFragmentManager();
        headerFragment = new HeaderFragment();
        playbackFragment = new PlayBackFragment<>();
        footerFragment = new PlayerControlsFragment();
        fm.beginTransaction()
                .replace(R.id.headercontent, headerFragment, "HeaderFragment")
                .replace(R.id.playbackcontent, playbackFragment, "PlayBackFragment")
                .replace(R.id.footercontent, footerFragment, "FooterFragment")
                .commitNow();
        headerFragment.setResumeCallback(this);
        playbackFragment.setSlidingCallbacks(this);
        footerFragment.setControlListener(this);
        footerFragment.setResumeListener(this);

        mediaStoreObserver = new MediaStoreObserver(this, handler);
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                mediaStoreObserver);

        initViews();

        String storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        requestPermissionsSafely(new String[]{storage}, R.string.storagepermission, STORAGE_PERMISSION, false);
    }

    /**
     * Starts and binds the playback service named in the manifest. MainActivityPro replaces this
     * with its own service class.
     */
    protected void initViews() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo s : info.services) {
                    Class<?> clazz = Class.forName(s.name);
                    if (PlaybackService.class.isAssignableFrom(clazz)) {
                        serviceIntent = new Intent(this, clazz);
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (serviceIntent == null)
            return;
        messenger = new Messenger(handler);
        serviceIntent.putExtra("MESSENGER", messenger);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else
            startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_NOT_FOREGROUND);
    }

    /**
     * Hands the bound service to the panels that wait for it.
     */
    private void onServiceReady() {
        if (playbackService == null || playbackFragment == null || playbackFragment.getView() == null)
            return;
        playbackFragment.onServiceBound();
        playbackFragment.onPlaybackReady(true);
        footerFragment.onServiceReady();
        headerFragment.refreshFromService();
        AbstractCoverFragment<?> cover = playbackFragment.getCoverFragment();
        if (cover != null)
            cover.refreshPlaybackState();
        presenter.showPreviewTour();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.dismiss();
    }

    @Override
    protected void onDestroy() {
        if (mediaStoreObserver != null)
            getContentResolver().unregisterContentObserver(mediaStoreObserver);
        if (serviceBound) {
            if (newest == this) {
                try {
                    playbackService.UnregisterActivity();
                } catch (RemoteException | NullPointerException e) {
                    e.printStackTrace();
                }
                playbackService = null;
            }
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if (newest == this)
            newest = null; // the static field holds no closed screen
        super.onDestroy();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case STORAGE_PERMISSION:
                refreshPlaylistFragment();
                break;
            case 22:
                footerFragment.toggleVisuals();
                break;
            case 23: {
                AbstractCoverFragment<?> cover = playbackFragment.getCoverFragment();
                if (cover != null && MediaRepository.getInstance().dataCache.isNetworkAvailable(this))
                    cover.applyRecognizer(1);
                break;
            }
            case 24: {
                AbstractCoverFragment<?> cover = playbackFragment.getCoverFragment();
                if (cover != null)
                    cover.startCasting();
                break;
            }
            case 25: {
                SongTagPagerFragment info = playbackFragment.getSwipeyInfoFragment();
                OnlineRecognitionFragment recognition = info != null ? info.getOnlineRecognitionFragment() : null;
                if (recognition != null && MediaRepository.getInstance().dataCache.isNetworkAvailable(this))
                    recognition.startRecognizer(2);
                break;
            }
        }
    }

    public void requestRecordPermission(int requestCode) {
        requestPermissionsSafely(new String[]{Manifest.permission.RECORD_AUDIO}, R.string.recordpermission,
                requestCode, false);
    }

    // --- battery ---

    /**
     * True when battery control is off, the device is charging, or the level is at least the
     * configured minimum.
     */
    public boolean isBatteryOk() {
        if (!batteryControlEnabled)
            return true;
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null)
            return true;
        if (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
            return true;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level < 0 || scale <= 0)
            return true;
        return level * 100 / scale >= minBatteryLevel;
    }

    public void showBatteryWarning(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
    }

    public void setBatteryControlEnabled(boolean enabled) {
        batteryControlEnabled = enabled;
    }

    public void setMinBatteryLevel(int level) {
        minBatteryLevel = level;
    }

    // --- window and background ---

    public boolean isUseColorBackground() {
        return useColorBackground;
    }

    public void setUseColorBackground(boolean useColorBackground) {
        this.useColorBackground = useColorBackground;
    }

    public void setWindowBackground(Drawable drawable) {
        getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * Hides the status bar while full screen is on and records the choice in the theme manager.
     */
    public void applyFullScreen(boolean enabled) {
        fullScreen = enabled;
        MediaRepository.getInstance().themeManager.setLayoutSuspended(enabled);
        if (enabled)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True while the GL visualizer fills the screen (see onGlBtnFullScreen).
     */
    public boolean isFullScreenActive() {
        return glFullScreen;
    }

    @Override
    public void onGlBtnFullScreen(boolean state) {
        glFullScreen = state;
        View header = findViewById(R.id.headercontent);
        header.setVisibility(state ? View.GONE : View.VISIBLE);
        if (state)
            playbackFragment.hidePlayBar();
        else
            playbackFragment.onServiceBound();
    }

    public boolean isTopAreaShown() {
        View header = findViewById(R.id.headercontent);
        return header != null && header.getVisibility() == View.VISIBLE && !fullScreen;
    }

    /**
     * The animated background runs only while the sliding windows are closed.
     */
    public void setBlurActive(boolean active) {
        Drawable background = MediaRepository.getInstance().themeManager.backgroundDrawable;
        if (background instanceof SpinningCoverDrawable)
            ((SpinningCoverDrawable) background).setAnimationEnabled(active);
    }

    public void hideSlidePanel() {
        playbackFragment.hidePlayBar();
    }

    public void collapseSlidePanel() {
        playbackFragment.onServiceBound();
    }

    /**
     * Called when the sliding windows have closed: the cover shows the current playback again.
     */
    public void resumePlayback() {
        AbstractCoverFragment<?> cover = playbackFragment.getCoverFragment();
        if (cover != null)
            cover.refreshPlaybackState();
    }

    public void stopCoverEffects() {
        AbstractCoverFragment<?> cover = playbackFragment.getCoverFragment();
        if (cover != null)
            cover.stopScriptThread();
        GLFragment gl = playbackFragment.findGlFragment();
        if (gl != null)
            gl.stopScriptThread();
    }

    /**
     * Passes a visualizer message on to the cast display, which runs the same scene script.
     */
    public void parseVisualizerData(String message) {
        AbstractCoverFragment<?> cover = playbackFragment.getCoverFragment();
        PresentationService presentation = cover != null ? cover.getPresentationService() : null;
        if (presentation != null && presentation.getScript() != null)
            presentation.getScript().dispatch(message);
    }

    // --- showcase lock ---

    /**
     * While locked (a showcase is on screen) swipes are ignored and the footer buttons do not
     * react.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (footerFragment != null)
            footerFragment.setControlsClickable(!locked);
    }

    public void resetShowcases() {
        MaterialShowcaseView.resetAll(this);
    }

    // --- search field and keyboard layer ---

    public void setSearchField(SearchEditText field) {
        searchField = field;
    }

    public void hideSlidingLayer() {
        if (slidingLayer != null && slidingLayer.isOpened())
            slidingLayer.closeLayer(true);
    }

    /**
     * Closes the keyboard layer and takes the focus from the field it typed into.
     */
    public void onCancel() {
        hideSlidingLayer();
        if (searchField != null)
            searchField.clearFocus();
    }

    private final KeyboardView.KeyboardActionListener keyboardListener = new KeyboardView.KeyboardActionListener() {
        @Override
        public void onSwipeDown() {
            onCancel();
        }

        @Override
        public void onSwipeRight() {
            // Only a downward swipe means something on the keyboard.
        }

        @Override
        public void onSwipeLeft() {
            // Only a downward swipe means something on the keyboard.
        }

        @Override
        public void onSwipeUp() {
            // Only a downward swipe means something on the keyboard.
        }

        @Override
        public void onKey(int code, int[] codes) {
            if (searchField != null)
                searchField.onKeyPress(code > 0 ? String.valueOf((char) code) : "", code, false);
        }

        @Override
        public void onKeyComplete(int code) {
            if (searchField != null)
                searchField.notifyTextChanged();
        }

        @Override
        public void onKeyDown(int code) {
            MediaRepository.getInstance().vibrate();
        }

        @Override
        public void onKeyFinished() {
            // The key was already applied in onKey.
        }

        @Override
        public void onText(CharSequence text) {
            if (searchField != null)
                searchField.getText().insert(searchField.getSelectionStart(), text);
        }

        @Override
        public void onCancel() {
            MainActivity.this.onCancel();
        }
    };

    // --- library and cover refreshes ---

    public void refreshCoverTitle() {
        if (headerFragment != null)
            headerFragment.refreshFromService();
        // Callers have just added a played or queued song to the recent list: show it there.
        MainPagerFragment2 songs = playbackFragment.getSongsFragment();
        if (songs != null && songs.getRecentFragment() != null)
            songs.getRecentFragment().reloadLoader();
    }

    public void refreshPlaylistView() {
        MainPagerFragment2 songs = playbackFragment.getSongsFragment();
        if (songs != null)
            songs.refreshSongLists();
    }

    public void refreshPlaylistFragment() {
        MainPagerFragment2 songs = playbackFragment.getSongsFragment();
        if (songs != null)
            songs.refresh();
    }

    /**
     * Drops favourites and recent entries whose media is gone from the media store.
     */
    public void refreshMediaStore() {
        new ContextCleanupTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void resetLastPlayedList() {
        getContentResolver().delete(RecentListContentProvider.recentListUri, null, null);
        refreshPlaylistView();
    }

    public void updateCoverBitmap() {
        AbstractCoverFragment<?> cover = playbackFragment.getCoverFragment();
        if (cover != null)
            cover.refreshPlaybackState();
    }

    /**
     * After a tag edit: the recent list gets the new names, and the header too when the edited
     * song is the one playing.
     */
    public void updateSongTitle(String songId, String title, String artist) {
        try {
            if (playbackService != null) {
                playbackService.UpdateRecentList(songId, title, artist);
                if (songId != null && songId.equals(playbackService.getCurSongId()))
                    headerFragment.updateNowPlaying(title, artist);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the cover with the playing title through the image file provider.
     */
    public void shareNowPlaying(Bitmap bitmap) {
        File dir = new File(getCacheDir(), "share");
        if (!dir.exists() && !dir.mkdirs())
            return;
        File file = new File(dir, "nowplaying.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        String text = "";
        try {
            if (playbackService != null)
                text = playbackService.getCurrentSongTitle() + " - " + playbackService.getCurrentSongArtist();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".imageshare", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, null));
    }

    // --- messages from the service (PlayerMessageHandler, main looper) ---

    public void setProgressAsync(float streamSeconds) {
        runOnUiThread(() -> footerFragment.showStreamElapsed(streamSeconds));
    }

    public void setRadioProgressAsync(float seconds, String totalLabel) {
        runOnUiThread(() -> footerFragment.showCloudElapsed(seconds, totalLabel));
    }

    /**
     * progress true: a buffering percentage, whose last two characters stay unaccented; false: a
     * plain status text.
     */
    public void setRadioStatusAsync(String text, boolean progress) {
        if (text == null)
            return;
        runOnUiThread(() -> {
            if (progress && text.length() >= 2)
                footerFragment.showBufferingSpan(text);
            else
                footerFragment.showBufferingMessage(text);
        });
    }

    public void clearRadioTitleAsync() {
        runOnUiThread(() -> footerFragment.showStreamTimeBox());
    }

    public void showRadioConnectAsync() {
        runOnUiThread(() -> footerFragment.showBufferingPrefix(getResources().getString(R.string.buffering) + " ..."));
    }

    public void showRecognitionResult(String artist, String album, String track, String albumImageUrl) {
        String text = (track != null ? track : "") + " - " + (artist != null ? artist : "")
                + (album != null && !album.isEmpty() ? " (" + album + ")" : "");
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        ContentValues match = new ContentValues();
        match.put("Title", track);
        match.put("Album", album);
        match.put("Artist", artist);
        match.put("ALBUMURL", albumImageUrl);
        getContentResolver().insert(FastRecognitionContentProvider.contentUri, match);
        if (headerFragment != null)
            headerFragment.updateNowPlaying(track, artist);
        AbstractCoverFragment<?> cover = playbackFragment.getCoverFragment();
        if (cover != null && albumImageUrl != null && !albumImageUrl.isEmpty())
            cover.UpdateURLBitmap(albumImageUrl);
    }

    public void deactivatePulsators() {
        AbstractCoverFragment<?> cover = playbackFragment.getCoverFragment();
        if (cover != null)
            cover.deActivatePulsator();
        GLFragment gl = playbackFragment.findGlFragment();
        if (gl != null)
            gl.deActivatePulsator();
    }

    // --- GestureHandler.GestureEventListener: list and page swipes ---

    @Override
    public void onSwipeUp() {
        if (locked)
            return;
        playbackFragment.updateHeaderView(false);
        footerFragment.animateButtonBox(false, true, false);
    }

    @Override
    public void onSwipeDown() {
        if (locked)
            return;
        playbackFragment.updateHeaderView(true);
        footerFragment.animateButtonBox(true, true, false);
    }

    @Override
    public void onSwipeLeft() {
        onSwipeDown();
    }

    @Override
    public void onSwipeRight() {
        onSwipeDown();
    }

    // --- PlayBackFragment.SlidingCallbacks ---

    @Override
    public void onSongChanged(String currentSongData, String currentSongName, String currentSongArtist) {
        headerFragment.updateNowPlaying(currentSongName, currentSongArtist);
    }

    @Override
    public void onEditModeStateChanged(String details) {
        headerFragment.togglePlaylistSearch(details);
    }

    @Override
    public void onBottomSlidingStateChanged(String details) {
        headerFragment.toggleFolderSearch(details);
    }

    @Override
    public void onMenuStateChanged(String details) {
        headerFragment.toggleSearch(details);
    }

    @Override
    public void showMessage(String message) {
        footerFragment.showBufferingMessage(message);
    }

    @Override
    public void onFrameRateChanged(int framesPerSecond, boolean isAnimating) {
        GLFragment gl = playbackFragment.findGlFragment();
        if (gl != null && gl.getLiquidGLSurfaceView() != null)
            gl.getLiquidGLSurfaceView().changeFPSValue(framesPerSecond, isAnimating);
    }

    @Override
    public void onFragmentResumed() {
        onServiceReady();
    }

    // --- PlayerControlsFragment.ControlListener: the footer window buttons ---
    // Each receives the window's state before the click: true closes it, false opens it.

    @Override
    public void onOptionSelected(String tag, boolean open) {
        // visuals: the GL fragment while open, the cover otherwise
        playbackFragment.switchGlCover(open);
    }

    @Override
    public void onEqualizerSelected(String tag, boolean open) {
        // the options window
        playbackFragment.toggleOptions(open);
    }

    @Override
    public void onTagSelected(String tag, boolean open) {
        playbackFragment.onSlidingStateChanged(open);
    }

    @Override
    public void onSongsSelected(String tag, boolean open) {
        // the equalizer window
        playbackFragment.toggleEqualizer(open);
    }

    @Override
    public void onResumeRequested() {
        if (playbackService != null)
            footerFragment.onServiceReady();
    }

    // --- HeaderFragment.ResumeCallback ---

    @Override
    public void onResumed() {
        if (playbackService != null)
            headerFragment.refreshFromService();
    }
}
