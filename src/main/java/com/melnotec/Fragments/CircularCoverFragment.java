/*
 * Drives a circular album-cover screen: a seek arc around the cover sets the music stream volume,
 * and like, share, recognizer and media-route controls sit around it. When the cover view reports
 * a new measured width, the buttons are placed again relative to the circle. New cover bitmaps
 * arrive through showLightnessBitmap, either applied at once on the UI thread or cross-faded by
 * coverAnimator, and HandleLightness switches icon sets to suit the cover's brightness. Each
 * bitmap replaced on the cover is recycled unless it is one of the shared theme bitmaps. onDestroy
 * detaches every listener and nulls coverView and seekArc, so later callbacks see null and return.
 */
package com.melnotec.Fragments;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.melnotec.R;
import com.melnotec.UI.GlowDrawable;
import com.melnotec.UI.SpinningCoverDrawable;
import com.melnotec.utils.MediaUtils;
import com.triggertrap.seekarc.SeekArcWithMeasuring;

import app.util.MainActivity;
import app.util.MediaRepository;
import de.hdodenhof.circleimageview.CircleImageViewWithMeasuring;

public class CircularCoverFragment extends AbstractCoverFragment<CircleImageViewWithMeasuring> implements CircleImageViewWithMeasuring.NewMeasuringWidthListener {

    /**
     * Recognizer icon inside the pulsator; its bitmap follows the dark/light choice made in
     * HandleLightness.
     */
    private ImageView recognizer;
    private SeekArcWithMeasuring seekArc;
    /**
     * Last arc tint from applyGradientColors; onCreateView applies it to a new arc only when it is
     * not white.
     */
    private int arcColor = Color.WHITE;
    private float coverProgress;
    private View.OnLayoutChangeListener layoutChangeListener;

    /**
     * Returns the view's bounds in screen coordinates, or an empty Rect for null. For example, a
     * 300x300 view at screen (50, 120) gives left 50, top 120, right 350, bottom 420.
     */
    private Rect getViewRect (View v) {
        final Rect outRect = new Rect();
        int[] location = new int[2];
        if (v == null) {
            return outRect;
        }
        else {
            v.getLocationOnScreen(location);
            outRect.left = location[0];
            outRect.top = location[1];
            outRect.right = outRect.left + v.getWidth();
            outRect.bottom = outRect.top + v.getHeight();
        }
        return outRect;
    }

    /**
     * Sets the bitmap on the cover at once, with no cross-fade. A null bitmap falls back to
     * defaultBitmap. The old bitmap is fetched before the new primary is set, and it is recycled
     * only if it is not one of the shared theme bitmaps, which other screens still use.
     */
    private void applyCoverBitmap(Bitmap bitmap) {
        if (coverView == null)
            return;
        Bitmap bitmapToRecycle = coverView.getToRecycleBitmap();
        cachedBitmap = bitmap == null ? defaultBitmap : bitmap;
        coverView.setPrimaryBitmap(cachedBitmap);
        if (bitmapToRecycle != null && bitmapToRecycle != defaultBitmap && bitmapToRecycle != placeholderBitmap) {
            bitmapToRecycle.recycle();
        }
    }

    /**
     * Works out the media-route button's margins from the circle's width in dp-scaled pixels. With
     * density 2 and width 600: center 300, the test gives 300+100-424 < 0, so the defaults stay
     * (272, 352). With width 200: center 100, and 100+100-141 > 0, so the margins become 141 and
     * 141-40 = 101. Like, share and pulsator all get center as their top margin.
     */
    private void calculateNewButtonPositions(int newWidth) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int center = newWidth / 2;
        int rightMargin = center - (int) (14 * metrics.density);
        int bottomMargin = center + (int) (40 * metrics.density) - (int) (14 * metrics.density);
        // 0.707 ~ sin(45°): the point on the circle at 45 degrees
        if ((int) (center + (int) (50 * metrics.density) - (newWidth) * 0.707) > 0) {
            rightMargin = (int) ((newWidth) * 0.707);
            bottomMargin = rightMargin - (int) (20 * metrics.density);
        }

        // The value named rightMargin is passed as the left margin of the media-route button.
        FrameLayout.LayoutParams orParams = (FrameLayout.LayoutParams)mediaRouterButton.getLayoutParams();

        orParams.setMargins(rightMargin, 0, 0, bottomMargin);

        FrameLayout.LayoutParams params, shareParams;

