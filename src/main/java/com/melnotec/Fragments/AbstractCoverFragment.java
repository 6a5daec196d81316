/*
 * Shows cover art for local tracks and radio streams, and turns the artwork's colors into the
 * themed background. It also drives the like and share buttons, the recognizer pulsator and a Cast
 * remote display session. UpdateBitmap and UpdateURLBitmap start an AlbumArtTask or UrlArtTask
 * with this fragment as the FetchResultListener. processFinish and processUrlFinish then pass the
 * result to applyCoverResult, which sets the gradient colors and calls the subclass hooks
 * applyGradientColors, HandleLightness and showLightnessBitmap. onAttach must run before onCreate
 * because the host activity is used there, and onCreate must run before onStart registers the
 * route callback.
 */
package com.melnotec.Fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.artwork.AlbumArtTask;
import app.artwork.ArtResult;
import app.artwork.FetchResultListener;
import app.artwork.UrlArtTask;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.common.api.Status;
import com.melnotec.R;
import com.melnotec.UI.GlowDrawable;
import com.melnotec.UI.OnOffImageButton;
import com.melnotec.UI.SpinningCoverDrawable;
import com.melnotec.cast.MediaRouterButtonView;
import com.melnotec.cast.PresentationService;

import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaRouteSelector;

import java.lang.reflect.Field;
import java.util.List;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import transform.StackBlur;

/**
 * T is the type of the cover view; showCoverImage casts it to ImageView, so refreshPlaybackState
 * checks instanceof ImageView before calling it. Subclasses supply the animated progress property,
 * the cover display and the gradient and lightness hooks.
 */
public abstract class AbstractCoverFragment<T extends View> extends Fragment implements FetchResultListener {

    protected AudioManager audioManager;
    /**
     * Set in onAttach; most methods cast it further to MainActivity, so the host must be a
     * MainActivity for them to work.
     */
    protected FragmentActivity activity;

    ValueAnimator coverAnimator;

    T coverView;
    /**
     * applyCoverResult's error path never recycles these two shared bitmaps; defaultBitmap is also
     * the share fallback and the cover shown for streams.
     */
    Bitmap defaultBitmap, placeholderBitmap;

    private MediaRouteSelector routeSelector;
    private MediaRouter mediaRouter;
    /**
     * Number of added routes that match routeSelector; the route button is shown when it reaches 1
     * and hidden when it falls to zero.
     */
    private int routeCount;
    /**
     * Stored when a matching route is selected and cleared on a session error or in
     * stopCastService; startCasting does nothing while it is null.
     */
    private CastDevice castDevice;

    MediaRouterButtonView mediaRouterButton;
    /**
     * At most one local task and one URL task are kept; stopLocalCoverTask cancels both before
     * either kind of load starts.
     */
    private AsyncTask<Void, Void, ArtResult> localCoverTask = null;
    private AsyncTask<String, Void, ArtResult> urlCoverTask = null;

    OnOffImageButton likeButton, shareButton;

    PulsatorLayout pulsator;

    /**
     * Preferred over defaultBitmap when sharing, and redisplayed by refreshPlaybackState during
     * local playback.
     */
    Bitmap cachedBitmap = null;
    /**
     * Stays 0 when the audio service can't be obtained.
     */
    int maxVolume;
    protected String currentMediaId;
    /**
     * A non-empty title together with a live stream URL makes LikeIt favourite that stream instead
     * of the last radio station.
     */
    private String currentUrlTitle = "";
    boolean darkTheme = true;

    boolean animating;

    /**
     * Start comes from the result's accentIndex and end from its accentColor, with theme colors
     * used in place of zeros.
     */
    private int gradientStartColor, gradientEndColor;

    /**
     * Non-null only from onServiceCreated until stopCastService; each forwarding method below
     * checks it before use.
     */
    private PresentationService presentationService;

