/*
 * Hosts the visualizer screen: an OpenGL surface whose renderer is driven by a Lua script, a
 * circular cover view with a volume arc around it, and like, share, recognizer and fullscreen
 * buttons. The lifecycle callbacks build the script and renderer only when no renderer exists yet,
 * wire the buttons and the arc, keep the screen on while resumed, and tear everything down in
 * onDestroy. Cover art is loaded by background tasks keyed by a track id or a station URL, and
 * their results arrive through the listener callbacks into ApplyColors. ApplyColors tints the arc,
 * the theme's background drawable and the button bitmaps. The current track id, station name and
 * light/dark flag are shared fields read by the like, share and favourite-state methods.
 */
package com.melnotec.Fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.artwork.AlbumArtTask;
import app.artwork.ArtResult;
import app.artwork.FetchResultListener;
import app.artwork.StationArtTask;
import app.artwork.UrlArtTask;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.LiquidGLSurfaceView;
import com.melnotec.GL.utils.MultiSampleConfigChooser;
import com.melnotec.R;
import com.melnotec.UI.GlowDrawable;
import com.melnotec.UI.OnOffImageButton;
import com.melnotec.UI.SpinningCoverDrawable;
import com.melnotec.service.IPlaybackService;
import com.melnotec.utils.LuaRunner;
import com.melnotec.utils.MediaUtils;
import com.triggertrap.seekarc.SeekArcWithMeasuring;

import de.hdodenhof.circleimageview.CircleImageViewTransparent;

import java.util.List;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * This is the main Fragment class which contains all the code to
 * load scripts , create scenes , init opengl es render and more ...
 */

public class GLFragment extends Fragment implements FetchResultListener, CircleImageViewTransparent.NewMeasuringWidthListener {
    /**
     * Created in Init together with the script and handed to the surface view; closeScript and
     * onDestroy set it to null, which is why the public pass-through methods below check it first.
     */
    private GLRenderer mGLRenderer;
    /**
     * Lua state that owns the scene scripts; Init creates it, and stopScriptThread stops its
     * bridge and clears it.
     */
    private LuaRunner LuaMainScript = null;
    private LiquidGLSurfaceView mGLSurfaceView;
    private ImageView pulsatorImageView;
    /**
     * Placeholder cover decoded in onCreateView; ApplyColors never recycles a result bitmap that
     * is this object or coverLiveBitmap, and onDestroy recycles this one.
     */
    private Bitmap coverBitmap;
    private Bitmap coverLiveBitmap;
    private Activity mActivity = null;
    private AudioManager audio;
    private ImageButton btnGLFullscreen = null;
    private ImageButton btnGlWindowMode = null;

    private CircleImageViewTransparent circleView;
    /**
     * Read only in onCreateView, so enableAntialias must run before the view is created to select
     * the multisample config.
     */
    private boolean mEnableAA = false;
    private FrameLayout mainFrameLayout;
    /**
     * Surface size saved by enableFullScreenMode before it switches to match_parent, and restored
     * by enableWindowMode.
     */
    private int layoutWidth, layoutHeight;
    /**
     * Set when the user starts dragging the arc, so the next UpdateVolume call does not overwrite
     * the arc with the system volume; that call clears it again.
     */
    private boolean ignoreVolumeListener;
    private boolean isFullScreen;
    /**
     * Maximum music stream index from onCreate; the arc's 0..100 range is scaled against it in
     * both directions.
     */
    private int maxVolume;
    /**
     * Colour read from the theme in onCreate and used as the frame background in window mode when
     * color background is on.
     */
    private int frameBackgroundColor;
    /**
     * Surface bottom margin from the layout, captured in onCreateView; fullscreen sets it to 0 and
     * window mode puts it back.
     */
    private int marginBottom;
    private SeekArcWithMeasuring mSeekArc;
    private OnOffImageButton mLike;
    private OnOffImageButton mShare;

    private PulsatorLayout mPulsator;
    //AsyncTask that shares the current track
    private AsyncTask<String, Void, Void> shareLocalDownloader = null;
    //AsyncTask for load the album art
    private AsyncTask<Void, Void, ArtResult> coverLocalDownloader = null;
    //AsyncTask for load the station art
    private AsyncTask<String, Void, ArtResult> coverLocalURLDownloader = null;
    //contain variables which are needed to
    // show album covers , stations , etc
    private String _ID;
    /**
     * Station name given to setFavouriteURLState; LikeIt pairs it with the current stream URL only
     * when it is non-empty.
     */
    private String mStationName = "";
    /**
     * Whether the area under the like button is dark; it starts true to match the dark bitmaps set
     * in onCreateView and selects the bitmap set in every later button update.
     */
    private boolean isDark = true;
    private int paletteColor;
    private int paletteLightColor;
    /**
     * Last colour given to updateGradientColor; onCreateView applies it to the arc, so it is 0
     * until a palette has been delivered.
     */
    private int gradColor;
    /**
     * FPS and processSpeed are filled by SpeedOptimize and read only during view creation, in Init
     * and onCreateView.
     */
    private int FPS;
    private int processSpeed;

