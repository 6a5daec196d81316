/*
 * Shows lyrics as HTML in a sticky scroll view under a header image, a ParallaxImageView before
 * Lollipop and a KenBurnsView from Lollipop on. A ripple header draws a thumbnail cropped from
 * that image. Lyrics come from setLyrics (a string or a string resource id) or from
 * loadLyricsForPath, which reads a file and joins its lines with <br>. The methods ending in Async
 * post their work to the UI thread through host, and they do nothing before onCreateView has found
 * the views. The thumbnail is rebuilt lazily: thumbnailSet is cleared when the image changes or
 * the header is unmeasured, and the next scroll event re-extracts it. Scrolling also fades the
 * header background.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.kenburns.RandomTransitionGenerator;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

import at.markushi.ui.CircleNonAnimatedButtonShadow;

import com.andexert.library.RippleView2;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView2;
import app.kenburns.KenBurnsView;
import com.melnotec.R;
import com.melnotec.UI.ParallaxImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class LyricsFragment extends GestureFragment implements StickyScrollView2.ScrollChangeListener, ParallaxImageView.ImageChangeListener {
	private TextView lyricsView = null;
	private Bitmap mainBitmap;
	/**
	 * Shared theme bitmap; it is excluded from every recycle check so it is never recycled here.
	 */
	private final Bitmap defaultBitmap = MediaRepository.getInstance().themeManager.coverBitmap;
	private String lyricsHtml = "";
	private final Rect visibleRect = new Rect();
	private RippleView2 rippleView;
	private Bitmap thumbnailBitmap;
	/**
	 * False means the ripple header's thumbnail is stale or missing and must be rebuilt on the
	 * next scroll.
	 */
	private boolean thumbnailSet = false;
	private StickyScrollView2 scrollView4;
	private ImageView imageView;
	private SmoothProgressBar progressBar;
	private Typeface regularTypeface;
	private Typeface proTypeface;
	/**
	 * Path last given to loadLyricsForPath; while null, tapping the lyrics header only vibrates
	 * and saves nothing.
	 */
	private String lyricsPath = null;
	private CircleNonAnimatedButtonShadow nextButton, prevButton, getItButton;
	private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

	/**
	 * Needs the views found in onCreateView, which calls this as its last step.
	 */
	private void bindClickListeners() {
		final MainActivity mainActivity = (MainActivity) host;

		rippleView.setOnClickListener(view -> onLyricsClick(mainActivity, view));

		nextButton.setOnClickListener(view -> LyricsFragment.onNextClick(mainActivity, view));

		prevButton.setOnClickListener(view -> LyricsFragment.onPrevClick(mainActivity, view));

		getItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MediaRepository.log(Log.VERBOSE, this, "GetIt");
				MediaRepository.getInstance().vibrate();
				// The info layout switches to page 2 only when the network is available; otherwise
				// the tap just vibrates.
				if (MediaRepository.getInstance().dataCache.isNetworkAvailable(host)) {
					mainActivity.playbackFragment.setInfoLayout(2);
					LiquidApplication.logEventSafe("UI", "UiEvent", "Lyric data");
				}
			}
		});
	}

	private void onLyricsClick(MainActivity mainActivity, View view) {
		MediaRepository.getInstance().vibrate();
		if (lyricsPath != null) {
			MediaRepository.getInstance().saveLyrics(mainActivity, lyricsHtml, lyricsPath);
		}
	}

	/**
	 * The fingerprint page is set to 2 before stepping, so next and previous act on that page.
	 */
	private static void onNextClick(MainActivity mainActivity, View view) {
		MediaRepository.getInstance().vibrate();
		mainActivity.playbackFragment.getSwipeyInfoFragment().setFingerprintPage(2);
		mainActivity.playbackFragment.getSwipeyInfoFragment().nextResult();
	}

	private static void onPrevClick(MainActivity mainActivity, View view) {
		MediaRepository.getInstance().vibrate();
		mainActivity.playbackFragment.getSwipeyInfoFragment().setFingerprintPage(2);
		mainActivity.playbackFragment.getSwipeyInfoFragment().previousResult();
	}

	/**
	 * The get-it button is shown exactly when next and previous are hidden, and the reverse.
	 */
	private void setButtonsVisible(boolean visible) {
		nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		prevButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		getItButton.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	private void setProgressVisible(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public Fragment newInstance(String string, int n) {
		Fragment fragment = new LyricsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", string);
		bundle.putInt("pos", n);
		fragment.setArguments(bundle);
		return fragment;
	}


	void setButtonsVisibleAsync(boolean isVisible) {
		// A null button means the view is not created yet, so the call is dropped rather than
		// posted.
		if (nextButton == null) {
			return;
		}
		host.runOnUiThread(() -> this.setButtonsVisible(isVisible));
	}

	void setProgressVisibleAsync(boolean isLoading) {
		if (progressBar == null) {
			return;
		}
		host.runOnUiThread(() -> this.setProgressVisible(isLoading));
	}

	/**
	 * Before Lollipop the image goes to the parallax view; otherwise the Ken Burns animation is
	 * paused around the swap.
	 */
	private void applyBitmap(Bitmap bitmap) {
		mainBitmap = bitmap;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			((ParallaxImageView) imageView).setMainBitmap(mainBitmap);
		} else {
			((KenBurnsView) imageView).pause();
			imageView.setImageBitmap(mainBitmap);
			((KenBurnsView) imageView).resume();
		}
		final Bitmap previousBitmap = thumbnailBitmap;
		thumbnailSet = false;
		// An unmeasured header (zero width or height) leaves thumbnailSet false, so
		// onScrollChanged builds the thumbnail later.
		if (rippleView.getWidth() != 0 && rippleView.getHeight() != 0) {
			thumbnailBitmap = ThumbnailUtils.extractThumbnail(mainBitmap, rippleView.getWidth(), rippleView.getHeight());
			rippleView.setDrawable(new BitmapDrawable(getResources(), thumbnailBitmap));
			// The old thumbnail is recycled only if it is none of the new thumbnail, the default
			// bitmap or the main bitmap, which are still in use.
			if (previousBitmap != null && previousBitmap != thumbnailBitmap && previousBitmap != defaultBitmap && previousBitmap != mainBitmap) {
				previousBitmap.recycle();
			}
			thumbnailSet = true;
		}
	}

	void setBitmapAsync(final Bitmap bitmap) {
		// A null bitmap is ignored, and before the view exists the bitmap is dropped and not
		// stored.
		if (bitmap == null || lyricsView == null) {
			return;
		}
		host.runOnUiThread(() -> this.applyBitmap(bitmap));
	}

	/**
	 * A value of another type leaves lyricsHtml unchanged but still re-renders it. Without a view,
	 * the text is kept and onCreateView renders it later.
	 */
	void setLyrics(Object object) {
		if (object == null) {
			return;
		}
		try {
			if (object instanceof String) {
				lyricsHtml = object.toString();
			} else
			if (object instanceof Integer) {
				lyricsHtml = host.getResources().getString((Integer) object);
			}

			if (lyricsView != null) {
				host.runOnUiThread(() -> this.updateLyricsText());
			} else {
				MediaRepository.log(Log.DEBUG, this, "lyricsText is null");
			}
		} catch (Exception e) {
			MediaRepository.log(Log.INFO, this, e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onImageChanged() {
		// Forces the next scroll event to re-extract the header thumbnail from the new image.
		thumbnailSet = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regularTypeface = MediaRepository.getInstance().getCondensedTypeface();
		// The symbol typeface is loaded only when debugEnabled is false, which is also the only
		// case where the badge text using it is set.
		if (!LiquidApplication.debugEnabled) {
			proTypeface = MediaRepository.getInstance().getSymbolTypeface();
		}
	}

	private void updateLyricsText() {
		lyricsView.setText(MediaRepository.getInstance().fromHtml(lyricsHtml));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_lyrics_data, container, false);
		scrollView4 = (StickyScrollView2) rootView.findViewById(R.id.scroll);
		lyricsView = (TextView) rootView.findViewById(R.id.textdata);
		rippleView = (RippleView2) rootView.findViewById(R.id.sticky);
		nextButton = (CircleNonAnimatedButtonShadow) scrollView4.findViewById(R.id.btnnext);
		prevButton = (CircleNonAnimatedButtonShadow) scrollView4.findViewById(R.id.btnprev);
		getItButton = (CircleNonAnimatedButtonShadow) scrollView4.findViewById(R.id.btngetIt);
		progressBar = (SmoothProgressBar) rootView.findViewById(R.id.SmoothProgress);
		scrollView4.setOnScrollViewListener(this);
		scrollView4.setListeners((MainActivity) host, this);
		setScrollView(scrollView4);
		setupTouchListener((MainActivity) host);
		scrollView4.setGestureListener((MainActivity) host);
		progressBar.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		prevButton.setVisibility(View.GONE);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			imageView = (ParallaxImageView) rootView.findViewById(R.id.img);
			((ParallaxImageView) imageView).setInvalidateParentListener(this);
		} else {
			imageView = (KenBurnsView) rootView.findViewById(R.id.img);
			RandomTransitionGenerator randomTransitionGenerator = new RandomTransitionGenerator(30000L, interpolator);
			((KenBurnsView) imageView).setTransitionGenerator(randomTransitionGenerator);
		}

		// A bitmap already held by this fragment is reapplied; otherwise the default theme bitmap
		// becomes the main one.
		if (mainBitmap != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				((ParallaxImageView) imageView).setMainBitmap(mainBitmap);
			} else {
				((KenBurnsView) imageView).pause();
				imageView.setImageBitmap(mainBitmap);
				((KenBurnsView) imageView).resume();
			}
		} else {
			mainBitmap = defaultBitmap;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				((ParallaxImageView) imageView).setMainBitmap(mainBitmap);
			} else {
				((KenBurnsView) imageView).pause();
				imageView.setImageBitmap(defaultBitmap);
				((KenBurnsView) imageView).resume();
			}
		}
		// 51 equals the scroll fade's minimum (0.2 × 255), so the header starts at the same alpha
		// scrolling can lower it to.
		rippleView.setBackAlpha(51);

		TypedArray attrStyles;
		attrStyles = inflater.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.headercolor2});
		// Falls back to 0 when the theme lacks headercolor2.
		int primaryDark = attrStyles.getColor(0, 0x000000);
		attrStyles.recycle();

		if (!LiquidApplication.debugEnabled) {
			rippleView.setBadgeText(true, getResources().getString(R.string.gopro), primaryDark, proTypeface);
		}
		rippleView.setTypeface(regularTypeface);
		lyricsView.setTypeface(regularTypeface);
		lyricsView.setText(MediaRepository.getInstance().fromHtml(lyricsHtml));
		lyricsView.setSingleLine(false);

		bindClickListeners();
		return rootView;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onDestroy() {
		// Stops the info fragment's tasks, then unhooks every listener set in onCreateView; the
		// thumbnail reference is dropped without being recycled.
		super.onDestroy();
		try {
			MainActivity mainActivity = (MainActivity) host;
			if (mainActivity.playbackFragment != null && mainActivity.playbackFragment.getSwipeyInfoFragment() != null) {
				mainActivity.playbackFragment.getSwipeyInfoFragment().stopAllTasks();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (scrollView4 != null) {
			scrollView4.setOnScrollViewListener(null);
			scrollView4.setListeners(null, null);
			scrollView4.setGestureListener(null);
		}

		if (imageView != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			((ParallaxImageView) imageView).setInvalidateParentListener(null);
		}

		if (rippleView != null) {
			rippleView.setOnClickListener(null);
		}


		if (nextButton != null) {
			nextButton.setOnClickListener(null);
		}

		if (prevButton != null) {
			prevButton.setOnClickListener(null);
		}

		if (getItButton != null) {
			getItButton.setOnClickListener(null);
		}
		thumbnailBitmap = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			((MainActivity) host).playbackFragment.getSwipeyInfoFragment().stopAllTasks();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike setLyrics, this sets the text on the view directly and does not post to the UI
	 * thread.
	 */
	private void readLyricsFile(String path) {
		BufferedReader bufferedReader = null;

		try {
			bufferedReader = new BufferedReader(new FileReader(path));

			// Cleared only after the file opened; if opening fails, the previous lyrics stay.
			// Lines "a" and "b" give "a<br>b<br>".
			lyricsHtml = "";
			String currentLine;
			while ((currentLine = bufferedReader.readLine()) != null) {
				lyricsHtml = String.format("%s%s", lyricsHtml, currentLine + "<br>");
			}

			if (lyricsView != null) {
				lyricsView.setText(MediaRepository.getInstance().fromHtml(lyricsHtml));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	void loadLyricsForPath(String path) {
		// The field keeps the requested path for saving, while the local variable of the same name
		// holds the resolved file path, which can be null.
		lyricsPath = path;
		if (lyricsView != null) {
			// Clears old text first, so nothing stale remains when no lyrics file is found.
			lyricsView.setText("");
		}
		String lyricsPath = MediaRepository.getInstance().getLyricsPath(this.lyricsPath, host);
		if (lyricsPath != null) {
			readLyricsFile(lyricsPath);
		}
	}

	@Override
	public void onScrollChanged(StickyScrollView2 scrollView, int l, int t, int oldL, int oldT) {
		// The thumbnail is cut from the image view's current bitmap to the header's size, and the
		// old one is recycled under the same rules as applyBitmap.
		if (!thumbnailSet) {
			final Bitmap previousBitmap = thumbnailBitmap;
			Bitmap inputBitmap = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? ((ParallaxImageView) imageView).getDrw() : ((KenBurnsView) imageView).getDrw();
			thumbnailBitmap = ThumbnailUtils.extractThumbnail(inputBitmap, rippleView.getWidth(), rippleView.getHeight());
			rippleView.setDrawable(new BitmapDrawable(getResources(), thumbnailBitmap));
			if (previousBitmap != null && previousBitmap != thumbnailBitmap && previousBitmap != defaultBitmap && previousBitmap != mainBitmap) {
				previousBitmap.recycle();
			}
			thumbnailSet = true;
		}
		// Example: image height 800, header 200, t = 300 gives 300/600 × 0.6 = 0.3, so alpha 76;
		// the factor is clamped to 0.2–1.0, giving alpha 51–255.
		float factor = Math.min((float) t / (float) (imageView.getHeight() - rippleView.getHeight()) * 0.6F, 1.0F);
		if (factor < 0.2F) {
			factor = 0.2F;
		}
		// Once the image has scrolled past the header (t ≥ 600 in the example), the overlay turns
		// on with a fixed alpha of 153.
		if (t < imageView.getHeight() - rippleView.getHeight()) {
			// Before Lollipop, the parallax view is shifted by the negative top of its visible
			// part.
			imageView.getLocalVisibleRect(visibleRect);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				((ParallaxImageView) imageView).setCurrentTranslation(-visibleRect.top);
			}
			rippleView.setOverlayEnabled(false);
			rippleView.setBackAlpha((int) (factor * 255.0F));
		} else {
			rippleView.setOverlayEnabled(true);
			rippleView.setBackAlpha(153);
		}
	}
}