        params = (FrameLayout.LayoutParams) likeButton.getLayoutParams();
        params.topMargin = center;

        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);

        shareParams = (FrameLayout.LayoutParams) shareButton.getLayoutParams();
        shareParams.setMargins(shareParams.leftMargin, params.topMargin, shareParams.rightMargin, shareParams.bottomMargin);

        FrameLayout.LayoutParams rparams = (FrameLayout.LayoutParams) pulsator.getLayoutParams();
        rparams.setMargins(rparams.leftMargin, params.topMargin, rparams.rightMargin, rparams.bottomMargin);

    }

    /**
     * Maps progress 0..100 onto 0..maxVolume with integer division; for example maxVolume 15 and
     * progress 50 gives 750/100 = 7. If setting the volume throws, on API 23+ it opens the Do Not
     * Disturb access settings when that access is not granted, and otherwise tries once more. Any
     * failure on that path shows a toast. Below API 23 the stack trace is the only result.
     */
    private void tryVolumeChange(int progress) {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume * progress) / 100, 0);
        } catch (Exception e) {
            e.printStackTrace();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                try {
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume * progress) / 100, 0);
                    }
                } catch (Exception ignored) {
                    android.widget.Toast.makeText(activity, "please activate the Do not disturb priority for Melnotec " , android.widget.Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    @Override
    protected void HandleLightness(Bitmap bitmap) {
        int[] pos = new int[2];
        likeButton.getLocationOnScreen(pos);
        boolean dark = MediaUtils.isDarkRegion(activity, bitmap, pos);
        darkTheme = dark;

        likeButton.setOnBitmap(dark ? MediaRepository.getInstance().themeManager.likeOnDarkBitmap : MediaRepository.getInstance().themeManager.likeOnLightBitmap);
        likeButton.setOffBitmap(darkTheme ? MediaRepository.getInstance().themeManager.likeOffDarkBitmap : MediaRepository.getInstance().themeManager.likeOffLightBitmap);
        shareButton.setOnBitmap(darkTheme ? MediaRepository.getInstance().themeManager.shareDarkBitmap : MediaRepository.getInstance().themeManager.shareLightBitmap);
        shareButton.setOffBitmap(darkTheme ? MediaRepository.getInstance().themeManager.shareDarkBitmap : MediaRepository.getInstance().themeManager.shareLightBitmap);
        recognizer.setImageBitmap(darkTheme?MediaRepository.getInstance().themeManager.recognizerDarkBitmap:MediaRepository.getInstance().themeManager.recognizerLightBitmap);
        likeButton.setInitialState(likeButton.getState());
        shareButton.setInitialState(shareButton.getState());

    }

    @Override
    public void UpdateVolume() {
        if (!animating){
            int volume_level = (int) (((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume) * 100);
            seekArc.setProgress(volume_level);
        }
        animating = false;

    }

    @Override
    @Keep
    public float getAnimationCoverProgress() {
        return coverProgress;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cover_circle, container, false);

        coverView = v.findViewById(R.id.fragment_cover);

        seekArc = v.findViewById(R.id.seekArc);
        likeButton = v.findViewById(R.id.like);
        shareButton = v.findViewById(R.id.share);
        pulsator =  v.findViewById(R.id.pulsator);
        // A custom arc colour is applied only when the solid colour background is off, the same
        // case in which applyGradientColors tints the arc.
        if (!((MainActivity) activity).isUseColorBackground()) {
            if (arcColor != Color.WHITE)
                seekArc.setArcColor(arcColor);
        }
        recognizer = pulsator.findViewById(R.id.recognizer);
        // Starts with the dark icon set and both toggles off; HandleLightness corrects them once a
        // cover bitmap has been looked at.
        recognizer.setImageBitmap(MediaRepository.getInstance().themeManager.recognizerDarkBitmap);
        likeButton.setOnBitmap(MediaRepository.getInstance().themeManager.likeOnDarkBitmap);
        likeButton.setOffBitmap(MediaRepository.getInstance().themeManager.likeOffDarkBitmap);
        likeButton.setInitialState(false);
        shareButton.setOnBitmap(MediaRepository.getInstance().themeManager.shareDarkBitmap);
        shareButton.setOffBitmap(MediaRepository.getInstance().themeManager.shareDarkBitmap);
        shareButton.setInitialState(false);

        likeButton.setOnClickListener(clickedView -> LikeIt());
        shareButton.setOnClickListener(clickedView -> onShareClicked());
        pulsator.setOnClickListener(clickedView -> toggleRecognizer());

        mediaRouterButton = v.findViewById(R.id.media_route_button_view);

        seekArc.setRoundedEdges(true);
        // Both references point to the same theme cover bitmap, so the recycling checks protect it
        // under either name.
        defaultBitmap = MediaRepository.getInstance().themeManager.coverBitmap;
        placeholderBitmap = MediaRepository.getInstance().themeManager.coverBitmap;
        coverView.setNewMeasuringWidthListener(this);

        // Each time the arc is laid out, its screen bounds go to the theme's background drawable.
        // Variant 0 expects a GlowDrawable, and any other variant expects a SpinningCoverDrawable.
        // A drawable of another type makes the cast throw, which is caught so layout goes on.
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect newRect = getViewRect(seekArc);
                try {
                    if (MediaRepository.getInstance().themeManager.getThemeVariant() == 0) {
                        ((GlowDrawable) MediaRepository.getInstance().themeManager.backgroundDrawable).updateBounds(newRect);
                    } else {
                        ((SpinningCoverDrawable) MediaRepository.getInstance().themeManager.backgroundDrawable).setBarBounds(newRect);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        seekArc.addOnLayoutChangeListener(layoutChangeListener);
        // cachedBitmap is kept across view recreation, so a rebuilt view shows the last cover
        // rather than the default.
        if (cachedBitmap != null)
            coverView.setImageBitmap(cachedBitmap);
        else
            coverView.setImageBitmap(defaultBitmap);
        int volume_level = (int) (((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume) * 100);
        seekArc.setProgress(volume_level);
        seekArc.setOnSeekArcChangeListener(new SeekArcWithMeasuring.OnSeekArcChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekArcWithMeasuring seekArc) {
                coverView.setShowCircle(false);
            }

            @Override
            public void onStartTrackingTouch(SeekArcWithMeasuring seekArc) {
                // Marks a drag in progress so UpdateVolume does not overwrite the arc position.
                animating = true;
                coverView.setShowCircle(true);

            }

            @Override
            public void onProgressChanged(SeekArcWithMeasuring seekArc, int progress, boolean fromUser) {
                // Only user drags change the volume and show the number in the circle; calls to
                // seekArc.setProgress from code are ignored here.
                if (fromUser){
                    tryVolumeChange(progress);
                    coverView.setText(String.valueOf(progress));
                }


        }
        });
        // Called last so the media-route button found above already exists.
        applyRouteSelector();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocalCoverTask();
        stopCastService();
        removeRouteCallback();
        if (seekArc != null) {
            seekArc.setOnSeekArcChangeListener(null);
            seekArc.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }
        if (coverView != null)
            coverView.setNewMeasuringWidthListener(null);

        // Nulling these makes the null checks in showLightnessBitmap, applyCoverBitmap and the
        // animator callbacks return early after destruction.
        coverView = null;
        seekArc = null;
        if (likeButton != null)
            likeButton.setOnClickListener(null);
        if (shareButton != null)
            shareButton.setOnClickListener(null);
        if (pulsator != null)
            pulsator.setOnClickListener(null);
        if (coverAnimator != null)
            coverAnimator.removeAllListeners();
    }

    @Override
    public void onNewMeasuring(int newWidth) {
        calculateNewButtonPositions(newWidth);
    }

    @Override
    void showLightnessBitmap(final Bitmap bitmap, boolean ui){
        if (coverView == null)
            return;
        if (!ui) {
            cachedBitmap = bitmap == null ? defaultBitmap : bitmap;
            coverView.addBitmap(cachedBitmap);
            // Old listeners are cleared first so that a restarted animation runs only this
            // bitmap's end logic once.
            coverAnimator.removeAllListeners();
            coverAnimator.setFloatValues(0.0f, 255.0f);

            coverAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (coverView != null) {
                        coverView.setPrimaryBitmap(cachedBitmap);
                        Bitmap bitmapToRecycle = coverView.getToRecycleBitmap();
                        if (bitmapToRecycle != null && bitmapToRecycle != defaultBitmap && bitmapToRecycle != placeholderBitmap) {
                            bitmapToRecycle.recycle();
                        }

                    }
                }


                @Override
                public void onAnimationCancel(Animator animation) {
                    if (coverView != null) {
                        coverView.setPrimaryBitmap(cachedBitmap);
                        Bitmap bitmapToRecycle = coverView.getToRecycleBitmap();
                        if (bitmapToRecycle != null && bitmapToRecycle != defaultBitmap && bitmapToRecycle != placeholderBitmap) {
                            bitmapToRecycle.recycle();
                        }

                    }
                }


                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            coverAnimator.start();
        }else {
            activity.runOnUiThread(() -> applyCoverBitmap(bitmap));
        }
    }

    @Override
    @Keep
    public void setAnimationCoverProgress(float value) {
        // Truncates to a whole alpha step; for example 127.8 becomes 127, which is then given to
        // the secondary bitmap.
        coverProgress = (int) value;
        if (coverView != null)
            coverView.setSecondaryAlpha((int) coverProgress);
    }

    @Override
    protected void applyGradientColors(int color, boolean useColorBackground) {
        // With a colour background the colour goes to the GL gradient and the arc keeps its tint.
        // Otherwise the arc is tinted, and arcColor is remembered so a recreated view can apply it
        // again.
        if (useColorBackground) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).playbackFragment.getGlFragment().updateGradientColor(color);
            }
        } else {
            arcColor = color;
            seekArc.setArcColor(arcColor);
        }
    }
}