    /**
     * Updates UI with the palette of the loaded art
     *
     * @param result colors and bitmaps of the loaded art
     */
    private void ApplyColors(ArtResult result) {
        // There are three outcomes: a result uses its own colours with theme fallbacks, a null
        // result resets to theme colours, and any exception also resets to theme colours and frees
        // the result bitmap. With color background enabled, at most the palette fields change.
        try {
            if (result != null) {
                paletteColor = result.accentIndex;
                paletteLightColor = result.accentColor;

                if (!((MainActivity) mActivity).isUseColorBackground()) {
                    // Zero means the art gave no usable colour, so the theme's background colour
                    // is used instead.
                    if (paletteColor == 0)
                        paletteColor = MediaRepository.getInstance().themeManager.backgroundColor;
                    // The panel colour keeps its RGB and gets alpha 0x50 (80 of 255); & binds
                    // tighter than |, so 0xFF336699 becomes 0x50336699.
                    if (paletteLightColor == 0)
                        paletteLightColor = MediaRepository.getInstance().themeManager.panelColor
                                & 0x00FFFFFF | 0x50000000;
                    ApplyDrawable(result.blurredBitmap);
                    // Theme variant 1 also recolours the buttons for the brightness of the blurred
                    // art under them.
                    if (MediaRepository.getInstance().themeManager.getThemeVariant() == 1)
                        HandleLightness(result.blurredBitmap);
                }

            } else {
                // A null result means no art, so theme defaults are used; only variant 0 pushes
                // them on to the glow drawable, the gradient and the arc.
                if (!((MainActivity) mActivity).isUseColorBackground()) {
                    paletteColor = MediaRepository.getInstance().themeManager.backgroundColor;
                    paletteLightColor = MediaRepository.getInstance().themeManager.panelColor
                            & 0x00FFFFFF | 0x50000000;
                    if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0) {
                        ((GlowDrawable) MediaRepository.getInstance().themeManager.backgroundDrawable).setColors(paletteColor, paletteLightColor);
                        ((MainActivity) mActivity).playbackFragment.getGlFragment().updateGradientColor(paletteLightColor);
                        onPaletteFinished( paletteLightColor);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            //set initial values if something is wrong
            try {
                // Fallback after any failure above, wrapped in its own try so a second failure,
                // such as a null activity in the cast, is swallowed.
                if (!((MainActivity) mActivity).isUseColorBackground()) {
                    paletteColor = MediaRepository.getInstance().themeManager.backgroundColor;
                    paletteLightColor = MediaRepository.getInstance().themeManager.panelColor
                            & 0x00FFFFFF | 0x50000000;
                    if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0) {
                        ((GlowDrawable) MediaRepository.getInstance().themeManager.backgroundDrawable).setColors(paletteColor, paletteLightColor);
                        ((MainActivity) mActivity).playbackFragment.getGlFragment().updateGradientColor(paletteLightColor);
                        onPaletteFinished( paletteLightColor);
                    }
                }
            } catch (Exception ignored) {
            }

            // The failed result's bitmap is recycled unless it is one of the two cover bitmaps
            // this fragment keeps.
            if (result != null && result.bitmap != null)
                if (result.bitmap != coverBitmap && result.bitmap != coverLiveBitmap)
                    result.bitmap.recycle();
        }
    }

    private void ApplyDrawable(Bitmap bitmap) {
        // The variant 0 background is a glow drawable tinted with both palette colours; any other
        // variant is a spinning cover drawable that draws the blurred art.
        if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0)
            ((GlowDrawable) MediaRepository.getInstance().themeManager.backgroundDrawable).setColors(paletteColor, paletteLightColor);
        else {
            SpinningCoverDrawable spinningDrawable = (SpinningCoverDrawable) MediaRepository.getInstance().themeManager.backgroundDrawable;
            spinningDrawable.setBitmap(bitmap);
            spinningDrawable.setPlaying(((MainActivity) mActivity).isUseColorBackground());
        }
        ((MainActivity) mActivity).playbackFragment.getGlFragment().updateGradientColor(paletteLightColor);
        onPaletteFinished( paletteLightColor);
    }

