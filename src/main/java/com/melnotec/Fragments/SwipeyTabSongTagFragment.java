package com.melnotec.Fragments;

import app.pager.SwipeTabsFragment;
import app.pager.GestureFragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CloudListAdapter;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

import at.markushi.ui.CircleNonAnimatedButtonShadow;

import com.andexert.library.RippleView2;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView2;
import app.kenburns.KenBurnsView;
import com.melnotec.R;
import com.melnotec.UI.ParallaxImageView;
import com.melnotec.UI.SearchEditText;
import com.melnotec.service.CloudObject;
import com.melnotec.utils.MediaStoreHelper;
import com.melnykov.fab.FloatingActionButton;
import com.slidinglayer.SlidingLayer;

import de.hdodenhof.circleimageview.CircleImageViewForListViewShadow;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

import app.kenburns.RandomTransitionGenerator;

/**
 * Fragment that represents a TAG tab in the swiper view controller
 */
public class SwipeyTabSongTagFragment extends GestureFragment implements SearchEditText.SearchListener, StickyScrollView2.ScrollChangeListener, ParallaxImageView.ImageChangeListener {
    //Views
    private View animatedView;
    /**
     * Container that holds the fields, the buttons, the small cover and the cloud list;
     * onCreateView looks those views up inside it, and its scroll events drive the thumbnail and
     * the save-button alpha.
     */
    private StickyScrollView2 scrollView2;
    private SearchEditText titleEdit = null;
    private SearchEditText artistEdit = null;
    private SearchEditText albumEdit = null;
    private SearchEditText durationEdit = null;
    private RippleView2 saveButton;
    private CircleNonAnimatedButtonShadow tagButton;
    private CircleNonAnimatedButtonShadow nextButton;
    private CircleNonAnimatedButtonShadow prevButton;
    private CircleImageViewForListViewShadow coverView;
    private ImageView coverImage;
    private FloatingActionButton fab;
    private RecyclerView cloudRecyclerView;
    private CloudListAdapter cloudAdapter;
    private SmoothProgressBar progressBar;
    /**
     * Spacer made taller by keyboardHeight in onCreateView; it is visible only while the sliding
     * input layer is open, so the fields can scroll above the layer.
     */
    private FrameLayout keyboardLayout;
    private SearchEditText releaseDateEdit = null;

    //Other vars
    private float scaleFactor;
    /**
     * Image shown in the large cover and passed on by the cover click; onCreateView sets it to
     * defaultCover when nothing was set earlier.
     */
    private Bitmap coverBitmap;//our bitmap (/w tags data)
    /**
     * Last bitmap given to applySourceBitmap; coverBitmap is made as a mutable copy of it, and a
     * different incoming bitmap recycles this one.
     */
    private Bitmap sourceBitmap;
    /**
     * Copy of the cover scaled to the save button's size, used as that button's drawable; it is
     * rebuilt whenever thumbExtracted is false.
     */
    private Bitmap thumbnailBitmap;
    private Typeface typeface;
    private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Id sent to queryCloud by the fab; setSongId sets it and a tag click clears it.
     */
    private String selectedSongId;

    //View Listeners...
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    //Animations for done/next/previous buttons
    @Keep private float prevNextAnimationProgress;
    /**
     * The ObjectAnimators set these values through setAnimationprevnextProgress and
     * setAnimationtagProgress by property name, so those method names must keep matching the
     * strings used in onCreate.
     */
    @Keep private ValueAnimator prevNextAnimator;
    /**
     * Horizontal translation in pixels of the tag button, from 0 up to 50 * scaleFactor.
     */
    @Keep private float tagAnimationProgress;
    @Keep private ValueAnimator tagAnimator;

    /**
     * Cached tag texts; they keep values loaded before the view exists, and onCreateView copies
     * them into the fields.
     */
    private String titleText = "";
    private String artistText = "";
    private String albumText = "";
    private String yearText = "";
    private String durationText = "";
    /**
     * Scroll that applyPendingScroll runs on the next layout pass: a nonzero delta scrolls by that
     * amount, and zero returns to savedScrollY.
     */
    private float pendingScrollDelta = 0f;
    private float savedScrollY = 0f;
    private boolean scrollPending = false;
    private SwipeTabsFragment listener = null;//our callback listener..
    /**
     * Shared theme placeholder; it is compared by identity before any recycle, so it is never
     * recycled here.
     */
    private final Bitmap defaultCover = MediaRepository.getInstance().themeManager.coverBitmap;
    /**
     * Reused on every scroll event to read the cover's visible rectangle.
     */
    private final Rect scrollBounds = new Rect();
    private MediaStoreHelper mediaStoreHelper = null;
    /**
     * Column order matters, because loadSongTags reads the cursor by index 0 to 4 in this order.
     */
    private final String[] MEDIA_ARRAY = { MediaStore.Audio.Media.TITLE,
                                           MediaStore.Audio.Media.ARTIST,
                                           MediaStore.Audio.Media.ALBUM,
                                           MediaStore.Audio.Media.YEAR,
                                           MediaStore.Audio.Media.DURATION };
    /**
     * Stays false until a save-button thumbnail has been built from the current image;
     * onImageChanged sets it back to false.
     */
    private boolean thumbExtracted = false;
    /**
     * Song whose tags are shown; saveTags does nothing while it is null and parses it as a long.
     */
    private String songId = null;
    /**
     * Duration in milliseconds for both animators.
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * Runs on the UI thread, posted by setTags, and renders albumText through fromHtml.
     */
    private void updateAlbum() {
        albumEdit.setText(MediaRepository.getInstance().fromHtml(albumText));
    }

