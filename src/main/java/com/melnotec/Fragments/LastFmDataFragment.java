/*
 * Shows HTML-derived text and a header image inside a sticky scroll view, with a progress bar for
 * loading. Callers push content through setData, setImage and setLoading, and each of these posts
 * its work to the host's UI thread, where showText, showBitmap or setProgressVisible update the
 * views. The last text and bitmap are kept in fields so that onCreateView can put them back when
 * the view is rebuilt. Until an image arrives, the theme's cover bitmap is used. Below Lollipop
 * the image view is a ParallaxImageView, otherwise a KenBurnsView, and every image update branches
 * on the SDK level the same way.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView2;
import app.kenburns.KenBurnsView;
import com.melnotec.R;
import com.melnotec.UI.ParallaxImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import app.kenburns.RandomTransitionGenerator;
import app.util.MainActivity;
import app.util.MediaRepository;

public class LastFmDataFragment extends GestureFragment implements
        StickyScrollView2.ScrollChangeListener, ParallaxImageView.ImageChangeListener {
    /**
     * Null until onCreateView runs; clearText, setData and setImage check it to skip view updates
     * before a view exists.
     */
    private TextView textView = null;
    /**
     * Last text shown, kept so onCreateView can apply it to a newly inflated view; starts empty.
     */
    private Spanned text = new SpannedString("");
    private StickyScrollView2 scrollView3;
    private ImageView imageView;
    /**
     * Bitmap currently on display; null until setImage delivers one or onCreateView falls back to
     * defaultBitmap.
     */
    private Bitmap currentBitmap;
    /**
     * Read from the shared theme manager once, when the fragment object is constructed.
     */
    private final Bitmap defaultBitmap =
            MediaRepository.getInstance().themeManager.coverBitmap;

    private Typeface typeface;
    private SmoothProgressBar progressBar;

    private final AccelerateDecelerateInterpolator interpolator =
            new AccelerateDecelerateInterpolator();

    /**
     * Reached only through setLoading's UI-thread post; GONE rather than INVISIBLE, so the bar
     * takes no layout space while hidden.
     */
    private void setProgressVisible (final boolean b) {
        progressBar.setVisibility( b ? View.VISIBLE : View.GONE );
    }

    /**
     * Stores the converted text so a recreated view can show it again, and sets LinkMovementMethod
     * so links inside the spans respond to taps.
     */
    private void showText (String s) {
        text = MediaRepository.getInstance().fromHtml( s );

        textView.setText( text );
        textView.setMovementMethod( LinkMovementMethod.getInstance() );
    }

    private void showBitmap (Bitmap bitmap){
        currentBitmap = bitmap;
        // The cast must match the class found at R.id.img, which onCreateView selects with the
        // same SDK check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((ParallaxImageView) imageView).setMainBitmap( bitmap );
        } else {
            ((KenBurnsView) imageView).pause();
            // The swap is bracketed by pause and resume on the KenBurnsView.
            imageView.setImageBitmap(currentBitmap);
            ((KenBurnsView) imageView).resume();
        }
    }

    /**
     * The stored text is reset even when no view exists yet, so a later onCreateView shows it
     * empty.
     */
    void clearText () {
        text = new SpannedString("");

        if (null!=textView ) {
            textView.setText( text );
            textView.setMovementMethod( LinkMovementMethod.getInstance() );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate( savedInstanceState );

        // Loaded once per fragment instance and applied to the text view on every onCreateView.
        typeface = MediaRepository.getInstance().getCondensedTypeface();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_lastfm_data, container, false);

        scrollView3 = view.findViewById( R.id.scroll );
        // The host is cast to MainActivity for the scroll, touch and gesture listeners, so a host
        // of any other class throws ClassCastException here.
        scrollView3.setListeners( (MainActivity) host, this );
        setScrollView( scrollView3 );
        setupTouchListener( (MainActivity) host );
        scrollView3.setGestureListener( (MainActivity) host );

        textView = view.findViewById( R.id.textdata );
        progressBar = (SmoothProgressBar) view.findViewById( R.id.SmoothProgress );
        progressBar.setVisibility( View.GONE );

        // The layout's R.id.img must be a ParallaxImageView below Lollipop and a KenBurnsView from
        // Lollipop on, or these casts fail.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            imageView = view.findViewById( R.id.img );
            ((ParallaxImageView) imageView).setInvalidateParentListener( this );
        } else {
            imageView = (KenBurnsView) view.findViewById( R.id.img );

            // Each newly created view gets its own generator, and all of them share the fragment's
            // interpolator.
            RandomTransitionGenerator generator =
                    new RandomTransitionGenerator(30000, interpolator);
            ((KenBurnsView) imageView).setTransitionGenerator(generator);
        }

        // Restores the bitmap held from before the view was recreated; otherwise falls back to the
        // theme cover and records it as current.
        if (currentBitmap!=null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ParallaxImageView) imageView).setMainBitmap( currentBitmap );
            } else {
                ((KenBurnsView) imageView).pause();
                imageView.setImageBitmap(currentBitmap);
                ((KenBurnsView) imageView).resume();
            }
        } else {
            currentBitmap = defaultBitmap;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ParallaxImageView) imageView).setMainBitmap( currentBitmap );
            } else {
                ((KenBurnsView) imageView).pause();
                imageView.setImageBitmap(defaultBitmap);
                ((KenBurnsView) imageView).resume();
            }
        }

        // Re-applies stored text so content set before a view recreation survives it.
        textView.setText( text );
        textView.setMovementMethod( LinkMovementMethod.getInstance() );
        textView.setTypeface( typeface );

        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDestroy(){
        super.onDestroy();

        // Exceptions while detaching listeners or releasing the playback fragment's swipey info
        // fragment are swallowed so the rest of teardown still runs.
        try {
            scrollView3.setListeners( null, null );
            ((MainActivity) host).playbackFragment.getSwipeyInfoFragment().release();
        } catch (Exception ignored) { }

        // Drops the scroll listener and, below Lollipop, the parallax invalidate listener.
        if (scrollView3!=null)
            scrollView3.setOnScrollViewListener( null );
        if (null!=imageView) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ParallaxImageView) imageView).setInvalidateParentListener( null );
            }
        }
    }

    @Override
    public void onPause () {
        super.onPause();

        // The same release as in onDestroy, done on every pause; failures are only logged.
        try {
            ((MainActivity) host).playbackFragment.getSwipeyInfoFragment().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks are required by the implemented interfaces and do nothing here.
     */
    @Override
    public void onImageChanged() { }

    @Override
    public void onScrollChanged(StickyScrollView2 stickyScrollView, int x, int y, int oldx, int oldy) { }

    /**
     * Builds a separate fragment carrying title and pos as arguments; the instance it is called on
     * serves only as a factory.
     */
    public Fragment newInstance (final String title, final int pos) {
        Fragment fragment = new LastFmDataFragment();
        Bundle args = new Bundle();
        args.putString( "title", title );
        args.putInt( "pos", pos );
        fragment.setArguments( args );
        return fragment;
    }

    void setLoading (final boolean loading) {
        // Skipped when no view exists yet; otherwise the visibility change is posted to the UI
        // thread.
        if (null!=progressBar)
            host.runOnUiThread( () -> setProgressVisible( loading ) );
    }

    /**
     * Accepts literal text or an Integer string resource id, which is resolved through the host's
     * resources; null and other types are ignored.
     */
    void setData (final Object o) {
        if (o!=null) {
            String s = null;

            // A failed lookup, such as Resources.NotFoundException for an unknown id, is logged
            // and leaves the text unchanged.
            try {
                if (o instanceof String)
                    s = o.toString();
                else if (o instanceof Integer)
                    s = host.getResources().getString( (int) o );

                if (s!=null&&textView!=null) {
                    final String myS = s;
                    host.runOnUiThread(() -> showText( myS ));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void setImage (final Bitmap o) {
        // textView stands in as the sign that onCreateView has run; imageView is assigned in the
        // same method.
        if (o!=null&&textView!=null) {
            host.runOnUiThread( () -> showBitmap( o ));
        }
    }
}