    /**
     * @param _ID id of the album whose art is loaded by AlbumArtTask
     */
    private void ApplyBitmap(String _ID) {
        // The id is stored even when it is null, so a null argument clears the current track for
        // LikeIt and the share button.
        this._ID = _ID;
        if (this._ID != null) {
            // Any running art or share task is cancelled first, so a cancelled task's normal
            // completion callback does not run after the new request.
            stopLocalShareTask();
            stopLocalCoverTask();

            //get the view size and call AlbumArtTask with correct width and height
            int defaultSize = MediaRepository.getInstance().themeManager.maxCoverSize;
            // Before layout the view reports a width and height of 0, so the theme's maximum cover
            // size is requested instead.
            int Width = circleView.getWidth() == 0 ? defaultSize : circleView.getWidth();
            int Height = circleView.getHeight() == 0 ? defaultSize : circleView.getHeight();
            final boolean backGradient = ((MainActivity) mActivity).isUseColorBackground();

            if (mActivity == null)
                return; //avoid crash here if possible..
            // The id must parse as a long; the task runs on the shared thread pool and receives
            // this fragment as its result listener, along with the color background flag.
            coverLocalDownloader = new AlbumArtTask(mActivity.getApplicationContext(), Long.valueOf(this._ID), Width, Height, this, backGradient).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * @param _url url of the station art loaded by UrlArtTask
     */
    private void ApplyURLBitmap(String _url) {
        // Same cancellation as ApplyBitmap; the URL is passed as the task's only execute argument.
        stopLocalShareTask();
        stopLocalCoverTask();

        //check if we have a data connection
        final boolean isAvailable = MediaRepository.getInstance().dataCache.isNetworkAvailable(mActivity);

        //call UrlArtTask and send the url. isAvailable contains data connection status and
        //backGradient tells whether the color background is used.
        final boolean backGradient = ((MainActivity) mActivity).isUseColorBackground();
        // The task receives this fragment as listener, plus the network status and whether color
        // background is on.
        coverLocalURLDownloader = new UrlArtTask(isAvailable, this, backGradient).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _url);
    }

    /**
     * @param result the ArtResult of the finished art task.
     *               It contains colors and bitmaps.
     **/
    @Override
    public void processFinish(ArtResult result) {
        // Both listener callbacks end in ApplyColors, so album art and station art are themed the
        // same way.
        ApplyColors(result);
    }

    @Override
    public void processUrlFinish(ArtResult result) {
        ApplyColors(result);
    }

    /**
     * @param result Blurbitmap of the AlbumArt
     *               This function detects whether it is dark or light area
     *               under the image buttons and sets the bitmaps of the
     *               image buttons for the dark or light area below them.
     * @see MediaUtils
     */
    private void HandleLightness(Bitmap result) {
        //Detect lightness or darkness beside like imagebutton
        int[] loc = new int[2];
        // The like button's screen coordinates are passed with the blurred art to
        // MediaUtils.isDarkRegion.
        mLike.getLocationOnScreen(loc);
        // The result selects dark or light bitmaps for like, share and the recognizer icon below.
        isDark = MediaUtils.isDarkRegion(mActivity, result, loc);
        //color button for this specific lightness (dark or light)
        mLike.setOnBitmap(isDark ? MediaRepository.getInstance().themeManager.likeOnDarkBitmap : MediaRepository.getInstance().themeManager.likeOnLightBitmap);
        mLike.setOffBitmap(isDark ? MediaRepository.getInstance().themeManager.likeOffDarkBitmap : MediaRepository.getInstance().themeManager.likeOffLightBitmap);
        mShare.setOnBitmap(isDark ? MediaRepository.getInstance().themeManager.shareDarkBitmap : MediaRepository.getInstance().themeManager.shareLightBitmap);
        mShare.setOffBitmap(isDark ? MediaRepository.getInstance().themeManager.shareDarkBitmap : MediaRepository.getInstance().themeManager.shareLightBitmap);
        pulsatorImageView.setImageBitmap(isDark ? MediaRepository.getInstance().themeManager.recognizerDarkBitmap : MediaRepository.getInstance().themeManager.recognizerLightBitmap);
        // After the bitmap pairs are swapped, each button is given its own current state again.
        mLike.setInitialState(mLike.getState());
        mShare.setInitialState(mShare.getState());
    }

    /**
     * Toggles the favourite for whatever is playing: type 0 with a known id is a local track, and
     * type 1 with last stream type 0 is a station; any other combination does nothing.
     */
    private void LikeIt() {
        {
            //check if playing source is local or from station and handle it
            IPlaybackService service = MainActivity.playbackService;
            try {
                if (service != null) {
                    int type = service.MPType();
                    if (type == 0 && _ID != null) {
                        boolean favOk;
                        // Content URI of the track, for example the media URI with "/42" appended
                        // for id 42, queried for its title column only.
                        Uri uri = Uri.withAppendedPath(
                                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                _ID);
                        ContentResolver myCR = mActivity.getApplicationContext()
                                .getContentResolver();
                        String whereVal[] = {
                                android.provider.MediaStore.Audio.Media.TITLE};
                        //get the music title
                        Cursor audioCursor = myCR.query(Uri.parse(uri.toString()),
                                whereVal, null, null, null);
                        // The title stays empty if the cursor is null or has no row; the cursor is
                        // closed in finally even if reading fails.
                        String songTitle = "";
                        if (audioCursor != null) {
                            try {
                                if (audioCursor.moveToFirst())
                                    songTitle = audioCursor.getString(0);
                            } finally {
                                audioCursor.close();
                            }
                        }
                        //toggle favourite
                        favOk = MediaRepository.getInstance().toggleFavourite(mActivity, _ID, null, songTitle, null);
                        LiquidApplication.logEvent("ShareLike", "type", "Like");
                        //reload the playlists fragment to show the favourites
                        PlaylistsFragment playlistsFragment = ((MainActivity) mActivity).playbackFragment.getSongsFragment().getPlaylistsFragment();
                        // The playlists view may not exist, and in that case only the favourite
                        // store changes.
                        if (playlistsFragment != null)
                            playlistsFragment.reloadPlaylists();
                        // The button state is the inverse of favOk, the same convention
                        // setFavouriteBitmapState uses with its negated favourite flag.
                        mLike.setStateAnimated(!favOk);
                    } else {
                        if (type == 1 && MainActivity.playbackService.GetLastStreamType() == 0) {
                            boolean favOk;
                            // The current stream URL and the stored station name are used only
                            // when both are present; otherwise the last radio station's URL and
                            // name are used. The picture URL always comes from the last station.
                            if (MainActivity.playbackService.getUrlStream() != null && mStationName.length() > 0)
                                favOk = MediaRepository.getInstance().toggleFavourite(mActivity, null, MainActivity.playbackService.getUrlStream(), mStationName, MainActivity.playbackService.GetLastRadioStationUrlPic());
                            else
                                favOk = MediaRepository.getInstance().toggleFavourite(mActivity, null, MainActivity.playbackService.GetLastRadioStationUrl(), MainActivity.playbackService.GetLastRadioStationName(), MainActivity.playbackService.GetLastRadioStationUrlPic());
                            LiquidApplication.logEvent("ShareLike", "type", "Like");
                            PlaylistsFragment playlistsFragment = ((MainActivity) mActivity).playbackFragment.getSongsFragment().getPlaylistsFragment();
                            //reload the playlists fragment to show the favourites
                            if (playlistsFragment != null) {
                                playlistsFragment.reloadPlaylists();
                            }
                            mLike.setStateAnimated(!favOk);
                        }
                    }
                }
            } catch (RemoteException e) {
                // Every service call in this method happens before toggleFavourite, so a
                // RemoteException leaves the favourite store and the button unchanged.
                e.printStackTrace();
            }
        }
    }

    private void StopVis() {
        {
            // FFT pulling is disabled and capture detached before the visualizer is released; the
            // field is cleared even if a step throws, so the next call does nothing.
            if (mGLRenderer.mVisualizer != null) {
                try {
                    mGLRenderer.disableFFTPulling();
                    mGLRenderer.mVisualizer.setEnabled(false);
                    mGLRenderer.mVisualizer.setDataCaptureListener(null, 0, false, false);
                    mGLRenderer.mVisualizer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mGLRenderer.mVisualizer = null;
            }

        }
    }

    private void applyBackground(Drawable background) {
        {
            mainFrameLayout.setBackground(background);
        }
    }

    private void calculateNewButtonPositions(int measuredWidth) {

        //Calculate the positions of the fullscreen buttons depending on the measured width
        final DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

        // Worked example at density 2 with width 600: the radius is 300, the fullscreen button
        // gets left margin 272 and bottom margin 352, and x = (int)(424.2 - 300 + 100) = 224, so
        // the fallback is not taken.
        int circleRadius = measuredWidth / 2;
        int newLocationX = circleRadius - (int) (14 * metrics.density);
        int newLocationY = (int) (40 * metrics.density) + circleRadius - (int) (14 * metrics.density);
        int x = (int) (0.707 * measuredWidth - circleRadius + 50 * metrics.density);
        // The fallback sets both fullscreen button margins to half the measured width.
        if (x < 0) {
            newLocationX = (int) (measuredWidth * 0.5);
            newLocationY = newLocationX;
        }

        FrameLayout.LayoutParams aLayoutParams = (FrameLayout.LayoutParams) btnGLFullscreen.getLayoutParams();
        aLayoutParams.setMargins(newLocationX, 0, 0, newLocationY);

        FrameLayout.LayoutParams likeLayoutParams = (FrameLayout.LayoutParams) mLike.getLayoutParams();
        // Like, share and pulsator all get the circle radius as their top margin; share and
        // pulsator copy it from the like params.
        likeLayoutParams.topMargin = circleRadius;
        likeLayoutParams.setMargins(likeLayoutParams.leftMargin, circleRadius, likeLayoutParams.rightMargin, likeLayoutParams.bottomMargin);

        aLayoutParams = (FrameLayout.LayoutParams) mShare.getLayoutParams();
        aLayoutParams.setMargins(aLayoutParams.leftMargin, likeLayoutParams.topMargin, aLayoutParams.rightMargin, aLayoutParams.bottomMargin);
        aLayoutParams = (FrameLayout.LayoutParams) mPulsator.getLayoutParams();
        aLayoutParams.setMargins(aLayoutParams.leftMargin, likeLayoutParams.topMargin, aLayoutParams.rightMargin, aLayoutParams.bottomMargin);
    }

    /**
     * closes the lua script. Use this at onDestroy
     */
    private void closeScript() {
        // Acts only when a script exists, and then also drops the renderer and activity
        // references; onDestroy calls it after the renderer is destroyed.
        if (LuaMainScript != null) {
            LuaMainScript.close();
            mGLRenderer = null;
            mActivity = null;
        }
    }

    /**
     * Just switch to fullscreen mode
     */
    private void enableFullScreenMode() {
        // The surface listener is told first, then every overlay control is hidden and only the
        // window-mode button is shown.
        mGLSurfaceView.getGLListener().onGlBtnFullScreen(true);
        circleView.setVisibility(View.GONE);
        mSeekArc.setVisibility(View.GONE);
        btnGLFullscreen.setVisibility(View.GONE);
        btnGlWindowMode.setVisibility(View.VISIBLE);
        mLike.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);
        mPulsator.setVisibility(View.GONE);

        // fullscreen
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mGLSurfaceView
                .getLayoutParams();
        // The current size is saved before both dimensions become -1 (match_parent) and the bottom
        // margin becomes 0; enableWindowMode restores them.
        layoutWidth = mlp.width;
        layoutHeight = mlp.height;
        mlp.bottomMargin = 0;
        mlp.height = -1;
        mlp.width = -1;
        mGLSurfaceView.setLayoutParams(mlp);

        isFullScreen = true;

        ((MainActivity) mActivity).setWindowBackground(null);
        // Together with the activity call above, the frame and window backgrounds are cleared, so
        // nothing is drawn behind the surface.
        applyBackground(null);
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Sets up the like and recognizer buttons for the current playback source.
     */
    private void initButtons() {
        {
            // The type defaults to 0 when the service is missing, because the NullPointerException
            // is caught; the local branch then checks the service again.
            int type = 0;
            try {
                type = MainActivity.playbackService.MPType();
            } catch (RemoteException | NullPointerException e) {
                e.printStackTrace();
            }
            if (type == 0) {
                if (MainActivity.playbackService != null) {
                    // Last played id from the stored options; only positive ids are applied.
                    int ID = MediaRepository.getInstance().getOptionInt(mActivity, "lastplayedID");
                    if (ID > 0) {
                        ApplyID(String.valueOf(ID));
                        setFavouriteBitmapState(String.valueOf(ID));
                    }
                }
            } else {
                if (type == 1) {
                    try {
                        // A named current stream uses its own URL; otherwise the last radio
                        // station's URL and name are used.
                        if (MainActivity.playbackService.getStreamStationName() != null)
                            setFavouriteURLState(MainActivity.playbackService.getUrlStream(), MainActivity.playbackService.getStreamStationName());
                        else
                            setFavouriteURLState(MainActivity.playbackService.GetLastRadioStationUrl(), MainActivity.playbackService.GetLastRadioStationName());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // The pulsator animates only while recognition of type 1 is running; any other
                // state stops it, and a missing service leaves it as it is.
                if (MainActivity.playbackService.isRecognizing() && MainActivity.playbackService.getRecognizerType() == 1) {
                    mPulsator.start();
                } else {
                    mPulsator.stop();
                }
            } catch (RemoteException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void onPaletteFinished(int palLightColor) {
        // Only a MainActivity has the playback fragment to forward to; the arc is tinted in the
        // same branch.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).playbackFragment.getGlFragment().updateGradientColor(palLightColor);
            mSeekArc.setArcColor(palLightColor);
        }
    }

    private void releaseHeap() {
        {
            if (mGLRenderer != null) {
                // Scenes are cleaned here while sceneManager still exists; onDestroy clears that
                // reference right after.
                mGLRenderer.sceneManager.CleanAllScenes();
            }
        }
    }

    private void stopLocalCoverTask() {
        // cancel(true) may interrupt a running task, and finished tasks are not cancelled; both
        // fields are cleared either way.
        if (coverLocalDownloader != null && coverLocalDownloader.getStatus() != AsyncTask.Status.FINISHED) {
            coverLocalDownloader.cancel(true);
        }
        coverLocalDownloader = null;
        if (coverLocalURLDownloader != null && coverLocalURLDownloader.getStatus() != AsyncTask.Status.FINISHED) {
            coverLocalURLDownloader.cancel(true);
        }
        coverLocalURLDownloader = null;
    }

    private void stopLocalShareTask() {
        // Same pattern for the share task: cancel it if it is unfinished, then always drop the
        // reference.
        if (shareLocalDownloader != null && shareLocalDownloader.getStatus() != AsyncTask.Status.FINISHED) {
            shareLocalDownloader.cancel(true);
        }
        shareLocalDownloader = null;
    }

    /**
     * tries to change the volume of android
     * volume is android setting -> volume
     *
     * @param progress the volume to set
     */
    private void tryVolumeChange(int progress) {
        try {
            // Arc progress 0..100 is scaled to the stream range with integer math: with a maximum
            // of 15 and progress 50, 15*50/100 = 7.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume
                    * progress / 100, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // From API 23 the failure is handled as missing Do Not Disturb access, and the
            // settings screen for that access is opened; if access is already granted, the change
            // is retried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // Check if the notification policy access has been granted
                    // for the app.
                    NotificationManager notificationManager = (NotificationManager) mActivity
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null
                            && !notificationManager
                            .isNotificationPolicyAccessGranted()) {

                        Intent intent = new Intent(
                                Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        // NEW_TASK and SINGLE_TOP open the settings screen in its own task without
                        // stacking a copy that is already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                                maxVolume * progress / 100, 0);
                } catch (Exception v) {
                    // Any failure in the check or the retry ends with a long toast asking the user
                    // to grant the priority setting.
                    Toast.makeText(
                            mActivity,
                            "please activate the "
                                    + "Do not disturb priority for Melnotec ",
                            Toast.LENGTH_LONG).show();
                }

            } else
                audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                        maxVolume * progress / 100, 0);

        }
    }

    /**
     * @param ID is the ID of the current track
     */
    public void ApplyID(String ID) {
        // Only stores the id; no art or button update happens here.
        this._ID = ID;
    }

    /**
     * inits script LuaMainScript and the openglrenderer
     */
    public void Init() {
        // Create the lua state.
        LuaMainScript = new LuaRunner(mActivity,
                "luascript/InitScripts.lua");
        // RequireScripts receives this fragment, whose public RequireScript evaluates further
        // assets into the same state; Java functions are registered before MainScript runs, and
        // its create function also receives this fragment.
        LuaMainScript.callObjectsVoid("RequireScripts", this);
        LuaMainScript.registerJavaFunctions();
        LuaMainScript.evaluateAsset(mActivity,
                "luascript/MainScript.lua");
        LuaMainScript.callObjectsVoid("create", this);
        // The renderer is built only after create has run; then the stored FPS is applied to the
        // surface, and the bridge is started last.
        mGLRenderer = new GLRenderer(mActivity, LuaMainScript);
        mGLSurfaceView.changeFPSValue(FPS, true);
        LuaMainScript.startBridge();
    }

    /**
     * loads the given script asset into the lua state
     */
    public void RequireScript(String Script) {
        // Needs LuaMainScript from Init; after stopScriptThread the field is null.
        LuaMainScript.evaluateAsset(mActivity, Script);
    }

    /**
     * Sets new transition time of the renderer
     */
    public void SetTransitionTime(int time) {
        if (mGLRenderer != null) {
            mGLRenderer.SetTransitionTime(time);
        }
    }

    /**
     * Stores the FPS and the thread priority that is applied
     * when the view is created.
     */
    void SpeedOptimize(boolean SnapDragon, int mFPS) {
        // THREAD_PRIORITY_BACKGROUND (10) is a higher priority than THREAD_PRIORITY_LOWEST (19);
        // onCreateView applies the chosen value to its thread.
        FPS = mFPS;
        if (SnapDragon)
            processSpeed = android.os.Process.THREAD_PRIORITY_BACKGROUND;
        else
            processSpeed = android.os.Process.THREAD_PRIORITY_LOWEST;
    }

    /**
     * wrapper function
     * @see #ApplyBitmap
     */
    public void UpdateBitmap(String imageID) {
        ApplyBitmap(imageID);
    }

    /**
     * wrapper function
     * @see #ApplyURLBitmap
     */
    public void UpdateURLBitmap(String Url) {
        ApplyURLBitmap(Url);
    }

    /**
     * gets android volume and sets this to the seekarc backend
     */
    public void UpdateVolume() {
        // Uses float division: volume 7 of 15 gives 7/15*100 = 46.67, truncated to 46. The skip
        // after a touch lasts for one call only.
        if (!ignoreVolumeListener)
            mSeekArc.setProgress((int) ((float) audio
                    .getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100f));
        ignoreVolumeListener = false;
    }

    public void deActivatePulsator() {
        if (mPulsator.isStarted()) {
            mPulsator.stop();
        }
    }

    void disableLikeIt() {

        // Like is dimmed to alpha 60 of 255 with state false; share is dimmed too but keeps its
        // state.
        mLike.setOnBitmap(isDark ? MediaRepository.getInstance().themeManager.likeOnDarkBitmap : MediaRepository.getInstance().themeManager.likeOnLightBitmap);
        mLike.setOffBitmap(isDark ? MediaRepository.getInstance().themeManager.likeOffDarkBitmap : MediaRepository.getInstance().themeManager.likeOffLightBitmap);
        mLike.setImageAlpha(60);
        mShare.setImageAlpha(60);
        mLike.setInitialState(false);

    }

    /**
     * enables and disables dynamic texture updates
     */
    public void dynamicUpdateTextures(boolean dyn) {
        if (mGLRenderer != null) {
            // The flag is written directly on the renderer; with no renderer the call is dropped.
            mGLRenderer.dynamicTexture = dyn;
        }
    }

    public void enableAntialias(boolean useMSAASamplingPoints) {
        mEnableAA = useMSAASamplingPoints;
    }

    public LiquidGLSurfaceView getLiquidGLSurfaceView() {
        return mGLSurfaceView;
    }

    public GLRenderer getRenderer() {
        return mGLRenderer;
    }

    public LuaRunner getScript() {
        return LuaMainScript;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * A tap on the surface: in fullscreen the buttons come back with window mode.
     */
    public void manageButtons() {
        // Only leaves fullscreen; a tap in window mode does nothing.
        if (isFullScreen)
            enableWindowMode();
    }

    public void enableWindowMode() {
        try {
            // Listener failures are logged, so the views below are still restored.
            mGLSurfaceView.getGLListener().onGlBtnFullScreen(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        circleView.setVisibility(View.VISIBLE);
        mSeekArc.setVisibility(View.VISIBLE);
        btnGLFullscreen.setVisibility(View.VISIBLE);
        btnGlWindowMode.setVisibility(View.GONE);
        mLike.setVisibility(View.VISIBLE);
        mShare.setVisibility(View.VISIBLE);
        mPulsator.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mGLSurfaceView
                .getLayoutParams();

        // Restores the size saved by enableFullScreenMode and the margin captured in onCreateView.
        mlp.bottomMargin = marginBottom;
        mlp.height = layoutHeight;
        mlp.width = layoutWidth;
        mGLSurfaceView.setLayoutParams(mlp);

        isFullScreen = false;
        // Color background mode puts the frame colour back; otherwise the theme drawable goes back
        // on the activity window.
        if (((MainActivity) mActivity).isUseColorBackground())
            applyBackground(new ColorDrawable(frameBackgroundColor));
        else
            ((MainActivity) mActivity).setWindowBackground(MediaRepository.getInstance().themeManager.backgroundDrawable);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails for a context that is not a FragmentActivity; onDestroy clears the
        // reference again.
        mActivity = (FragmentActivity) context;
    }

    //Inits current AudioManager and reads the frame background color
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // maxVolume stays 0 if no audio service is returned.
        audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null)
            maxVolume = audio
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Three attributes are requested and index 1 (color35) is read, with opaque black if it is
        // unset; the array is recycled right after.
        TypedArray background = mActivity.getTheme().obtainStyledAttributes(new int[]{
                R.attr.color38, R.attr.color35, android.R.attr.windowBackground});
        frameBackgroundColor = background.getColor(1, 0xFF000000);
        background.recycle();
    }

    //Inits the layout , volumeseekbar ,
    //sets the callback  for getting resize events ,
    //set buttons initially and finally init the lua script and renderer
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View aView = inflater.inflate(R.layout.gl_fragment, container, false);

        isFullScreen = false;

        mGLSurfaceView = aView.findViewById(R.id.fragment_gl);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mGLSurfaceView
                .getLayoutParams();

        // Bottom margin from the layout, restored when fullscreen is left.
        marginBottom = mlp.bottomMargin;

        // The surface keeps a back reference to this fragment, which onDestroy removes.
        mGLSurfaceView.SetParent(this);

        circleView = aView.findViewById(R.id.fragment_layer);

        mainFrameLayout = aView.findViewById(R.id.mainframelayout);

        mLike = aView.findViewById(R.id.like);

        mShare = aView.findViewById(R.id.share);

        mPulsator = aView.findViewById(R.id.pulsator);

        // Flips recognition of type 1, then reads the service back to decide the animation; any
        // exception, including a missing service, is ignored.
        mPulsator.setOnClickListener(v -> {
            try {

                MainActivity.playbackService.setRecognizer(
                      !MainActivity.playbackService.isRecognizing(), 1);
                if (MainActivity.playbackService.isRecognizing())
                    mPulsator.start();
                else
                    mPulsator.stop();

            } catch (Exception ignored) {
            }
        });

        // The initial buttons use the dark bitmaps, consistent with isDark starting true; like and
        // share start in state true.
        pulsatorImageView = mPulsator.findViewById(R.id.recognizer);
        pulsatorImageView.setImageBitmap(MediaRepository.getInstance().themeManager.recognizerDarkBitmap);
        mLike.setOnBitmap(MediaRepository.getInstance().themeManager.likeOnDarkBitmap);
        mLike.setOffBitmap(MediaRepository.getInstance().themeManager.likeOffDarkBitmap);
        mLike.setInitialState(true);

        mShare.setOnBitmap(MediaRepository.getInstance().themeManager.shareDarkBitmap);
        mShare.setOffBitmap(MediaRepository.getInstance().themeManager.shareDarkBitmap);
        mShare.setInitialState(true);

        mLike.setOnClickListener(v -> LikeIt());

        mShare.setOnClickListener(v -> {
            //let shareButton switch on or off on each click
            mShare.setStateAnimated(!mShare.getState());
            int shareID = -1;
            // Without a current id, the stored last played id is used if it is zero or more.
            if (_ID == null) {
                //get _ID if from shareprefs
                shareID = MediaRepository.getInstance().getOptionInt(mActivity, "lastplayedID");
                if (shareID >= 0)
                    _ID = String.valueOf(shareID);
            }
            if (_ID != null) {
                stopLocalShareTask();
                // The id must parse as a long; any previous share task is cancelled first.
                long toShare = Long.parseLong(_ID);
                shareLocalDownloader = new StationArtTask(mActivity, toShare).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        btnGLFullscreen = aView.findViewById(R.id.btnGLFullscreen);
        btnGlWindowMode = aView.findViewById(R.id.btnGLwindowmode);
        btnGLFullscreen.setImageBitmap(MediaRepository.getInstance().themeManager.fullscreenIcon);
        btnGlWindowMode.setImageBitmap(MediaRepository.getInstance().themeManager.windowModeIcon);

        btnGLFullscreen.setOnClickListener(v -> enableFullScreenMode());

        btnGlWindowMode.setOnClickListener(v -> enableWindowMode());

        // The surface view gets the measuring callbacks, and this fragment gets the width changes
        // used for button placement.
        circleView.setNewMeasuringListener(mGLSurfaceView);
        circleView.setNewMeasuringWidthListener(this);
        //set initial cover
        coverBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.transcircle);
        // The placeholder is kept in coverBitmap and the theme's cover in coverLiveBitmap;
        // ApplyColors does not recycle either of them.
        coverLiveBitmap = MediaRepository.getInstance().themeManager.coverBitmap;
        circleView.setImageBitmap(coverBitmap);

        mSeekArc = aView.findViewById(R.id.seekArc);
        // With color background off the arc takes gradColor, which is 0 unless updateGradientColor
        // has already run.
        if (!((MainActivity) mActivity).isUseColorBackground()) mSeekArc.setArcColor(gradColor);
        // Same percentage formula as UpdateVolume; it needs audio and maxVolume from onCreate.
        mSeekArc.setProgress((int) ((float) audio
                .getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100f));
        mSeekArc.setRoundedEdges(true);
        mSeekArc.setOnSeekArcChangeListener(new SeekArcWithMeasuring.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(final SeekArcWithMeasuring seekArc, final int progress,
                                          final boolean b) {

                // b is the from-user flag: only drags change the system volume, while the centre
                // text shows every progress value.
                if (b)
                    tryVolumeChange(progress);
                circleView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(final SeekArcWithMeasuring seekArc) {
                // Suppresses the next system volume update of the arc and shows the circle until
                // the touch ends.
                ignoreVolumeListener = true;
                circleView.setShowCircle(true);
            }

            @Override
            public void onStopTrackingTouch(final SeekArcWithMeasuring seekArc) {
                circleView.setShowCircle(false);
            }
        });

        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer.
        mGLSurfaceView.setEGLContextClientVersion(MediaRepository.glesVersion);
        if (mEnableAA)
            mGLSurfaceView.setEGLConfigChooser(new MultiSampleConfigChooser());

        // The script and renderer are built only if none exists, so a newly inflated view reuses
        // them; setRenderer then attaches whichever renderer exists.
        if (mGLRenderer == null) {
            Init();
            mGLSurfaceView.SetLua(LuaMainScript);
        }
        mGLSurfaceView.setRenderer(mGLRenderer);

        // Asks the surface to keep its EGL context across onPause where the device allows it.
        mGLSurfaceView
                .setPreserveEGLContextOnPause(true);
        // Applies processSpeed to the thread running onCreateView; it is 0, the default priority,
        // if SpeedOptimize was never called.
        android.os.Process.setThreadPriority(processSpeed);
        initButtons();
        return aView;
    }

    /**
     * @see #releaseHeap
     * @see #closeScript
     * @see #stopLocalShareTask
     * @see #stopLocalCoverTask
     */
    @Override
    public void onDestroy() {
           /* very important to call these to free resources
            * and to avoid leaks */
        releaseHeap();
        // Scenes are cleaned, the visualizer listener detached and sceneManager cleared before the
        // renderer is destroyed; then the script is closed, the tasks are cancelled and the bridge
        // is stopped.
        if (mGLRenderer != null) {
            if (mGLRenderer.mVisualizer != null)
                mGLRenderer.mVisualizer.setDataCaptureListener(null, 0, false, false);
            mGLRenderer.sceneManager = null;
            mGLRenderer.destroyRenderer();
        }
        closeScript();
        stopLocalShareTask();
        stopLocalCoverTask();
        stopScriptThread();

        // Listeners and back references are removed, so the views and the surface no longer point
        // at this fragment.
        if (mGLSurfaceView != null)
            mGLSurfaceView.SetParent(null);

        if (btnGlWindowMode != null)
            btnGlWindowMode.setOnClickListener(null);
        btnGlWindowMode = null;

        if (btnGLFullscreen != null) btnGLFullscreen.setOnClickListener(null);
        btnGLFullscreen = null;

        if (circleView != null) {
            circleView.setNewMeasuringListener(null);
            circleView.setNewMeasuringWidthListener(null);
        }
        circleView = null;

        if (mSeekArc != null) mSeekArc.setOnSeekArcChangeListener(null);
        mSeekArc = null;

        if (mPulsator != null) mPulsator.setOnClickListener(null);
        if (mLike != null) mLike.setOnClickListener(null);
        if (mShare != null) mShare.setOnClickListener(null);
        mGLRenderer = null;
        mGLSurfaceView = null;
        mActivity = null;

        // Only the placeholder decoded in onCreateView is recycled; coverLiveBitmap comes from the
        // theme manager and is left alone.
        if (coverBitmap != null) coverBitmap.recycle();
        coverBitmap = null;
        super.onDestroy();
    }

    @Override
    public void onNewMeasuring(int measuredWidth) {
        // Receives the circle view's new width and moves the buttons to match.
        calculateNewButtonPositions(measuredWidth);
    }

    //stop the visualizer, pause the glsurfaceview and let the screen turn off again
    @Override
    public void onPause() {
        // The visualizer is released before the surface pauses, and the keep-screen-on flag added
        // in onResume is cleared.
        StopVis();

        mGLSurfaceView.onPause();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    //keep the screen on and resume the glsurfaceview
    @Override
    public void onResume() {
        super.onResume();
        // The screen stays on for as long as the fragment is resumed.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mGLSurfaceView.onResume();
    }

    public void sendSocketMessage(final String message) {
        try {
            // The message goes to the Lua script first and then to the activity; if dispatch
            // throws, the activity never sees it.
            LuaMainScript.dispatch(message);
            ((MainActivity) mActivity).parseVisualizerData(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sets the image buttons and set the image
     *
     * @param ID set bitmap for local album art
     */
    public void setFavouriteBitmapState(String ID) {
        // Variant 0 sets the initial state and rebuilds the bitmaps for the current isDark; other
        // variants only set the state. The state is the negated favourite flag, as in LikeIt.
        if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0) {
            mLike.setInitialState(!MediaRepository.getInstance().isFavourite(mActivity, ID, null));
            mLike.setOnBitmap(isDark ? MediaRepository.getInstance().themeManager.likeOnDarkBitmap : MediaRepository.getInstance().themeManager.likeOnLightBitmap);
            mLike.setOffBitmap(isDark ? MediaRepository.getInstance().themeManager.likeOffDarkBitmap : MediaRepository.getInstance().themeManager.likeOffLightBitmap);
        } else {
            mLike.setState(!MediaRepository.getInstance().isFavourite(mActivity, ID, null));
        }
    }

    /**
     * sets the image buttons and set the image
     *
     * @param url set bitmap for stream playback
     */
    void setFavouriteURLState(String url, String stationName) {
        {
            // Stored before the lookup so that LikeIt can pair it with the current stream URL.
            mStationName = stationName;
            if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0) {
                mLike.setOnBitmap(isDark ? MediaRepository.getInstance().themeManager.likeOnDarkBitmap : MediaRepository.getInstance().themeManager.likeOnLightBitmap);
                mLike.setOffBitmap(isDark ? MediaRepository.getInstance().themeManager.likeOffDarkBitmap : MediaRepository.getInstance().themeManager.likeOffLightBitmap);
                mLike.setInitialState(!MediaRepository.getInstance().isFavourite(mActivity, null, url));
            } else {
                mLike.setState(!MediaRepository.getInstance().isFavourite(mActivity, null, url));
            }
        }
    }

    public void setNewSceneTime(int duration) {
        if (mGLRenderer != null) {
            mGLRenderer.setNewSceneTime(duration);
        }
    }

    public void showFPS(boolean show) {
        if (mGLRenderer != null) {
            mGLRenderer.enableFPS(show);
        }
    }

    public void stopScriptThread() {
        if (LuaMainScript != null) {
            LuaMainScript.stopBridge();
            LuaMainScript = null;
        }
    }

    public void updateBeatSensitivity(int sensitivity) {
        if (mGLRenderer != null) {
            mGLRenderer.SetSensitivity(sensitivity);
        }
    }

    /**
     * stores the ID and lets the renderer update the texture for it
     */
    public void updateGLTexture(String ID) {
        // The id is stored even when there is no renderer to update.
        _ID = ID;
        if (mGLRenderer != null) {
            mGLRenderer.updateGLTexture(ID);
        }

    }

    void updateGradientColor(int mCurrentValue) {
        // Stored for the next onCreateView even when the arc no longer exists.
        gradColor = mCurrentValue;
        if (mSeekArc != null)
            mSeekArc.setArcColor(gradColor);
    }

    /**
     * calls the renderer to update the current scene index
     */
    public void updateSceneIndex(int pos) {
        if (mGLRenderer != null) {
            mGLRenderer.updateSceneIndex(pos);
        }
    }

    /**
     * calls the renderer to update the scene script manager
     */
    public void updateSceneScriptManager(List<Integer> list) {
        if (mGLRenderer != null) {
            mGLRenderer.updateSceneScriptManager(list);
        }
    }
}