    /**
     * Locks or unlocks the owning swipe tabs while the input layer is open; does nothing when no
     * listener was set.
     */
    private void setFocusIndex(boolean value) {
        if (listener != null)
            listener.setLocked(value);
    }

    /**
     * Gives the visible top minus the view's top plus half its height. For example, scrolled to
     * 400 with the view at y 600 and 100 tall, it returns 400 - 600 + 50 = -150; onSearchAction
     * negates this to a scroll of +150.
     */
    private int getYOffservationForscorller(View view) {
        Rect bounds = new Rect();
        scrollView2.getDrawingRect(bounds);
        float viewY = view.getY();
        return (int) (bounds.top - viewY + (view.getMeasuredHeight() >> 1));
    }

    /**
     * Slides the tag button, then fades in the next/previous buttons.
     */
    private void startTagAnimation(final CircleNonAnimatedButtonShadow view) {

        // A new listener is added on every call. At start it records which view is sliding and
        // clears prevNextAnimator's listeners, so a listener left over from the reverse sequence
        // cannot fire during this fade.
        tagAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                animatedView = view;
                prevNextAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Starts from alpha 0 and fades the cover, next and previous buttons in.
                prevNextAnimator.setFloatValues(0f, 100f);//prev - next animation play the sequence
                prevNextAnimator.start();

                // Hides the tag button and shows the cover and navigation buttons; on the UI
                // thread this runs at once.
                updateButtonVisibility(true);

                // The slide is undone while the tag button is hidden, so it sits in place the next
                // time it is shown.
                tagAnimationProgress = 0;
                tagButton.setTranslationX(tagAnimationProgress);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });

        tagAnimator.start();
    }

    private void setupClickListeners(final MainActivity activity) {
        // Saving uses the activity captured here, not the host field.
        saveButton.setOnClickListener(view -> {
            MediaRepository.getInstance().vibrate();
            saveTags(activity);
        });

        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaRepository.log(2, this, "onTagClicked");
                // Clearing the selected id and hiding the fab happen even without a network; the
                // animation and cover reset happen only with one.
                selectedSongId = null;
                getFab().setVisibility(View.GONE);
                MediaRepository.getInstance().vibrate();

                if (MediaRepository.getInstance().dataCache.isNetworkAvailable(host)) {

                    // The slide goes from 0 to 50 * density pixels, e.g. 0 to 150 at density 3.
                    tagAnimator.setFloatValues(0f, 50f * scaleFactor);

                    startTagAnimation(tagButton);

                    activity.playbackFragment.getSwipeyInfoFragment().setFingerPrintTags(0);

                    //reset coverImage
                    Drawable oldDrw = coverView.getDrawable();
                    // The cast relies on coverView always holding a bitmap set through
                    // setImageBitmap, as onCreateView and the setters here do.
                    Bitmap oldBitmap = ((BitmapDrawable) oldDrw).getBitmap();

                    coverView.setImageBitmap(defaultCover);

                    // The old small cover is recycled only when it is neither the shared
                    // placeholder nor coverBitmap, since those are still in use elsewhere.
                    if (oldBitmap != null && oldBitmap != defaultCover && oldBitmap != coverBitmap) {
                        oldBitmap.recycle();
                    }

                    LiquidApplication.logEventSafe("UI", "UiEvent", "Tag song");
                }
            }
        });

        coverView.setOnClickListener(view -> {
            MediaRepository.getInstance().vibrate();

            // Below Lollipop the large image is a ParallaxImageView, and from Lollipop on it is a
            // KenBurnsView that is paused around the bitmap swap; this split repeats wherever
            // coverImage is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ParallaxImageView) coverImage).setNewImage(coverBitmap);
            } else {
                ((KenBurnsView) coverImage).pause();
                coverImage.setImageBitmap(coverBitmap);
                ((KenBurnsView) coverImage).resume();
            }
            // Sends the chosen cover to the info fragment; the true flag is passed through
            // unchanged.
            activity.playbackFragment.getSwipeyInfoFragment().setFingerprintPage(0);
            activity.playbackFragment.getSwipeyInfoFragment().applyCover(coverBitmap, true);
        });

        // Next and previous both reset the small cover to the placeholder before asking the info
        // fragment for another result.
        nextButton.setOnClickListener(view -> {
            MediaRepository.getInstance().vibrate();
            getFab().setVisibility(View.GONE);
            activity.playbackFragment.getSwipeyInfoFragment().setFingerprintPage(0);
            coverView.setImageBitmap(defaultCover);
            activity.playbackFragment.getSwipeyInfoFragment().nextResult();
        });

        prevButton.setOnClickListener(view -> {
            MediaRepository.getInstance().vibrate();
            getFab().setVisibility(View.GONE);
            activity.playbackFragment.getSwipeyInfoFragment().setFingerprintPage(0);
            coverView.setImageBitmap(defaultCover);
            activity.playbackFragment.getSwipeyInfoFragment().previousResult();
        });

    }

    /**
     * Posted to the UI thread so background callers can use it; skipped before the view is
     * created.
     */
    private void updateButtonVisibility(boolean isCover) {
        if (coverView != null) {
            host.runOnUiThread(() -> applyButtonVisibility(isCover));
        }
    }

    /**
     * Switches between two states: cover, next and previous visible with the tag button hidden, or
     * the reverse. Showing the cover also starts the cover tour, and any error there is printed,
     * not thrown.
     */
    private void applyButtonVisibility(boolean showCover) {
        coverView.setVisibility(showCover ? View.VISIBLE : View.GONE);
        if (showCover) {
            try {
                ((MainActivity) host).presenter.showCoverTagTour();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        nextButton.setVisibility(showCover ? View.VISIBLE : View.GONE);
        prevButton.setVisibility(showCover ? View.VISIBLE : View.GONE);
        tagButton.setVisibility(showCover ? View.GONE : View.VISIBLE);
    }

    private void resetCoverView() {
        coverView.resetProgress();
    }

    private void hideNavButtons() {
        nextButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
    }

    private void hideCoverView() {
        coverView.setVisibility(View.GONE);
    }

    /**
     * Touch-down takes focus away from the edit fields and touch-up reports a click. Returning
     * false lets the scroll view still handle the touch for scrolling.
     */
    private static boolean handleTouchFocus(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.requestFocusFromTouch();
                break;
            case MotionEvent.ACTION_UP:
                view.performClick();
                break;
        }
        return false;
    }

    /**
     * Called on every global layout, but acts only once per pending request. For example, a delta
     * of 150 scrolls down by 150, and a delta of 0 smooth-scrolls back to the saved Y.
     */
    private void applyPendingScroll() {
        if (scrollPending) {
            if (pendingScrollDelta != 0)
                scrollView2.smoothScrollBy(0, (int) (pendingScrollDelta));
            else
                scrollView2.smoothScrollTo(0, (int) (savedScrollY));
            scrollPending = false;
        }
    }

    /**
     * Without a network nothing happens. With one, the fab is hidden even when no song id is
     * selected, but the cloud query is sent only for a non-empty id.
     */
    private void onFabClicked(View clickedView) {
        if (MediaRepository.getInstance().dataCache.isNetworkAvailable(host)) {
            fab.setVisibility(View.GONE);
            if (selectedSongId != null && selectedSongId.length() > 0)
                ((MainActivity) host).playbackFragment.getSwipeyInfoFragment().queryCloud(0, selectedSongId);
        }
    }

    /**
     * Null check because updateProgressVisibility may be called before the view exists.
     */
    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void stopCoverAnimation() {
        coverView.stopProgress();
    }

    private void scrollToBottom() {
        scrollView2.fullScroll(View.FOCUS_DOWN);
    }

    private void setCoverProgress(float progress) {
        coverView.setProgress(progress);
    }

    /**
     * Replaces the large cover and rebuilds the save-button thumbnail from it; the previous
     * coverBitmap is not recycled here.
     */
    private void applyCoverBitmap(Bitmap bitmap) {
        coverBitmap = bitmap;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((ParallaxImageView) coverImage).setMainBitmap(coverBitmap);
        } else {
            ((KenBurnsView) coverImage).pause();
            coverImage.setImageBitmap(coverBitmap);
            ((KenBurnsView) coverImage).resume();
        }
        Bitmap bmtp = thumbnailBitmap;

        // Until saveButton has a size, no thumbnail is made. thumbExtracted stays false, so the
        // next call to onScrollChanged builds it.
        if (saveButton.getWidth() != 0 && saveButton.getHeight() != 0) {

            thumbnailBitmap = ThumbnailUtils.extractThumbnail(coverBitmap, saveButton.getWidth(), saveButton.getHeight());

            saveButton.setDrawable(new BitmapDrawable(getResources(), thumbnailBitmap));

            // The old thumbnail is recycled only when it is not the new one, the placeholder or
            // the current cover.
            if (bmtp != null && bmtp != thumbnailBitmap && bmtp != defaultCover && bmtp != coverBitmap) {
                bmtp.recycle();
            }

            // Set only after a thumbnail was actually built, so a later scroll does not rebuild
            // it.
            thumbExtracted = true;
        }
    }

    /**
     * Keeps the incoming bitmap as the source and shows a mutable copy of it in the small cover
     * view.
     */
    private void applySourceBitmap(Bitmap bitmap) {
        // A repeated call with the same bitmap keeps it, because recycling it would break the copy
        // made below.
        if (sourceBitmap != null && sourceBitmap != bitmap) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        sourceBitmap = bitmap;
        // copy() can return null, for example when memory runs out, so the small view is updated
        // only when a copy exists.
        coverBitmap = bitmap.copy(bitmap.getConfig(), true);

        Drawable oldDrw = coverView.getDrawable();

        Bitmap oldBitmap = ((BitmapDrawable) oldDrw).getBitmap();

        if (coverBitmap != null) {
            coverView.setImageBitmap(coverBitmap);
        }

        // The previously shown small cover is recycled after it is replaced, unless it is the
        // placeholder or the new copy.
        if (oldBitmap != null && oldBitmap != defaultCover && oldBitmap != coverBitmap) {
            oldBitmap.recycle();
        }
    }

    private void refreshTitleText() {
        titleEdit.setText(MediaRepository.getInstance().fromHtml(titleText));
    }

    private void refreshArtistText() {
        artistEdit.setText(MediaRepository.getInstance().fromHtml(artistText));
    }

    /**
     * Create a new instance of SwipeyTabSongTagFragment. provide page number
     * depending to be displayed
     */
    public Fragment newInstance(String text, int pos) {
        // Returns a fresh fragment and does not configure this instance; the text is stored under
        // "title" and the position under "pos".
        Fragment f = new SwipeyTabSongTagFragment();

        // Supply text input as an argument.
        Bundle args = new Bundle();
        args.putString("title", text);
        args.putInt("pos", pos);
        f.setArguments(args);

        return f;
    }

    /**
     * Shows the tag tour for the current activity; errors are printed and swallowed.
     */
    void notifyPlayerRefresh() {
        try {
            if (getActivity() != null)
                ((MainActivity) getActivity()).presenter.showTagTour();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setSongId(String id) {
        selectedSongId = id;
    }

    void setListener(SwipeTabsFragment listener) {
        this.listener = listener;
    }

    /**
     * Writes the edited tags and the shown cover to the current song.
     */
    public void saveTags(MainActivity activity) {
        // Nothing can be written before loadSongTags has chosen a song.
        if (songId == null)
            return;

        // The bitmap currently drawn by the large image view is saved, which is not always
        // coverBitmap.
        Bitmap imgbmp;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            imgbmp = ((ParallaxImageView) coverImage).getDrw();
        } else {
            imgbmp = ((KenBurnsView) coverImage).getDrw();
        }

        String title_write = this.titleEdit.getText().toString();
        String artist_write = this.artistEdit.getText().toString();
        String date_write = this.releaseDateEdit.getText().toString();
        // The album field's text is passed as the genre argument.
        String genre_write = this.albumEdit.getText().toString();

        // The placeholder is passed as null so it is not written as album art. A songId that is
        // not numeric makes Long.parseLong throw here.
        this.mediaStoreHelper.saveAlbumArt(
                (imgbmp == defaultCover) ? null : imgbmp,
                title_write, artist_write, genre_write, date_write, Long.parseLong(songId));

        activity.updateSongTitle(songId, title_write, artist_write);

        // The recent-list metadata and cover refreshes run only when the image view returned a
        // bitmap.
        if (imgbmp != null) {
            MediaRepository.getInstance().updateRecentMetadata(activity, songId, title_write, artist_write);
            activity.playbackFragment.getSwipeyInfoFragment().applyCover(imgbmp, true);
            AbstractCoverFragment frgcov = activity.playbackFragment.getCoverFragment();
            if (frgcov != null) {
                try {
                    String currentid = MainActivity.playbackService.getCurSongId();
                    // With no current song, the cover refresh is skipped.
                    // refresh the cover when the edited song is the one currently loaded
                    if (currentid != null && MainActivity.playbackService.MPType() != 1 && currentid.equals(songId))
                        frgcov.UpdateBitmap(songId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Song lists are refreshed on every save that gets past the songId check.
        activity.playbackFragment.getSongsFragment().refreshSongLists();
    }

    /**
     * Forward only switches visibility, without any animation. Backward sets the slide to its full
     * 50 * scaleFactor, fades the three views from 100 to 0, then slides the tag button back to 0
     * and swaps visibility.
     */
    void playTagAnimation(boolean forward) {
        if (coverView != null) {
            if (forward) {
                updateButtonVisibility(true);
            } else {
                tagAnimationProgress = 50f * scaleFactor;

                prevNextAnimator.setFloatValues(100f, 0f);

                prevNextAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Clears tagAnimator's listeners so the forward listener from
                        // startTagAnimation does not fire at the end of this reverse slide and
                        // start the fade again.
                        tagAnimator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        tagAnimator.setFloatValues(tagAnimationProgress, 0f);
                        tagAnimator.start();
                        updateButtonVisibility(false);

                        // Alpha is set to 0 so the next forward fade starts from invisible.
                        prevNextAnimationProgress = 0;

                        nextButton.setAlpha(prevNextAnimationProgress / 100);

                        prevButton.setAlpha(prevNextAnimationProgress / 100);

                        coverView.setAlpha(prevNextAnimationProgress / 100);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                });

                prevNextAnimator.start();
            }
        }
    }

    /**
     * Safe to call from a background thread; skipped when the fragment has no host.
     */
    void updateProgressVisibility(boolean visible) {
        if (host != null)
            host.runOnUiThread(() -> setProgressVisible(visible));
    }

    /**
     * Get the song tags of the selected mp3 path
     */
    String loadSongTags(Context context, String songid) {
        //save song id in a field since the tags are written later for songId
        songId = songid;

        ContentResolver cr = context.getContentResolver();

        Cursor cursor = null;

        try {
            //get the track uri
            Uri musicUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);

            String selectionClause = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            // No selection or sort is needed, because the URI already names one row; only the five
            // MEDIA_ARRAY columns are read.
            cursor = cr.query(Uri.parse(musicUri.toString()), MEDIA_ARRAY, selectionClause, selectionArgs, sortOrder);

            /* obtain song data from cursor tags */
            if (cursor != null && cursor.moveToFirst()) {
                //Retrieve the title,artist and album for each song
                titleText = cursor.getString(0);
                artistText = cursor.getString(1);
                albumText = cursor.getString(2);
                yearText = cursor.getString(3);
                // A null or non-numeric duration makes Integer.parseInt throw; the finally block
                // still closes the cursor.
                durationText = MediaRepository.getInstance().dataCache.formatDuration(Integer.parseInt(cursor.getString(4)));
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Only titleEdit is checked, because onCreateView sets all five fields together and
        // onDestroy clears them together; without a view, onCreateView fills the fields later from
        // the cached texts.
        if (titleEdit != null) {
            titleEdit.setText(titleText);
            artistEdit.setText(artistText);
            albumEdit.setText(albumText);
            releaseDateEdit.setText(yearText);
            durationEdit.setText(durationText);
        }

        // Returns the artist, which keeps its earlier value when no row was found.
        return artistText;
    }

    void stopCoverAnimationAsync() {
        // Posted to the UI thread so background callers can use it.
        host.runOnUiThread(() -> stopCoverAnimation());
    }

    /**
     * Opens or closes the input panel for the tapped edit text and scrolls it into view.
     */
    @Override
    public void onSearchAction(SearchEditText edit, boolean focus, View v, boolean filter) {
        // Fields that are not focusable neither open the layer nor change the scroll.
        if (!edit.isFocusable())
            return;

        MainActivity activity = (MainActivity) host;

        activity.setSearchField(edit);

        SlidingLayer pull = activity.slidingLayer;

        // The date field is switched back to numeric input every time it is used.
        if (edit == releaseDateEdit)
            releaseDateEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        if (focus) {
            // Opening records the current scroll and the offset that moves the field up. The
            // scroll itself is applied by applyPendingScroll once the spacer below becomes visible
            // and triggers a layout.
            if (!pull.isOpened()) {
                setFocusIndex(true);
                savedScrollY = scrollView2.getScrollY();
                pendingScrollDelta = -getYOffservationForscorller(edit);
                scrollPending = true;

                pull.openLayer(true);
                keyboardLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // Closing sets the delta to 0, so the next layout scrolls back to the Y saved when the
            // layer opened.
            if (pull.isOpened()) {
                pull.closeLayer(true);
                scrollPending = true;
                pendingScrollDelta = 0f;

                keyboardLayout.setVisibility(View.GONE);
                scrollView2.requestFocus();
                setFocusIndex(false);
            }
        }
    }

    //Cloud ....
    void showCloudList(List<CloudObject> songs) {
        // Replaces the adapter's items and redraws them; a null adapter or list view is skipped.
        if (cloudAdapter != null) {
            cloudAdapter.setItems(songs);
            cloudAdapter.notifyDataSetChanged();

        }
        if (cloudRecyclerView != null) {
            cloudRecyclerView.setVisibility(View.VISIBLE);
            cloudRecyclerView.requestFocus();
        }

        // Posted so that it runs after the newly visible list has been laid out and the bottom
        // includes it.
        scrollView2.post(() -> scrollToBottom());
    }

    void updateCoverProgress(float progress) {
        // Posted to the UI thread so background callers can use it.
        host.runOnUiThread(() -> setCoverProgress(progress));
    }

    void setCoverBitmap(Bitmap bitmap) {
        // Ignored for null bitmaps or when the view is not alive; onDestroy nulls titleEdit.
        if (bitmap != null && coverImage != null && titleEdit != null) {
            host.runOnUiThread(() -> applyCoverBitmap(bitmap));
        }
    }

    @Override
    public void onImageChanged() {
        thumbExtracted = false;
    }

    void setSourceBitmap(Bitmap bitmap) {
        // Ignored for null bitmaps or when the view is not alive.
        if (titleEdit != null && bitmap != null) {
            host.runOnUiThread(() -> applySourceBitmap(bitmap));
        }
    }

    void setTags(String title, String artist, String albumOrGenre) {
        // All three are reset first so a null argument clears its field instead of keeping an old
        // value; each field refresh is posted separately.
        titleText = "";
        artistText = "";
        albumText = "";

        if (title != null) titleText = title;
        host.runOnUiThread(() -> refreshTitleText());

        if (artist != null) artistText = artist;
        host.runOnUiThread(() -> refreshArtistText());

        if (albumOrGenre != null) albumText = albumOrGenre;
        host.runOnUiThread(() -> updateAlbum());

    }

    /**
     * Same closing path as onSearchAction, but it does not check whether the layer is open, and
     * the views are touched only when keyboardLayout exists.
     */
    void onSlidingLayerClosed(SlidingLayer pull) {
        if (pull != null) {
            pull.closeLayer(true);
            scrollPending = true;
            pendingScrollDelta = 0f;
            if (keyboardLayout != null) {
                keyboardLayout.setVisibility(View.GONE);
                scrollView2.requestFocus();
                setFocusIndex(false);
            }
        }
    }

    public View getFab() {
        return fab;
    }

    void resetCoverViewOnUi() {
        host.runOnUiThread(() -> resetCoverView());
    }

    void hideCloudList() {
        if (cloudRecyclerView != null) {
            cloudRecyclerView.setVisibility(View.GONE);
        }
    }

    void hideNavButtonsOnUi() {
        host.runOnUiThread(() -> hideNavButtons());
    }

    void hideCoverViewOnUi() {
        host.runOnUiThread(() -> hideCoverView());
    }

    @Keep
    public float getAnimationprevnextProgress() {
        return prevNextAnimationProgress;
    }

    @Keep
    public float getAnimationtagProgress() {
        return tagAnimationProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //pre-load typeface
        typeface = MediaRepository.getInstance().getCondensedTypeface();

        scaleFactor = LiquidApplication.density;

        //create the tag writer ...
        mediaStoreHelper = new MediaStoreHelper(host);

        // "animationtagProgress" resolves to setAnimationtagProgress. The 0 to 1 range here is
        // replaced by setFloatValues before every start.
        tagAnimator = ObjectAnimator.ofFloat(this, "animationtagProgress", 0f, 1f);
        tagAnimator.setDuration(ANIMATION_DURATION);
        tagAnimator.setInterpolator(decelerateInterpolator);
        tagAnimationProgress = 0;

        //add anim to next and prev buttons
        prevNextAnimator = ObjectAnimator.ofFloat(this, "animationprevnextProgress", 0f, 1f);

        prevNextAnimator.setDuration(ANIMATION_DURATION);

        prevNextAnimator.setInterpolator(accelerateInterpolator);

        prevNextAnimationProgress = 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_tag_data, container, false);

        keyboardLayout = view.findViewById(R.id.ll);

        // The cast requires the spacer's parent to be a LinearLayout; its height grows by
        // keyboardHeight so there is room under the fields while the layer is open.
        LinearLayout.LayoutParams linerParams = (android.widget.LinearLayout.LayoutParams) keyboardLayout.getLayoutParams();
        linerParams.height = (int) (linerParams.height + host.getResources().getDimension(R.dimen.keyboardHeight));

        keyboardLayout.setLayoutParams(linerParams);

        scrollView2 = view.findViewById(R.id.scrollview);
        progressBar = view.findViewById(R.id.SmoothProgress);
        progressBar.setVisibility(View.GONE);

        scrollView2.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView2.setFocusable(true);
        scrollView2.setFocusableInTouchMode(true);
        scrollView2.setListeners((MainActivity) host,this);

        setScrollView(scrollView2);

        setupTouchListener((MainActivity) host);

        scrollView2.setOnTouchListener(SwipeyTabSongTagFragment::handleTouchFocus);

        // Kept in a field so that onDestroy can remove it.
        layoutListener = this::applyPendingScroll;
        scrollView2.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            coverImage = view.findViewById(R.id.img);
            ((ParallaxImageView) coverImage).setInvalidateParentListener(this);
        } else {
            coverImage = view.findViewById(R.id.img);
            // Ken Burns transitions with a 30000 ms duration and an ease-in-out curve.
            RandomTransitionGenerator generator = new RandomTransitionGenerator(30000L, accelerateDecelerateInterpolator);

            ((KenBurnsView) coverImage).setTransitionGenerator(generator);
        }

        //Find sticky button
        saveButton = scrollView2.findViewById(R.id.sticky);

        // Starting background alpha; onScrollChanged changes it as the page scrolls.
        saveButton.setBackAlpha(0x33);
        saveButton.setText(R.string.save);
        saveButton.setTypeface(typeface);

        //Find edit text views
        titleEdit = scrollView2.findViewById(R.id.Title);
        artistEdit = scrollView2.findViewById(R.id.Artist);
        albumEdit = scrollView2.findViewById(R.id.Album);
        releaseDateEdit = scrollView2.findViewById(R.id.releaseDate);
        durationEdit = scrollView2.findViewById(R.id.duration);

        tagButton = scrollView2.findViewById(R.id.btnTag);
        nextButton = scrollView2.findViewById(R.id.btnnext);
        prevButton = scrollView2.findViewById(R.id.btnprev);
        coverView = scrollView2.findViewById(R.id.fragment_cover);
        cloudRecyclerView = scrollView2.findViewById(R.id.recyclerview);

        fab = view.findViewById(R.id.fab);

        Bitmap drawable = MediaRepository.getInstance().themeManager.tagIcon;
        fab.setImageBitmap(drawable);

        LinearLayoutManager layoutManager = new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false);
        cloudRecyclerView.setLayoutManager(layoutManager);
        cloudAdapter = new CloudListAdapter(host, R.layout.cloud_view);
        cloudRecyclerView.setAdapter(cloudAdapter);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(cloudRecyclerView);

        //Init views
        coverView.setImageBitmap(defaultCover);
        coverView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);

        titleEdit.setInputClick(this);
        artistEdit.setInputClick(this);
        albumEdit.setInputClick(this);
        // Both input type calls set numeric input for the date field.
        releaseDateEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        releaseDateEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        releaseDateEdit.setInputClick(this);
        durationEdit.setInputClick(this);

        // Fills the fields from the cached texts, so tags loaded before the view existed are
        // shown.
        titleEdit.setText(titleText);
        artistEdit.setText(artistText);
        albumEdit.setText(albumText);
        releaseDateEdit.setText(yearText);
        durationEdit.setText(durationText);

        // A cover set before the view existed is shown again; otherwise the placeholder becomes
        // coverBitmap.
        if (coverBitmap != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ParallaxImageView) coverImage).setMainBitmap(coverBitmap);
            } else {
                coverImage.setImageBitmap(coverBitmap);
            }
        } else {
            coverBitmap = defaultCover;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ParallaxImageView) coverImage).setMainBitmap(coverBitmap);
            } else {
                ((KenBurnsView) coverImage).pause();
                coverImage.setImageBitmap(defaultCover);
                ((KenBurnsView) coverImage).resume();
            }
        }

        setupClickListeners((MainActivity) host);

        // Both stay 0 when the playback service is null or unreachable; the NullPointerException
        // catch covers a missing service.
        int mpType = 0;
        int mpStatus = 0;
        try {
            mpType = MainActivity.playbackService.MPType();
            mpStatus = MainActivity.playbackService.MPStatus();
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }

        // The service must also be present for the last-played song to load.
        if (MainActivity.playbackService != null && (mpType == 0 || mpStatus == 2)) {
            int lastID = MediaRepository.getInstance().getOptionInt(host, "lastplayedID");
            // songId is null until loadSongTags has run, so a fresh view with nothing loaded
            // shows the last-played song. The stored id must be positive.
            if (lastID > 0 && songId == null)
                ((MainActivity) host).playbackFragment.getSwipeyInfoFragment().loadMedia(String.valueOf(lastID));
        }

        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the animator listeners, which refer back to the fragment's views.
        if (tagAnimator != null) {
            tagAnimator.removeAllListeners();
        }

        if (prevNextAnimator != null) {
            prevNextAnimator.removeAllListeners();
        }

        if (scrollView2 != null) {
            scrollView2.setListeners(null, null);
            scrollView2.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
            scrollView2.setOnTouchListener(null);
        }

        // Errors while detaching the list are ignored.
        if (cloudRecyclerView != null) {
            try {
                cloudRecyclerView.setLayoutManager(null);
                cloudRecyclerView.setAdapter(null);
            } catch (Exception e) {
                // ignored
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (coverImage != null)
                ((ParallaxImageView) coverImage).setInvalidateParentListener(null);
        }

        if (titleEdit != null)
            titleEdit.setInputClick(null);
        titleEdit = null;
        if (artistEdit != null)
            artistEdit.setInputClick(null);
        artistEdit = null;
        if (albumEdit != null)
            albumEdit.setInputClick(null);
        albumEdit = null;
        if (releaseDateEdit != null)
            releaseDateEdit.setInputClick(null);
        releaseDateEdit = null;
        if (durationEdit != null)
            durationEdit.setInputClick(null);
        durationEdit = null;

        if (saveButton != null)
            saveButton.setOnClickListener(null);

        if (tagButton != null)
            tagButton.setOnClickListener(null);
        if (coverView != null)
            coverView.setOnClickListener(null);
        if (nextButton != null)
            nextButton.setOnClickListener(null);
        if (prevButton != null)
            prevButton.setOnClickListener(null);
        if (fab != null)
            fab.setOnClickListener(null);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fab listener is attached here, after onCreateView has looked up the fab.
        fab.setOnClickListener(this::onFabClicked);
    }

    /**
     * Called by prevNextAnimator on each frame; for example, a value of 50 gives alpha 0.5 on all
     * three views.
     */
    @Keep
    public void setAnimationprevnextProgress(float value) {
        prevNextAnimationProgress = value;

        nextButton.setAlpha(prevNextAnimationProgress / 100);

        prevButton.setAlpha(prevNextAnimationProgress / 100);

        coverView.setAlpha(prevNextAnimationProgress / 100);
    }

    /**
     * Called by tagAnimator on each frame. It translates only when the tag button was recorded as
     * the sliding view, and animatedView stays null until the first startTagAnimation.
     */
    @Keep
    public void setAnimationtagProgress(float value) {
        tagAnimationProgress = value;

        if (animatedView == tagButton) {
            tagButton.setTranslationX(tagAnimationProgress);
        }

    }

    @Override
    public void onScrollChanged(StickyScrollView2 scrollView3, int x, int y, int old_x, int old_y) {
        // Builds the thumbnail from the image the large view currently draws, used when
        // applyCoverBitmap could not build one or the image changed.
        if (!thumbExtracted) {
            Bitmap bmtp = thumbnailBitmap;

            Bitmap bitmap;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                bitmap = ((ParallaxImageView) coverImage).getDrw();
            } else {
                bitmap = ((KenBurnsView) coverImage).getDrw();
            }

            thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, saveButton.getWidth(), saveButton.getHeight());

            saveButton.setDrawable(new BitmapDrawable(getResources(), thumbnailBitmap));

            // The old thumbnail is recycled only if it is not the new one, the drawn image or the
            // placeholder.
            if (bmtp != null && bmtp != thumbnailBitmap && bmtp != bitmap && bmtp != defaultCover) {
                bmtp.recycle();
            }

            thumbExtracted = true;
        }

        float scrollFactor = 0.6f;
        // The ratio of scroll to travel, where travel is the cover height minus the button height,
        // is scaled by 0.6 and capped at 1. For example, with a 1000 px cover and a 200 px button,
        // y 400 gives 0.5 * 0.6 = 0.3, which is about 76 of 255.
        float alpha = Math.min(((float) y / (coverImage.getHeight() - saveButton.getHeight())) * scrollFactor, 1);

        // The floor of 0.2 keeps the button background at least 51 of 255 near the top.
        if (alpha < 0.2f) alpha = 0.2f;

        // While the cover is still above the button, the parallax view follows the visible
        // rectangle and the alpha changes. Past that point the overlay turns on at 153, which is
        // 0.6 * 255 and equals the alpha reached at the end of the travel.
        if (y < (coverImage.getHeight() - saveButton.getHeight())) {
            coverImage.getLocalVisibleRect(scrollBounds);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ParallaxImageView) coverImage).setCurrentTranslation(-scrollBounds.top);
            }

            saveButton.setOverlayEnabled(false);
            saveButton.setBackAlpha((int) (alpha * 255));
        } else {
            saveButton.setOverlayEnabled(true);
            saveButton.setBackAlpha(153);
        }

    }

    /**
     * Part of the SearchListener interface; text changes are not acted on here.
     */
    @Override
    public void onTextChanged(SearchEditText editText, String text) {

    }

    /**
     * Part of the SearchListener interface; submitting a field does nothing here.
     */
    @Override
    public void onSearchSubmit(SearchEditText editText) {

    }
}
