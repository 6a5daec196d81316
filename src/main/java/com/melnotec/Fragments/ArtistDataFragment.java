/*
 * Shows an artist's description and header image, with a sticky header strip that shows a scaled
 * thumbnail of that image and fades in as the user scrolls. Before Lollipop the header image is a
 * ParallaxImageView; from Lollipop on it is a KenBurnsView, and every image access branches on the
 * SDK level the same way. Callers on any thread push state in through showButtons, showProgress,
 * setDescription and setImage, which post to the UI thread through host. setArtist loads text from
 * a file instead. The thumbnailSet flag is shared between setMainImage, onImageChanged,
 * onCreateView and onScrollChanged: whoever clears it makes the next scroll event rebuild the
 * thumbnail. The buttons forward to the activity's playback fragment.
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

public class ArtistDataFragment extends GestureFragment implements StickyScrollView2.ScrollChangeListener, ParallaxImageView.ImageChangeListener {


    /**
     * The image currently in the header. It survives a rebuilt view and is reapplied by
     * onCreateView. It is excluded from recycling when the thumbnail is replaced.
     */
    private Bitmap mainBitmap;
    /**
     * The theme cover, read once when the fragment is constructed. It is used when no image has
     * been set. It is compared by identity so that it is never recycled and is never passed to
     * saveInfoText.
     */
    private final Bitmap defaultBitmap= MediaRepository.getInstance().themeManager.coverBitmap;
    /**
     * Scaled copy of the header image drawn on stickyRipple. When it is replaced, the old one is
     * recycled unless it is still the default, the main or the source bitmap.
     */
    private Bitmap thumbnail;

    private ImageView image;
    /**
     * Reused on every scroll event rather than allocated each time.
     */
    private final Rect visibleRect=new Rect();

    /**
     * False means the next onScrollChanged rebuilds the thumbnail from the image view's current
     * bitmap.
     */
    private boolean thumbnailSet=false;
    private String artistName=null;

    private StickyScrollView2 scrollView5;
    private TextView textView=null;
    private RippleView2 stickyRipple;
    private SmoothProgressBar progressBar;
    private CircleNonAnimatedButtonShadow nextButton;
    private CircleNonAnimatedButtonShadow prevButton;
    private CircleNonAnimatedButtonShadow getItButton;
    /**
     * Last description as styled text. onCreateView can restore it and onActionClick can save it.
     * It starts empty so that toString never meets null.
     */
    private Spanned text = new SpannedString("");
    private Typeface typeface;
    private Typeface goProTypeface;
    private final AccelerateDecelerateInterpolator interpolator=new AccelerateDecelerateInterpolator();

    /**
     * Instance factory that returns a new fragment carrying "title" and "pos" arguments; it does
     * not touch this instance.
     */
    public Fragment newInstance(String text, int displayedPosition) {
        Fragment f = new ArtistDataFragment();
        Bundle b = new Bundle();
        b.putString("title", text);
        b.putInt("pos", displayedPosition);
        f.setArguments(b);
        return f;
    }


    /**
     * Safe to call before the view exists: a null nextButton (no view yet) makes it a no-op, and
     * the request is not remembered.
     */
    void showButtons(final boolean on){
        if(nextButton!=null)
            host.runOnUiThread(()->{
                updateButtons(on);
            });
    }

    /**
     * Same guard and thread hop as showButtons, keyed on progressBar.
     */
    void showProgress(final boolean on){
        if(progressBar!=null)
            host.runOnUiThread(()->{
                setProgressVisibility(on);
            });
    }

    /**
     * Accepts either a String or an Integer string-resource id; other types are ignored. Any
     * exception, such as an unknown resource id, is swallowed. The text is parsed as HTML by
     * displayText.
     */
    void setDescription(Object txt) {
        if(txt==null)return;

        try {
            String str = null;
            if (txt instanceof String) {
                str = txt.toString();
            }
            else if (txt instanceof Integer)
                str = host.getResources().getString((Integer) txt);
            // A description that arrives before onCreateView has found textView is dropped, not
            // stored for later.
            if (str != null && textView != null) {
                final String description = str;
                host.runOnUiThread(()->{
                    displayText(description);
                });

            }
        }catch (Exception e){}
    }


    /**
     * textView stands in as the check that the view exists, so an image sent before view creation
     * is ignored.
     */
    void setImage(Bitmap bitmap) {
        if (bitmap != null && textView != null)
            host.runOnUiThread(() -> {
                setMainImage(bitmap);
            });
    }

    @Override
    public void onImageChanged() {
        thumbnailSet=false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both typefaces are fetched here because onCreateView needs them. The symbol typeface is
        // loaded only when debug is off, the same condition under which the badge is drawn.
        typeface = MediaRepository.getInstance().getCondensedTypeface();
        if(!LiquidApplication.debugEnabled)
            goProTypeface= MediaRepository.getInstance().getSymbolTypeface();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_artist_data, container, false);

        // Reads headercolor2 from the theme, falling back to 0, for the badge colour. The
        // TypedArray must be recycled after use.
        final TypedArray a = inflater.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.headercolor2});
        int headerClr = a.getColor(0, 0);
        a.recycle();

        scrollView5 = rootView.findViewById(R.id.scroll);
        // Registers host and this fragment on the scroll view so that onScrollChanged receives
        // scroll positions.
        scrollView5.setListeners((MainActivity) host,this);
        setScrollView(scrollView5);
        setupTouchListener((MainActivity) host);
        scrollView5.setGestureListener((MainActivity) host);
        textView = rootView.findViewById(R.id.textdata);
        stickyRipple = rootView.findViewById(R.id.sticky);
        nextButton =scrollView5.findViewById(R.id.btnnext);
        prevButton =scrollView5.findViewById(R.id.btnprev);
        getItButton = scrollView5.findViewById(R.id.btngetIt);


        progressBar= rootView.findViewById(R.id.SmoothProgress);


        if(!LiquidApplication.debugEnabled){
            stickyRipple.setBadgeText(true,getResources().getString(R.string.gopro),headerClr,goProTypeface);

        }

        // Progress and the next/prev buttons start hidden while getItButton starts visible;
        // updateButtons later keeps that pairing opposite.
        progressBar.setVisibility(View.GONE);

        nextButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);


        // Parallax image before Lollipop, animated Ken Burns image from Lollipop on
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            // The same id is cast to ParallaxImageView here and to KenBurnsView below, so the
            // layout used at each API level must supply the matching class.
            image = rootView.findViewById(R.id.img);
            ((ParallaxImageView)image).setInvalidateParentListener(this);
        }
        else{
            image = rootView.findViewById(R.id.img);
            RandomTransitionGenerator generator = new RandomTransitionGenerator(30000, interpolator);
            KenBurnsView kenBurns = (KenBurnsView) image;
            kenBurns.setTransitionGenerator(generator);

        }




        // The new header has no thumbnail yet, so onScrollChanged builds one.
        thumbnailSet=false;

        // mainBitmap is still set when the view is rebuilt for a fragment that already received an
        // image. Otherwise the theme cover becomes mainBitmap, so later identity checks treat it
        // as the current image.
        if(mainBitmap!=null){
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
                ((ParallaxImageView)image).setMainBitmap(mainBitmap);
            else {
                ((KenBurnsView)image).pause();
                image.setImageBitmap(mainBitmap);
                ((KenBurnsView)image).resume();
            }
        }
        else{
            mainBitmap=defaultBitmap;
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
                ((ParallaxImageView)image).setMainBitmap(defaultBitmap);
            else {
                ((KenBurnsView)image).pause();
                image.setImageBitmap(defaultBitmap);
                ((KenBurnsView)image).resume();
            }
        }






        // Restores text set while no view existed, for example by setArtist. LinkMovementMethod
        // makes links in the spanned text respond to taps.
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());



        // 0x33 is 51, which equals 0.2 × 255, the lowest alpha onScrollChanged allows, so the
        // header starts at its scrolled-to-top look.
        stickyRipple.setBackAlpha(0x33);
        stickyRipple.setTypeface(typeface);
        textView.setTypeface(typeface);
        setupClickListeners();

        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The try covers a scroll view that was never created and any failure reaching the info
        // fragment. The null checks below handle the remaining views individually.
        try {
            scrollView5.setListeners(null, null);
            ((MainActivity)host).playbackFragment.getSwipeyInfoFragment().stopAllTasks();
        } catch (Exception e) {

        }
        if(scrollView5!=null)
            scrollView5.setOnScrollViewListener(null);

        if(image!=null&&Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
            ((ParallaxImageView)image).setInvalidateParentListener(null);

        if(stickyRipple !=null)
            stickyRipple.setOnClickListener(null);


        if(nextButton!=null)
            nextButton.setOnClickListener(null);

        if(prevButton!=null)
            prevButton.setOnClickListener(null);
        if(getItButton!=null)
            getItButton.setOnClickListener(null);

        // The thumbnail reference is dropped here without being recycled.
        thumbnail = null;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Background tasks of the info fragment are also stopped on every pause; failures are only
        // printed.
        try {
            ((MainActivity)host).playbackFragment.getSwipeyInfoFragment().stopAllTasks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the old artist's text at once, then reads the info file synchronously on the calling
     * thread when getInfoPath returns a path. The artist name stays set even if no file exists,
     * which enables onActionClick.
     */
    void setArtist(String artist) {
        artistName = artist;
        text = new SpannedString("");
        if(textView!=null) {
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        String dir = MediaRepository.getInstance().getInfoPath(artistName, host);
        if (dir != null)
            loadTextFile(dir);
    }

    /**
     * Runs on the UI thread through setImage. If stickyRipple has not been laid out yet (width or
     * height 0), the flag stays false and the first scroll event builds the thumbnail instead.
     */
    private void setMainImage(final Bitmap bitmap){
        this.mainBitmap=bitmap;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
            ((ParallaxImageView)image).setMainBitmap(bitmap);
        else {
            ((KenBurnsView)image).pause();
            image.setImageBitmap(mainBitmap);
            ((KenBurnsView)image).resume();
        }


        Bitmap tmp=thumbnail;
        thumbnailSet=false;
        if(stickyRipple.getWidth()!=0&&stickyRipple.getHeight()!=0){
            thumbnail = ThumbnailUtils.extractThumbnail(mainBitmap,
                    stickyRipple.getWidth(), stickyRipple.getHeight());
            stickyRipple.setDrawable(new BitmapDrawable(getResources(), thumbnail));
            // The identity checks keep the default, the current main image and the new thumbnail
            // from being recycled while something may still draw them.
            if (tmp != null && tmp != thumbnail && tmp != defaultBitmap && tmp != mainBitmap)
                tmp.recycle();
            thumbnailSet=true;
        }
    }

    /**
     * The string is treated as HTML, so plain line breaks are lost unless written as tags.
     */
    private void displayText(String str){
        text = MediaRepository.getInstance().fromHtml(str);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Appends "<br>" after each line so that line breaks survive HTML parsing; lines "A" and "B"
     * become "A<br>B<br>". On an IOException, whatever was read so far is still shown, and a
     * missing file yields empty text. The reader is closed in finally whether or not reading
     * succeeded.
     */
    private void loadTextFile(String filename) {
        StringBuilder myText = new StringBuilder();

        BufferedReader in = null;
        try {

            in = new BufferedReader(new FileReader(filename));
            for (String str; (str = in.readLine()) != null; ) {
                myText.append(str).append("<br>");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        text = MediaRepository.getInstance().fromHtml(myText.toString());
        if(textView!=null) {
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Requires the four views found in onCreateView and a host that is a MainActivity.
     */
    private void setupClickListeners() {
        final MainActivity mainAct=(MainActivity)host;
        stickyRipple.setOnClickListener((View v) -> {
            onActionClick(mainAct, v);
        });

        nextButton.setOnClickListener((View v) -> {
            onNextClick(mainAct, v);
        });

        prevButton.setOnClickListener((View v) -> {
            onPrevClick(mainAct, v);
        });

        getItButton.setOnClickListener((View v) -> {
            onGetItClick(v);
        });
    }

    /**
     * Does nothing until setArtist has named an artist. It saves the bitmap the image view
     * currently holds, or null when that is the theme cover. toString drops the text's styling.
     */
    private void onActionClick(MainActivity mainActivity,View v){
        MediaRepository.getInstance().vibrate();
        Bitmap img=null;
        if(artistName!=null){
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
                img=((ParallaxImageView)image).getDrw();
            else
                img=((KenBurnsView)image).getDrw();
            MediaRepository.getInstance().saveInfoText(mainActivity, (img == defaultBitmap) ?
                    null:img,text.toString(),artistName);
        }
    }
    
    
    /**
     * The fingerprint page is set to 1 before stepping to the next result; onPrevClick does the
     * same before stepping back.
     */
    private static void onNextClick(MainActivity mainActivity,View v){
        MediaRepository.getInstance().vibrate();
        mainActivity.playbackFragment.getSwipeyInfoFragment().setFingerprintPage(1);
        mainActivity.playbackFragment.getSwipeyInfoFragment().nextResult();
    }
    
    private static void onPrevClick(MainActivity mainActivity,View v){
        MediaRepository.getInstance().vibrate();
        mainActivity.playbackFragment.getSwipeyInfoFragment().setFingerprintPage(1);
        mainActivity.playbackFragment.getSwipeyInfoFragment().previousResult();
    }
    
    /**
     * The device vibrates on every tap, even when no network is found.
     */
    private void onGetItClick(View v){
        MediaRepository.getInstance().vibrate();
        // The artist lookup starts and the event is logged only while the network is there.
        if(MediaRepository.getInstance().dataCache.isNetworkAvailable(host)) {
            ((MainActivity)host).playbackFragment.getSwipeyInfoFragment().setFingerPrintTags(1);
            LiquidApplication.logEvent("UI", "UiEvent", "Artist data");
        }
    }

    /**
     * First rebuilds the thumbnail if flagged; unlike setMainImage, this path does not check the
     * header's size. Then it fades the header according to how far the image has scrolled out of
     * view.
     */
    @Override
    public void onScrollChanged(StickyScrollView2 scrollView2, int x, int y, int oldX, int oldY) {

        if(!thumbnailSet){
            Bitmap tmp=thumbnail;
            Bitmap img=null;
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
                img= ((ParallaxImageView)image).getDrw();
            else
                img= ((KenBurnsView)image).getDrw();

            thumbnail = ThumbnailUtils.extractThumbnail(img,
                    stickyRipple.getWidth(), stickyRipple.getHeight());
            stickyRipple.setDrawable(new BitmapDrawable(getResources(), thumbnail));
            if (tmp != null && tmp != thumbnail && tmp != defaultBitmap && tmp != img)
                tmp.recycle();
            thumbnailSet=true;
        }

        // Header background fades in as the image scrolls away, clamped to 0.2..1
        float alpha = (float) y / (image.getHeight() - stickyRipple.getHeight());
        // Example with an image 600 tall and a header 100 tall, giving a range of 500: at y=250,
        // 0.5 × 0.6 = 0.3, so alpha is 76. At y=100, 0.12 is raised to 0.2, giving 51. Just below
        // 500 it approaches 0.6, or 153, which is the 0x99 used once past the range, so the fade
        // has no jump.
        alpha = 0.6f * alpha;
        alpha = Math.min(1f, alpha);
        if (alpha < 0.2f) alpha = 0.2f;
        // While part of the image is still visible, pre-Lollipop parallax is shifted by how much
        // of the image has scrolled off, and the overlay stays off. Past that point the overlay
        // turns on at a fixed alpha.
        if (y < (image.getHeight() - stickyRipple.getHeight())) {
            image.getLocalVisibleRect(visibleRect);

            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
                ((ParallaxImageView)image).setCurrentTranslation(-visibleRect.top);

            stickyRipple.setOverlayEnabled(false);
            stickyRipple.setBackAlpha((int) (alpha * 255));
        } else {
            stickyRipple.setOverlayEnabled(true);
            stickyRipple.setBackAlpha(0x99);
        }

    }


    /**
     * getItButton is always in the opposite state to next and prev.
     */
    private void updateButtons(boolean on) {
        nextButton.setVisibility(on?View.VISIBLE:View.GONE);
        prevButton.setVisibility(on?View.VISIBLE:View.GONE);
        getItButton.setVisibility(on?View.GONE:View.VISIBLE);
    }

    private void setProgressVisibility(boolean on) {
        progressBar.setVisibility(on?View.VISIBLE:View.GONE);
    }

}