    /**
     * Registered in onStart; it keeps the route button's visibility in step with the number of
     * usable Cast routes and starts or stops casting on selection.
     */
    private MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            // Only the first matching route changes visibility; later ones just raise the count.
            if (route.matchesSelector(routeSelector)) {
                routeCount++;
                if (routeCount == 1) {
                    if(mediaRouterButton != null) {
                        mediaRouterButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mediaRouterButton.setVisibility(View.GONE);
                mediaRouter.unselect(1);
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            // Every removal decrements, whether or not the route matched, so the count is clamped
            // back to zero; for example, two matching routes followed by three removals would end
            // at -1 without the clamp.
            routeCount--;
            if (routeCount <= 0) {
                if(mediaRouterButton != null) {
                    mediaRouterButton.setVisibility(View.GONE);
                }
                routeCount = 0;
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (route.matchesSelector(routeSelector)) {
                // The device must be stored before either branch, since startCasting reads it.
                castDevice = CastDevice.getFromBundle(route.getExtras());
                // From Android M on, casting is not started here; only a record permission request
                // is issued.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    ((MainActivity)activity).requestRecordPermission(24);
                } else {
                    startCasting();
                }
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            // Any unselection resets the button and stops the cast service, including the one
            // caused by showCastInitError selecting the default route.
            mediaRouterButton.onRouteSelected(false);
            stopCastService();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context for the system service; if it returns null, maxVolume is
        // left at 0.
        audioManager = (AudioManager) activity.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        // Built with both values at 0, so it animates no change until its values are set; the 600
        // ms duration and ease-in-out interpolator apply to every later run.
        coverAnimator = ObjectAnimator.ofFloat(this, "animationCoverProgress", 0, 0);
        coverAnimator.setDuration(600);
        AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        coverAnimator.setInterpolator(accelerateDecelerateInterpolator);

        // Accepts routes that support Cast for this app's id or the generic Cast category.
        routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(LiquidApplication.appId))
                .addControlCategory("com.google.android.gms.cast.CATEGORY_CAST")
                .build();

        mediaRouter = MediaRouter.getInstance(activity.getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeRouteCallback; updateSelectedRoute re-checks that the selected route
        // still matches the selector.
        mediaRouter.addCallback(routeSelector, routeCallback, 1);
        mediaRouter.updateSelectedRoute(routeSelector);
    }

    /**
     * Records the id even when it is null, so LikeIt then has no local item to favourite; a null
     * id starts no load and leaves running tasks alone.
     */
    private void ApplyBitmap(final String albumID) {
        currentMediaId = albumID;
        if (albumID != null) {
            stopLocalCoverTask();
            // Uses the view's laid-out size when known, otherwise the theme's maximum cover size;
            // for example, a 720×0 view before layout completes asks for 720 wide by maxCoverSize
            // high.
            int desiredWidth = MediaRepository.getInstance().themeManager.maxCoverSize;
            int desiredHeight = MediaRepository.getInstance().themeManager.maxCoverSize;
            if (coverView.getWidth() != 0) {
                desiredWidth = coverView.getWidth();
            }
            if (coverView.getHeight() != 0) {
                desiredHeight = coverView.getHeight();
            }

            boolean isColorEnabled = ((MainActivity)activity).isUseColorBackground();
            if (activity == null)
                return;
            // The id is parsed with Long.valueOf, so a non-numeric id throws
            // NumberFormatException; the finished result comes back through this fragment as the
            // listener.
            localCoverTask = new AlbumArtTask(this.activity.getApplicationContext(),
                    Long.valueOf(albumID), desiredWidth, desiredHeight, this, isColorEnabled).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void ApplyURLBitmap(final String stationURL) {
        // Cancels any pending local or URL load first, so an older cover can't arrive after the
        // new request.
        stopLocalCoverTask();
        // Network availability is passed to the task as its enableNetCovers flag.
        boolean enableNetCovers = MediaRepository.getInstance().dataCache.isNetworkAvailable(activity);
        boolean isColorBounded = ((MainActivity)activity).isUseColorBackground();
        urlCoverTask = new UrlArtTask(enableNetCovers, this, isColorBounded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stationURL);
    }

    @Override
    public void processFinish(ArtResult result) {
        // Both kinds of result are applied without animation.
        applyCoverResult(result, false);
    }

    @Override
    public void processUrlFinish(ArtResult result) {
        applyCoverResult(result, false);
    }

    /**
     * Sets the gradient colors from the result (or from theme defaults when it is null), pushes
     * them to the background drawable and the GL fragment, and shows the cover bitmap. When the
     * activity uses a color background, all color work is skipped and only the bitmap is applied.
     */
    public void applyCoverResult(final ArtResult result, boolean animate) {
        try {
            if (result != null) {
                gradientStartColor = result.accentIndex;
                gradientEndColor = result.accentColor;

                if (!((MainActivity)activity).isUseColorBackground()) {
                    if (gradientStartColor == 0) {
                        gradientStartColor = MediaRepository.getInstance().themeManager.backgroundColor;
                    }
                    if (gradientEndColor == 0) {
                        gradientEndColor = MediaRepository.getInstance().themeManager.panelColor;
                        // Keeps the RGB of the panel color and replaces its alpha with 0x50; for
                        // example, 0xFF303030 becomes 0x50303030.
                        gradientEndColor = gradientEndColor & 0x00FFFFFF | 0x50000000;
                    }
                    applyCoverColors(result.blurredBitmap, animate);

                    // Only theme variant 1 gets a lightness pass, using the blurred bitmap.
                    if (MediaRepository.getInstance().themeManager.getThemeVariant() == 1) {
                        HandleLightness(result.blurredBitmap);
                    }
                }
                // With animate true the bitmap is not set here; every call shown passes false.
                if (!animate) {
                    applyCoverBitmap(result.bitmap, false);
                }

            } else {

                // A null result resets the colors to the theme defaults, but only variant 0 pushes
                // them to the glow drawable and gradient.
                if (!((MainActivity)activity).isUseColorBackground()) {
                    gradientStartColor = MediaRepository.getInstance().themeManager.backgroundColor;
                    gradientEndColor = MediaRepository.getInstance().themeManager.panelColor;
                    gradientEndColor = gradientEndColor & 0x00FFFFFF | 0x50000000;

                    if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0) {
                        ((GlowDrawable) MediaRepository.getInstance().themeManager.backgroundDrawable).setColors(gradientStartColor, gradientEndColor);
                        ((MainActivity)activity).playbackFragment.getGlFragment().updateGradientColor(gradientEndColor);
                        applyGradientColors(gradientEndColor, animate);
                    }
                }
            }

        } catch (Exception e) {

            // On any failure, the theme default colors are reapplied as best effort and any error
            // from that is ignored.
            try {
                if (!((MainActivity)activity).isUseColorBackground()) {
                    gradientStartColor = MediaRepository.getInstance().themeManager.backgroundColor;
                    gradientEndColor = MediaRepository.getInstance().themeManager.panelColor;
                    gradientEndColor = gradientEndColor & 0x00FFFFFF | 0x50000000;
                    if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0) {
                        ((GlowDrawable) MediaRepository.getInstance().themeManager.backgroundDrawable).setColors(gradientStartColor, gradientEndColor);
                        ((MainActivity)activity).playbackFragment.getGlFragment().updateGradientColor(gradientEndColor);
                        applyGradientColors(gradientEndColor, animate);
                    }
                }
            } catch (Exception ignored) {
            }

            if (result != null) {
                // The result's bitmap is recycled unless it is one of the shared defaults, which
                // must stay usable for later covers.
                if (result.bitmap != null && result.bitmap != defaultBitmap && result.bitmap != placeholderBitmap) {
                    result.bitmap.recycle();
                }
            }

        }
    }

    /**
     * Variant 0 gets gradient colors on the glow drawable, and other variants get the blurred
     * bitmap on the spinning drawable. Because the only caller is inside the non-color-background
     * branch, setPlaying always receives false here.
     */
    private void applyCoverColors(Bitmap result, boolean animate) {
        if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0) {
            ((GlowDrawable) MediaRepository.getInstance().themeManager.backgroundDrawable).setColors(gradientStartColor, gradientEndColor);
        } else {
            ((SpinningCoverDrawable)MediaRepository.getInstance().themeManager.backgroundDrawable).setBitmap(result);
            ((SpinningCoverDrawable)MediaRepository.getInstance().themeManager.backgroundDrawable).setPlaying(((MainActivity)activity).isUseColorBackground());
        }
        ((MainActivity)activity).playbackFragment.getGlFragment().updateGradientColor(gradientEndColor);
        applyGradientColors(gradientEndColor, animate);
    }

    /**
     * Hook that receives the blurred cover for theme variant 1.
     */
    protected abstract void HandleLightness(Bitmap bitmap);

    /**
     * Hook that applies the gradient end color to the subclass's own views.
     */
    protected abstract void applyGradientColors(int gradientEnd, boolean animate);

    /**
     * All cover display goes through the subclass's showLightnessBitmap.
     */
    void applyCoverBitmap(Bitmap bitmap, boolean animate) {
        showLightnessBitmap(bitmap, animate);
    }

    /**
     * Only refreshes while MainActivity has a playback service.
     */
    void refreshFromService() {
            if(MainActivity.playbackService != null) {
                refreshPlaybackState();
            }
    }

    void applyRouteSelector() {
        if(mediaRouterButton != null) {
            mediaRouterButton.getMediaRouteButton().setRouteSelector(routeSelector);
        }
    }

    public boolean hasPresentationService() {
        return presentationService != null;
    }

    /**
     * Drops both references; call removeRouteCallback first if the callback is still registered,
     * because afterwards there is no router to remove it from.
     */
    public void releaseRouter() {
        mediaRouter = null;
        routeCallback = null;
    }

    public void removeRouteCallback() {
        try {
            if (mediaRouter != null) {
                mediaRouter.removeCallback(routeCallback);
            }
            // The count restarts at zero, so later additions are counted afresh.
            routeCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startCasting() {
       // Casting needs at least one active scene; otherwise only a warning is shown.
       if (!MediaRepository.getInstance().hasActiveScenes(activity)) {
           ((MainActivity)activity).showBatteryWarning(R.string.scenesWarning);
        } else {
           if (castDevice != null) {
               startCastService(castDevice);
               mediaRouterButton.onRouteSelected(true);
           }
        }
    }

    public void applyRecognizer(int type) {
        try {
            // Flips the recognizer on or off. The pulsator's start() is called only while recognizing
            // with type 1; otherwise stop() is called.
            MainActivity.playbackService.setRecognizer(!MainActivity.playbackService.isRecognizing(), type);
            // This second isRecognizing call reads the state after the toggle above.
            if (MainActivity.playbackService.isRecognizing() && MainActivity.playbackService.getRecognizerType() == 1) {
                pulsator.start();
            } else {
                pulsator.stop();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The button's state is the inverse of isFavourite for the album id. Variant 0 also reloads
     * the dark or light like bitmaps, and both buttons go back to full alpha after disableLikeIt
     * dimmed them.
     */
    public void setFavouriteBitmapState(String albumID) {
        if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0) {
            likeButton.setInitialState(!MediaRepository.getInstance().isFavourite(activity, albumID, null));
            likeButton.setOnBitmap(darkTheme ? MediaRepository.getInstance().themeManager.likeOnDarkBitmap
                    : MediaRepository.getInstance().themeManager.likeOnLightBitmap);
            likeButton.setOffBitmap(darkTheme ? MediaRepository.getInstance().themeManager.likeOffDarkBitmap
                    : MediaRepository.getInstance().themeManager.likeOffLightBitmap);
        } else {
            likeButton.setState(!MediaRepository.getInstance().isFavourite(activity, albumID, null));
        }
        likeButton.setImageAlpha(255);
        shareButton.setImageAlpha(255);
    }

    /**
     * Dims both buttons to 60 of 255 alpha and resets the like state for streams that can't be
     * favourited.
     */
    void disableLikeIt() {
        likeButton.setOnBitmap(darkTheme ? MediaRepository.getInstance().themeManager.likeOnDarkBitmap
                : MediaRepository.getInstance().themeManager.likeOnLightBitmap);
        likeButton.setOffBitmap(darkTheme ? MediaRepository.getInstance().themeManager.likeOffDarkBitmap
                : MediaRepository.getInstance().themeManager.likeOffLightBitmap);
        likeButton.setImageAlpha(60);
        shareButton.setImageAlpha(60);
        likeButton.setInitialState(false);
    }


    void setFavouriteURLState(final String last_url, String title) {
        // Stored for LikeIt, which favourites a live stream only when this title is non-empty.
        currentUrlTitle = title;
        if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0) {
            likeButton.setOnBitmap(darkTheme ? MediaRepository.getInstance().themeManager.likeOnDarkBitmap
                    : MediaRepository.getInstance().themeManager.likeOnLightBitmap);
            likeButton.setOffBitmap(darkTheme ? MediaRepository.getInstance().themeManager.likeOffDarkBitmap
                    : MediaRepository.getInstance().themeManager.likeOffLightBitmap);
            likeButton.setInitialState(!MediaRepository.getInstance().isFavourite(activity, null, last_url));
        } else {
            likeButton.setState(!MediaRepository.getInstance().isFavourite(activity, null, last_url));
        }
        likeButton.setImageAlpha(255);
        shareButton.setImageAlpha(255);
    }

    /**
     * Callers must ensure coverView is an ImageView. A blurred copy is made only for variant 1,
     * which is the only variant whose cover path reads it.
     */
    private void showCoverImage(Bitmap bitmap) {
        ((ImageView)coverView).setImageBitmap(bitmap);
        ArtResult artResult = new ArtResult();
        artResult.bitmap = bitmap;
        if (MediaRepository.getInstance().themeManager.getThemeVariant() == 1) {
            artResult.blurredBitmap = StackBlur.blur(bitmap, MediaRepository.getInstance().themeManager.getBlurRadius(), false);
        }
        applyCoverResult(artResult, false);
    }

    void onShareClicked() {
        // The button state flips on every click, but a share happens only for local playback or
        // stream type 0; errors, including a missing service, are swallowed.
        shareButton.setStateAnimated(!shareButton.getState());
        try {
            if (MainActivity.playbackService.MPType() == 0) {
                shareCurrentBitmap();
            } else if (MainActivity.playbackService.GetLastStreamType() == 0) {
                shareCurrentBitmap();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles the favourite for what is playing and then reloads the playlists. For local
     * playback, the title is looked up in MediaStore by the current id. For stream type 0, the
     * live stream URL is used with the stored title when both exist, otherwise the last radio
     * station's URL, name and picture.
     */
    void LikeIt() {
        if (MainActivity.playbackService != null)
            try {
                int mpType = MainActivity.playbackService.MPType();
                if (mpType == 0) {
                    if (currentMediaId != null) {
                        final Uri uri = Uri.withAppendedPath(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                currentMediaId);
                        String songTitle = "";
                        ContentResolver resolver = activity.getContentResolver();
                        String[] projection = new String[]{MediaStore.Audio.Media.TITLE};
                        // The cursor is closed in finally, and the title stays empty when no row
                        // is found.
                        Cursor cursor = resolver.query(Uri.parse(uri.toString()), projection, null, null, null);
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                // value if there is a title
                                songTitle = cursor.getString(0);
                            }
                        } finally {
                            if (cursor != null) cursor.close();
                        }
                        boolean isFavourite = MediaRepository.getInstance().toggleFavourite(activity, currentMediaId, null,
                                songTitle, null);
                        LiquidApplication.logEvent("ShareLike", "type", "Like");

                        PlaylistsFragment fragment = ((MainActivity)activity).playbackFragment.getSongsFragment().getPlaylistsFragment();
                        if (fragment != null) {
                            fragment.reloadPlaylists();
                        }

                        // The button shows the inverse of the new favourite state, as in
                        // setFavouriteBitmapState.
                        likeButton.setStateAnimated(!isFavourite);

                    }
                } else if (mpType == 1) {
                    if (MainActivity.playbackService.GetLastStreamType() == 0) {
                        boolean isFavourite;
                        if (MainActivity.playbackService.getUrlStream()!=null && currentUrlTitle.length()>0) {
                            isFavourite = MediaRepository.getInstance().toggleFavourite(activity, null, MainActivity.playbackService.getUrlStream(), currentUrlTitle,
                                    MainActivity.playbackService.GetLastRadioStationUrlPic());
                        } else {
                            isFavourite = MediaRepository.getInstance().toggleFavourite(activity, null, MainActivity.playbackService.GetLastRadioStationUrl(), MainActivity.playbackService.GetLastRadioStationName(),
                                    MainActivity.playbackService.GetLastRadioStationUrlPic());
                        }
                        LiquidApplication.logEvent("ShareLike", "type", "Like");
                        PlaylistsFragment fragment = ((MainActivity)activity).playbackFragment.getSongsFragment().getPlaylistsFragment();
                        if (fragment != null) {
                            fragment.reloadPlaylists();
                        }

                        likeButton.setStateAnimated(!isFavourite);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    private void shareCurrentBitmap() {
        Bitmap shareBitmap;
        if (cachedBitmap != null) {
            // A mutable copy is shared, so the recipient never holds the cached or default bitmap
            // itself.
            shareBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
        } else {
            shareBitmap = defaultBitmap.copy(defaultBitmap.getConfig(), true);
        }
        ((MainActivity)activity).shareNowPlaying(shareBitmap);
        LiquidApplication.logEvent("ShareLike", "type", "Share");
    }

    private void startCastService(CastDevice castDevice) {
        // The notification's intent returns to the existing MainActivity instead of stacking a new
        // one; FLAG_IMMUTABLE is only passed where the platform defines it.
        Intent backIntent = new Intent(activity.getApplicationContext(), MainActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, backIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, backIntent, 0);
        }
        CastRemoteDisplayLocalService.NotificationSettings apiOptionsBuilder = new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                .setNotificationPendingIntent(pendingIntent)
                .build();

        CastRemoteDisplayLocalService.Options options = new CastRemoteDisplayLocalService.Options();
        options.setConfigPreset(3);
        CastRemoteDisplayLocalService.startServiceWithOptions(activity.getApplicationContext(), PresentationService.class,
                LiquidApplication.appId, castDevice,
                options, apiOptionsBuilder, new CastRemoteDisplayLocalService.Callbacks() {
                    // A session error clears the device, so startCasting won't restart with it.
                    @Override
                    public void onRemoteDisplaySessionError(Status status) {
                        showCastInitError();
                        AbstractCoverFragment.this.castDevice = null;
                    }

                    @Override
                    public void onServiceCreated(CastRemoteDisplayLocalService j) {
                        // Only the created service is kept; the session start and end callbacks do
                        // nothing.
                        presentationService = (PresentationService)j;
                    }
                    @Override
                    public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService j) {}
                    @Override
                    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService j) {}
        });
    }

    private boolean isCastAvailable() {
        return CastRemoteDisplayLocalService.getInstance() != null;
    }


    /**
     * The field is looked up on the running service's superclass before stopService, while the
     * instance is still held, and is set to null on that same instance afterwards.
     * presentationService and castDevice are cleared even when no service was running.
     */
    void stopCastService() {
        Field f = null;
        if (isCastAvailable()) {
            CastRemoteDisplayLocalService ds = CastRemoteDisplayLocalService.getInstance();
            try {
                if (ds == null || ds.getClass().getSuperclass() == null) {
                    f = null;
                } else {
                    f = ds.getClass().getSuperclass().getDeclaredField("mF");
                }
            } catch (NoSuchFieldException | NullPointerException e) {
                e.printStackTrace();
            }
            CastRemoteDisplayLocalService.stopService();
            // clear the field on the stopped service instance via reflection
            if (f != null) {
                try {
                    f.setAccessible(true);
                    f.set(ds, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        presentationService = null;
        castDevice = null;
    }

    private void showCastInitError() {
        Toast toast = Toast.makeText(activity.getApplicationContext(), R.string.init_error, Toast.LENGTH_SHORT);
        // Selecting the default route unselects the Cast route, so the registered callback's
        // onRouteUnselected also stops the service.
        mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
        toast.show();
    }

    public void UpdateBitmap(String album_id_art) {
        ApplyBitmap(album_id_art);
    }

    public void UpdateURLBitmap(String url) {
        ApplyURLBitmap(url);
    }

    /**
     * This method and those below forward settings to the presentation service and do nothing when
     * there is none; all except updateSceneScriptManager and updateSceneIndex swallow exceptions.
     */
    public void updateBeatSensitivity(int options) {
        try {
            if (presentationService != null) {
                presentationService.updateBeatSensitivity(options);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateGLTexture(String picUri) {
        try {
            if (presentationService != null) {
                presentationService.updateGLTexture(picUri);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSceneScriptManager(List<Integer> slideManager) {
        if (presentationService != null) {
            presentationService.updateSceneScriptManager(slideManager);
        }
    }

    public void updateSceneIndex(int index) {
        if (presentationService != null) {
            presentationService.updateSceneIndex(index);
        }
    }

    public PresentationService getPresentationService() {
        return presentationService;
    }

    public void SetTransitionTime(int time) {
        try {
            if (presentationService != null) {
                presentationService.SetTransitionTime(time);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNewSceneTime(int newSceneTime) {
        try {
            if (presentationService != null) {
                presentationService.setNewSceneTime(newSceneTime);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dynamicUpdateTextures(boolean val) {
        try {
            if (presentationService != null) {
                presentationService.dynamicUpdateTextures(val);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableAntialias(boolean val) {
        try {
            if (presentationService != null) {
                presentationService.enableAntialias(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFPS(boolean val) {
        try {
            if (presentationService != null) {
                presentationService.showFPS(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopScriptThread() {
        try {
            if (presentationService != null) {
                presentationService.stopScriptThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels unfinished tasks with interruption and clears both references in every case, so a
     * finished task is dropped but not cancelled.
     */
    void stopLocalCoverTask() {
        if ((localCoverTask != null)
                && (localCoverTask.getStatus() != AsyncTask.Status.FINISHED)) {
            localCoverTask.cancel(true);
        }
        localCoverTask = null;

        if ((urlCoverTask != null)
                && (urlCoverTask.getStatus() != AsyncTask.Status.FINISHED)) {
            urlCoverTask.cancel(true);
        }
        urlCoverTask = null;
    }

    /**
     * Kept by name because coverAnimator finds this property through reflection.
     */
    @Keep
    public abstract float getAnimationCoverProgress();
    @Keep
    public abstract void setAnimationCoverProgress(float progress);

    abstract void showLightnessBitmap(Bitmap resultBitmap, boolean animate);
    
    public abstract void UpdateVolume();

    public void deActivatePulsator() {
        if (pulsator.isStarted()) {
            pulsator.stop();
        }
    }

    public void refreshPlaybackState() {
            // Restores the cover, like state and recognizer pulsator from the playback service,
            // for both local and stream playback.
            LiquidApplication.logShareImage(getClass().getName() + " mpInterface is ready start");
            // If the service call fails or the service is missing, mpType stays 0 and the
            // local-playback path runs.
            int mpType = 0;
            try {
                mpType = MainActivity.playbackService.MPType();
            } catch (RemoteException|NullPointerException e) {
                e.printStackTrace();
            }

            if (mpType == 0) {
                // The cached cover is shown at once, then the last played id from the options
                // starts a fresh load; an id of 0 or less skips the reload.
                if (cachedBitmap != null && coverView instanceof ImageView) {
                    showCoverImage(cachedBitmap);
                }
                if (MainActivity.playbackService != null) {
                    int currentID = MediaRepository.getInstance().getOptionInt(activity, "lastplayedID");
                    if (currentID > 0) {
                        UpdateBitmap(String.valueOf(currentID));
                        setFavouriteBitmapState(String.valueOf(currentID));
                    }
                }
            } else if (mpType == 1) {
                if (coverView instanceof ImageView) {
                    showCoverImage(defaultBitmap);
                }

                try {
                    // A non-null station name means a live stream, whose picture and URL are used;
                    // otherwise the last radio station's are used. Only stream type 0 enables
                    // liking.
                    if (MainActivity.playbackService.getStreamStationName() != null) {
                        if (MainActivity.playbackService.getStationPic() != null) {
                            UpdateURLBitmap(MainActivity.playbackService.getStationPic());
                        }
                        if (MainActivity.playbackService.GetLastStreamType() == 0) {
                            setFavouriteURLState(MainActivity.playbackService.getUrlStream(), MainActivity.playbackService.getStreamStationName());
                        } else {
                            disableLikeIt();
                        }
                        ((MainActivity)activity).playbackFragment.updatePlaybackMode();
                    } else {
                        if (MainActivity.playbackService.GetLastRadioStationUrlPic() != null) {
                            UpdateURLBitmap(MainActivity.playbackService.GetLastRadioStationUrlPic());
                        }
                        if (MainActivity.playbackService.GetLastStreamType() == 0) {
                            setFavouriteURLState(MainActivity.playbackService.GetLastRadioStationUrl(), MainActivity.playbackService.GetLastRadioStationName());
                        } else {
                            disableLikeIt();
                        }
                        ((MainActivity)activity).playbackFragment.updatePlaybackMode();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The pulsator runs only while recognizing with type 1, as in applyRecognizer.
                if (MainActivity.playbackService.isRecognizing() && MainActivity.playbackService.getRecognizerType() == 1) {
                    pulsator.start();
                } else {
                    pulsator.stop();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        LiquidApplication.logShareImage(getClass().getName()+"mpInterface is ready end");
    }

    void toggleRecognizer() {
        try {
            // With MPStatus 0, the recognizer is toggled through applyRecognizer when the network
            // is available. Otherwise, on Android M and later, an active recognizer is stopped
            // directly and an inactive one waits on a record permission request.
            if (MainActivity.playbackService.MPStatus() == 0) {
                if (MediaRepository.getInstance().dataCache.isNetworkAvailable(activity)) {
                    applyRecognizer(1);
                }
            } else {
                final MainActivity mainActivity = (MainActivity)activity;
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (MainActivity.playbackService.isRecognizing()) {
                        MainActivity.playbackService.setRecognizer(false, 1);
                        pulsator.stop();
                    } else {
                        mainActivity.requestRecordPermission(23);
                    }
                } else {
                    if (MediaRepository.getInstance().dataCache.isNetworkAvailable(activity)) {
                        applyRecognizer(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
