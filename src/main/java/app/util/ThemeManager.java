/*
 * Applies the user's chosen color theme to the main activity and prepares everything the UI draws
 * in that theme. onActivityCreate is the entry point: it reads the saved theme index, sets the
 * matching style, reads scrollbar drawables and colors from the theme, builds a background
 * drawable, pre-renders tinted icon bitmaps and placeholder covers, and finally builds the Glide
 * request options that use those covers. changeTheme saves a new index, releases the bitmaps
 * through releaseBitmaps and restarts the activity, so onActivityCreate runs again with the new
 * choice. The offset getters read the status and navigation bar heights measured or set here.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Priority;
import com.melnotec.R;
import com.melnotec.UI.GlowDrawable;
import com.melnotec.UI.SpinningCoverDrawable;

import app.artwork.ClearGlideCacheTask;
import transform.BadgeTransform;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.icons.BackArrowIcon;
import app.icons.BannerIcon;
import app.icons.BarChartIcon;
import app.icons.BarsIcon;
import app.icons.BasketIcon;
import app.icons.BellIconDrawable;
import app.icons.CardIcon;
import app.icons.CastIcon;
import app.icons.DownloadIcon;
import app.icons.DownloadIcon2;
import app.icons.ExternalLinkIconPainter;
import app.icons.FullscreenIcon;
import app.icons.IconPainter;
import app.icons.LinesIcon;
import app.icons.ListIcon;
import app.icons.LocationPinIcon;
import app.icons.MicIcon;
import app.icons.PinIcon;
import app.icons.PinOutlineIcon;
import app.icons.PlayIcon;
import app.icons.PlusCircleIcon;
import app.icons.PrinterIcon;
import app.icons.RecordIcon;
import app.icons.RingBadgeIcon;
import app.icons.RingIcon;
import app.icons.SearchIcon;
import app.icons.SettingsIconDrawable;
import app.icons.ShareIcon;
import app.icons.StackedBarsIcon;
import app.icons.SyncIcon;
import app.icons.TextFormatIcon;
import app.icons.TrashIconPainter;
import app.icons.UserIcon;
import app.icons.VectorIconBase;
import app.icons.ViewListIcon;

public class ThemeManager {
    /**
     * Set only by applyTheme: 0 for indices 0 to 10 and for unknown indices, 1 for indices 11 to
     * 13. onActivityCreate builds a GlowDrawable background for 0 and a SpinningCoverDrawable for
     * any other value.
     */
    private int themeVariant;
    /**
     * Saved under the key "cTheme" in the "themePref" preferences. onActivityCreate passes the
     * current value as the default when reading, so with nothing saved a new instance starts at 0.
     */
    public int themeIndex = 0;

    /**
     * Read from four theme attributes in onActivityCreate and pushed into views by
     * applyScrollbarDrawables.
     */
    private Drawable verticalThumbDrawable, verticalTrackDrawable;
    private Drawable horizontalThumbDrawable, horizontalTrackDrawable;

    /**
     * The L1Height dimension truncated to whole pixels, although the field is a float.
     */
    public float headerHeight;
    /**
     * Computed in onActivityCreate from two dimensions minus the measured navigation bar height.
     */
    public float extraHeight;

    /**
     * Written only through setBaseOffset and read by both offset getters.
     */
    private int statusBarHeight;

    /**
     * Measured in onActivityCreate as the gap between the real and the usable display height, or 0
     * when there is no gap.
     */
    private float navigationBarHeight;

    /**
     * Sets the style and the color-background flag, sets themeVariant and logs the choice. Any
     * index outside 1 to 13, including negative ones, takes the default branch. Cases 11, 12 and
     * 13 reuse the styles of cases 10, 6 and 5 and differ only in themeVariant. For example, index
     * 12 gets the same style as 6, but with variant 1 it gets a spinning-cover background. Returns
     * the cacheState value, which onActivityCreate stores in cacheStateFlag.
     */
    private int applyTheme(MainActivity activity, int themeIndex) {
        // Starts at 1. Only the default branch and cases 1, 4, 8 and 9 set it to 0, so indices 2,
        // 3, 5, 6, 7 and 10 to 13 return 1.
        int cacheState = 1;

        // The default label comes first in the switch, but it still matches only when no case
        // does.
        switch (themeIndex) {
            default:
                cacheState = 0;
                activity.setTheme(R.style.LiquidtrixxTheme);
                activity.setUseColorBackground(true);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "BLUE");
                break;
            case 1:
                cacheState = 0;
                activity.setTheme(R.style.LiquidtrixxTheme2);
                activity.setUseColorBackground(true);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "BLACK");
                break;
            case 2:
                activity.setTheme(R.style.LiquidtrixxTheme3);
                activity.setUseColorBackground(true);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "MINT");
                break;
            case 3:
                activity.setTheme(R.style.LiquidtrixxTheme4);
                activity.setUseColorBackground(true);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "NEPTUNE");
                break;
            case 4:
                cacheState = 0;
                activity.setTheme(R.style.LiquidtrixxTheme5);
                activity.setUseColorBackground(false);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "GRADIENTBLUE");
                break;
            case 5:
                activity.setTheme(R.style.LiquidtrixxTheme6);
                activity.setUseColorBackground(false);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "GRADIENTMINT");
                break;
            case 6:
                activity.setTheme(R.style.LiquidtrixxTheme7);
                activity.setUseColorBackground(false);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "GRADIENTNEPTUNE");
                break;
            case 7:
                activity.setTheme(R.style.LiquidtrixxTheme8);
                activity.setUseColorBackground(true);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "DEEPRED");
                break;
            case 8:
                cacheState = 0;
                activity.setTheme(R.style.LiquidtrixxTheme9);
                activity.setUseColorBackground(false);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "ALLGREEN");
                break;
            case 9:
                cacheState = 0;
                activity.setTheme(R.style.LiquidtrixxTheme10);
                activity.setUseColorBackground(false);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "BLACKSTAR");
                break;
            case 10:
                activity.setTheme(R.style.LiquidtrixxTheme11);
                activity.setUseColorBackground(false);
                themeVariant = 0;
                LiquidApplication.logEvent("ChosenTheme", "name", "SILVERARROW");
                break;
            case 11:
                activity.setTheme(R.style.LiquidtrixxTheme11);
                activity.setUseColorBackground(false);
                themeVariant = 1;
                LiquidApplication.logEvent("ChosenTheme", "name", "DYNAMICSILVER");
                break;
            case 12:
                activity.setTheme(R.style.LiquidtrixxTheme7);
                activity.setUseColorBackground(false);
                themeVariant = 1;
                LiquidApplication.logEvent("ChosenTheme", "name", "DYNAMICNEPTUNE");
                break;
            case 13:
                activity.setTheme(R.style.LiquidtrixxTheme6);
                activity.setUseColorBackground(false);
                themeVariant = 1;
                LiquidApplication.logEvent("ChosenTheme", "name", "DYNAMICMINT");
                break;
        }

        return cacheState;
    }

    /**
     * Either a GlowDrawable or a SpinningCoverDrawable, chosen by themeVariant in
     * onActivityCreate. releaseBitmaps stops the spinning kind and recycles its bitmaps before
     * dropping the reference.
     */
    public Drawable backgroundDrawable;

    // swaps the scrollbar drawables through reflection on older platforms
    public void applyScrollbarDrawables(View scrollView) {
        // On API levels above O the method does nothing. Otherwise it follows the View field
        // mScrollCache to that object's scrollBar field. If either lookup throws, the method
        // returns early, and this includes a null cache making getClass throw, so no drawable is
        // set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {

            Object scrollCache = null;
            try {
                Field f;
                f = View.class.getDeclaredField("mScrollCache");
                f.setAccessible(true);
                scrollCache = f.get(scrollView);
                f = scrollCache.getClass().getDeclaredField("scrollBar");
                f.setAccessible(true);
                scrollCache = f.get(scrollCache);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The vertical setters share one try block, so if the thumb setter fails the track
            // setter is skipped. Errors are swallowed so the horizontal pair below is still tried.
            try {
                Method method = scrollCache.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
                method.setAccessible(true);
                method.invoke(scrollCache, verticalThumbDrawable);

                method = scrollCache.getClass().getDeclaredMethod("setVerticalTrackDrawable", Drawable.class);
                method.setAccessible(true);
                method.invoke(scrollCache, verticalTrackDrawable);

            } catch (Exception e) {
            }

            // Handled apart from the vertical pair so a failure in one orientation does not block
            // the other.
            try {
                Method method = scrollCache.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                method.setAccessible(true);
                method.invoke(scrollCache, horizontalThumbDrawable);

                method = scrollCache.getClass().getDeclaredMethod("setHorizontalTrackDrawable", Drawable.class);
                method.setAccessible(true);
                method.invoke(scrollCache, horizontalTrackDrawable);

            } catch (Exception e) {
            }
        }
    }

    /**
     * All filled from theme attributes in onActivityCreate. bgColor is always a copy of
     * backgroundColor.
     */
    public int bgColor, mainColor, highlightColor;
    public int seekTickColor;
    public int subtitleColor;
    public int backgroundColor;
    public int panelColor;
    public int secondaryColor;

    /**
     * Built once per onActivityCreate from the two text highlight attributes, falling back to
     * 0xFFFF4444 when an attribute is missing.
     */
    public ForegroundColorSpan highlightTextSpan;
    public BackgroundColorSpan highlightBackgroundSpan;

    /**
     * The artist drawable at half size, drawn over mainColor. It is also the source scaled down
     * into smallCoverBitmap.
     */
    public Bitmap coverBitmap = null;

    public Drawable defaultCoverDrawable; // is set in onActivityCreate()
    public Drawable checkerboardDrawable;  // is set in onActivityCreate()
    /**
     * A 150dp square that frames a shrunken coverBitmap. It feeds defaultCoverDrawable through
     * createCircularBitmap.
     */
    private Bitmap smallCoverBitmap = null;

    public Bitmap headerBitmap = null;

    /**
     * Every bitmap here is rendered in onActivityCreate and recycled and nulled by releaseBitmaps.
     */
    public Bitmap dateSortIcon = null, artistSortIcon = null, backArrowIcon = null, nameSortIcon = null, plusCircleIcon = null;
    public Bitmap ringBadgeIcon = null, saveIcon = null, playingBitmap = null, faviconBitmap = null, trashIcon = null;
    public Bitmap castIcon = null, optionsIcon = null, optionsIconActive = null, infoIcon = null, infoIconActive = null;
    public Bitmap playlistIcon = null, playlistIconActive = null, eqIcon = null, eqIconActive = null, visualsIcon = null, visualsIconActive = null;
    public Bitmap shareDarkBitmap = null, shareLightBitmap = null, recognizerDarkBitmap = null, recognizerLightBitmap = null, likeOffDarkBitmap = null, likeOnDarkBitmap = null, likeOffLightBitmap = null, likeOnLightBitmap = null;
    public Bitmap fullscreenIcon = null, windowModeIcon = null, searchIcon = null, mailIcon = null, newPlaylistIcon = null;
    public Bitmap syncIcon = null, dragBitmap = null, tagIcon = null;

    /**
     * Holds applyTheme's return value: 0 or 1.
     */
    public int cacheStateFlag = 0; // is set in onActivityCreate()

    /**
     * Converts the dp size to pixels by multiplying by density and truncating. For example, 24dp
     * at density 2.75 gives 66, so the result is a 66x66 ARGB_8888 bitmap. The icon is released
     * after drawing, so an icon object passed here must not be drawn again.
     */
    public Bitmap renderScaledBitmap(VectorIconBase icon, int iconSize, int iconColor)
    {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        int scaledSize = (int) (iconSize * LiquidApplication.density);

        Bitmap bitmap = Bitmap.createBitmap(scaledSize, scaledSize, config);
        Canvas canvas = new Canvas(bitmap);

        icon.drawContent(canvas, scaledSize, scaledSize, iconColor, LiquidApplication.density);
        icon.release();

        return bitmap;
    }

    /**
     * Works like renderScaledBitmap but calls the icon's two-color draw with separate fill and
     * stroke colors. Only the record icon uses it.
     */
    private Bitmap renderBitmap(VectorIconBase icon, int iconSize, int fillColor, int strokeColor)
    {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        int scaledSize = (int) (iconSize * LiquidApplication.density);

        Bitmap bitmap = Bitmap.createBitmap(scaledSize, scaledSize, config);
        Canvas canvas = new Canvas(bitmap);

        icon.draw(canvas, scaledSize, scaledSize, fillColor, strokeColor, LiquidApplication.density);
        icon.release();

        return bitmap;
    }

    /**
     * Crops a bitmap to a circle and strokes a ring around it. The output has the input's size,
     * and the circle's radius is half the width, so a non-square input still gets a circle sized
     * by its width. The ring's stroke is centered on the circle's edge, which touches the bitmap
     * bounds, so the outer half of the stroke falls outside the bitmap at the four extreme points.
     */
    private static Bitmap createCircularBitmap(Bitmap bitmapToCrop, int color, float strokeWidth) {
        Bitmap outputBitmap = Bitmap.createBitmap(
                bitmapToCrop.getWidth(),
                bitmapToCrop.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(outputBitmap);

        Paint colorPaint = new Paint();
        Rect bitmapSrc = new Rect(0, 0, bitmapToCrop.getWidth(), bitmapToCrop.getHeight());

        // The destination runs from -0.3 to 1.3 times the size on each axis. That is a 1.6x
        // enlargement still centered on the middle. For a width of 100, it spans -30 to 130, 160
        // pixels wide, centered at 50, so the source's edges fall outside the circle.
        int extraW = (int) (bitmapToCrop.getWidth() * 1.3);
        int extraH = (int) (bitmapToCrop.getHeight() * 1.3);

        Rect bitmapDst = new Rect(
                -(extraW - bitmapSrc.width()),
                -(extraH - bitmapSrc.height()),
                extraW,
                extraH
        );

        colorPaint.setAntiAlias(true);

        Paint ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(color);
        ringPaint.setStrokeWidth(strokeWidth);

        // Clears the whole canvas to fully transparent, so pixels outside the disc stay clear.
        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawCircle(
                bitmapToCrop.getWidth() >> 1,
                bitmapToCrop.getHeight() >> 1,
                bitmapToCrop.getWidth() >> 1, colorPaint
        );

        // With SRC_IN, the bitmap drawn next keeps pixels only where the opaque disc was drawn,
        // which cuts it to the circle.
        colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmapToCrop, bitmapSrc, bitmapDst, colorPaint);

        canvas.drawCircle(
                bitmapToCrop.getWidth() >> 1,
                bitmapToCrop.getHeight() >> 1,
                bitmapToCrop.getWidth() >> 1,
                ringPaint
        );

        return outputBitmap;
    }

    /**
     * Compares the display height from getMetrics with the one from getRealMetrics and returns the
     * gap. For example, a real height of 2400 and a usable height of 2274 give 126. It returns 0
     * when the real height is not larger.
     */
    private int getNavigationBarHeight(Activity activity) {

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int usableHeight = metrics.heightPixels;

        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        int realHeight = metrics.heightPixels;

        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    /**
     * Built by initGlideRequests. All four use a 30000 ms timeout and normal priority.
     */
    public com.bumptech.glide.request.RequestOptions coverRequest;
    public com.bumptech.glide.request.RequestOptions checkerRequest;
    public com.bumptech.glide.request.RequestOptions noImageRequest;
    public com.bumptech.glide.request.RequestOptions gproRequest;

    public int maxCoverSize = 800;

    /**
     * Reads smallCoverBitmap and defaultCoverDrawable through MediaRepository's shared
     * ThemeManager rather than this instance. It therefore relies on that shared instance being
     * one whose onActivityCreate has already built the small cover and set highlightColor.
     */
    private void initGlideRequests(Context context) {
        // The ring is drawn in highlightColor with a stroke width of density pixels, which is 1dp.
        defaultCoverDrawable =
                new BitmapDrawable(context.getResources(),
                        createCircularBitmap(MediaRepository.getInstance().themeManager.smallCoverBitmap, highlightColor, LiquidApplication.density));

        // Shows the circular default cover while loading and crops the loaded image to a circle to
        // match it.
        coverRequest = new com.bumptech.glide.request.RequestOptions()
                .timeout(30000)
                .placeholder(MediaRepository.getInstance().themeManager.defaultCoverDrawable)
                .priority(Priority.NORMAL)
                .transform(new CircleCrop());

        checkerRequest = new com.bumptech.glide.request.RequestOptions()
                .timeout(30000)
                .placeholder(R.drawable.checkerboard)
                .fitCenter()
                .priority(Priority.NORMAL);

        noImageRequest = new com.bumptech.glide.request.RequestOptions()
                .timeout(30000)
                .error(R.drawable.no_image)
                .priority(Priority.NORMAL);

        // Same placeholder as coverRequest, but with BadgeTransform drawing the gopro string
        // resource instead of a circle crop.
        gproRequest = new com.bumptech.glide.request.RequestOptions()
                .timeout(30000)
                .placeholder(MediaRepository.getInstance().themeManager.defaultCoverDrawable)
                .priority(Priority.NORMAL)
                .transform(new BadgeTransform(context.getResources().getString(R.string.gopro)));
    }

    /**
     * A FragmentActivity is a Context, so this only forwards to initGlideRequests.
     */
    private void initGlideRequestsFor(FragmentActivity activity) {
        initGlideRequests(activity);
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    public int getThemeVariant() {
        return themeVariant;
    }

    /**
     * Returns 0 while layout is suspended. Otherwise it returns status plus navigation bar height,
     * with the float height truncated. For example, 63 plus 126.0 gives 189.
     */
    public int getContentOffset() {
        return layoutSuspended ? 0 : statusBarHeight + (int)navigationBarHeight;
    }

    /**
     * Returns only the status bar part, and 0 while layout is suspended.
     */
    public int getBaseOffset() {
        return layoutSuspended ? 0 : statusBarHeight;
    }

    /**
     * Fixed at 60, whatever the display reports.
     */
    public int getRefreshRate() {
        return 60;
    }

    /**
     * Radius in pixels for blurring cover art behind the spinning cover: 8dp at the current density.
     */
    public int getBlurRadius() {
        return (int) (8 * LiquidApplication.density);
    }

    /**
     * Recycles each owned bitmap and sets its field to null. A second call therefore skips fields
     * that are already null. Anything still holding one of these bitmaps must not draw it
     * afterwards. The spinning background is stopped before its bitmaps are recycled, while a
     * GlowDrawable is only dropped.
     */
    public void releaseBitmaps() {
        if (backgroundDrawable instanceof SpinningCoverDrawable) {
            ((SpinningCoverDrawable)backgroundDrawable).stop();
            ((SpinningCoverDrawable)backgroundDrawable).recycleBitmaps();
            backgroundDrawable = null;
        }
        else if (backgroundDrawable instanceof GlowDrawable) {
            backgroundDrawable = null;
        }

        if (coverBitmap!=null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }

        if (smallCoverBitmap!=null) {
            smallCoverBitmap.recycle();
            smallCoverBitmap = null;
        }

        if (headerBitmap!=null) {
            headerBitmap.recycle();
            headerBitmap = null;
        }

        if (dateSortIcon!=null) {
            dateSortIcon.recycle();
            dateSortIcon = null;
        }

        if (artistSortIcon!=null) {
            artistSortIcon.recycle();
            artistSortIcon = null;
        }

        if (backArrowIcon!=null) {
            backArrowIcon.recycle();
            backArrowIcon = null;
        }

        if (nameSortIcon!=null) {
            nameSortIcon.recycle();
            nameSortIcon = null;
        }

        if (plusCircleIcon!=null) {
            plusCircleIcon.recycle();
            plusCircleIcon = null;
        }

        if (ringBadgeIcon!=null) {
            ringBadgeIcon.recycle();
            ringBadgeIcon = null;
        }

        if (saveIcon!=null) {
            saveIcon.recycle();
            saveIcon = null;
        }

        if (playingBitmap!=null) {
            playingBitmap.recycle();
            playingBitmap = null;
        }

        if (faviconBitmap!=null) {
            faviconBitmap.recycle();
            faviconBitmap = null;
        }

        if (trashIcon!=null) {
            trashIcon.recycle();
            trashIcon = null;
        }

        if (castIcon!=null) {
            castIcon.recycle();
            castIcon = null;
        }

        if (optionsIcon!=null) {
            optionsIcon.recycle();
            optionsIcon = null;
        }

        if (optionsIconActive!=null) {
            optionsIconActive.recycle();
            optionsIconActive = null;
        }

        if (infoIcon!=null) {
            infoIcon.recycle();
            infoIcon = null;
        }

        if (infoIconActive!=null) {
            infoIconActive.recycle();
            infoIconActive = null;
        }

        if (playlistIcon!=null) {
            playlistIcon.recycle();
            playlistIcon = null;
        }

        if (playlistIconActive!=null) {
            playlistIconActive.recycle();
            playlistIconActive = null;
        }

        if (eqIcon!=null) {
            eqIcon.recycle();
            eqIcon = null;
        }

        if (eqIconActive!=null) {
            eqIconActive.recycle();
            eqIconActive = null;
        }

        if (visualsIcon!=null) {
            visualsIcon.recycle();
            visualsIcon = null;
        }

        if (visualsIconActive!=null) {
            visualsIconActive.recycle();
            visualsIconActive = null;
        }

        if (shareDarkBitmap!=null) {
            shareDarkBitmap.recycle();
            shareDarkBitmap = null;
        }

        if (shareLightBitmap!=null) {
            shareLightBitmap.recycle();
            shareLightBitmap = null;
        }

        if (recognizerDarkBitmap!=null) {
            recognizerDarkBitmap.recycle();
            recognizerDarkBitmap = null;
        }

        if (recognizerLightBitmap!=null) {
            recognizerLightBitmap.recycle();
            recognizerLightBitmap = null;
        }

        if (likeOffDarkBitmap!=null) {
            likeOffDarkBitmap.recycle();
            likeOffDarkBitmap = null;
        }

        if (likeOffLightBitmap!=null) {
            likeOffLightBitmap.recycle();
            likeOffLightBitmap = null;
        }

        if (likeOnLightBitmap!=null) {
            likeOnLightBitmap.recycle();
            likeOnLightBitmap = null;
        }

        if (likeOnDarkBitmap!=null) {
            likeOnDarkBitmap.recycle();
            likeOnDarkBitmap = null;
        }

        if (fullscreenIcon!=null) {
            fullscreenIcon.recycle();
            fullscreenIcon = null;
        }

        if (windowModeIcon!=null) {
            windowModeIcon.recycle();
            windowModeIcon = null;
        }

        if (searchIcon!=null) {
            searchIcon.recycle();
            searchIcon = null;
        }

        if (mailIcon!=null) {
            mailIcon.recycle();
            mailIcon = null;
        }

        if (newPlaylistIcon!=null) {
            newPlaylistIcon.recycle();
            newPlaylistIcon = null;
        }

        if (syncIcon!=null) {
            syncIcon.recycle();
            syncIcon = null;
        }

        if (dragBitmap!=null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }

        if (tagIcon!=null) {
            tagIcon.recycle();
            tagIcon = null;
        }

        // A Drawable has no recycle, so the checkerboard reference is only dropped.
        if (checkerboardDrawable!=null) {
            checkerboardDrawable = null;
        }
    }

    /**
     * Passes the application context rather than the given one, so the background task does not
     * hold an activity. It runs on AsyncTask's thread pool, so it can run alongside other tasks.
     */
    public void runPrecacheTask(Context context) {
        new ClearGlideCacheTask(context.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Glide's clearMemory must be called on the main thread.
     */
    public void clearGlideMemory(Context context) {
        com.bumptech.glide.Glide.get(context).clearMemory();
    }

    /**
     * Without gopro nothing changes and only the Go Pro dialog is shown. Otherwise the new index
     * is committed synchronously, which is why the lint warning is suppressed, so it is on disk
     * before the restarted activity reads it in onActivityCreate. Cover effects are stopped before
     * releaseBitmaps recycles the bitmaps they use.
     */
    @SuppressLint("ApplySharedPref")
    public void changeTheme(MainActivity activity, int index, boolean gopro) {
        if (gopro) {
            themeIndex = index;

            SharedPreferences sharedPref = activity.getSharedPreferences("themePref", Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = sharedPref.edit();
            prefEditor.putInt("cTheme", themeIndex);
            prefEditor.commit();

            activity.stopCoverEffects();
            releaseBitmaps();

            // toggle activity
            activity.finish();
            // Starts a fresh instance of the same activity class. Its onActivityCreate reads the
            // saved index and rebuilds the theme, colors and bitmaps.
            activity.startActivity(new Intent(activity, activity.getClass()));
        }
        else
            MediaRepository.getInstance().showGoProDialog(activity);
    }

    /**
     * While true, getContentOffset and getBaseOffset both return 0.
     */
    boolean layoutSuspended = false;

    void setLayoutSuspended(boolean suspended) {
        this.layoutSuspended = suspended;
    }

    /**
     * Stores the value as the status bar height used by both offset getters.
     */
    void setBaseOffset(int offset) {
        statusBarHeight = offset;
    }

    /**
     * Order matters here. The style must be set first because every attribute read uses
     * activity.getTheme(). highlightColor and smallCoverBitmap must exist before the Glide options
     * are built at the end.
     */
    @SuppressLint("WrongConstant")
    void onActivityCreate(MainActivity activity) {
        LiquidApplication.logShareImage(ThemeManager.class.getName() + " onActivityCreateSetTheme");

        SharedPreferences sharedPref = activity.getSharedPreferences("themePref", Activity.MODE_PRIVATE);
        // Falls back to the current themeIndex when nothing has been saved yet.
        themeIndex = sharedPref.getInt("cTheme", themeIndex);

        cacheStateFlag = applyTheme(activity, themeIndex);

        // Indices 0 to 3 give the vertical thumb, vertical track, horizontal thumb and horizontal
        // track, in the order the attributes are listed.
        TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.scrollbarhandle, R.attr.scrollbartrack, R.attr.horizscrollbarhandle, R.attr.horizscrollbartrack});

        verticalThumbDrawable = ta.getDrawable(0);
        verticalTrackDrawable = ta.getDrawable(1);

        horizontalThumbDrawable = ta.getDrawable(2);
        horizontalTrackDrawable = ta.getDrawable(3);

        ta.recycle();

        // Each getColor index matches its attribute's position in this array. For example, 10 is
        // color21 for highlightColor, 11 is color18 for toolbar icons, 12 is rectextclr and 13 is
        // seqseekticksColor. Missing colors fall back to black or white as written.
        ta = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.color1, R.attr.color10, android.R.attr.windowBackground, R.attr.color38, R.attr.color42, R.attr.color6, R.attr.footer_icon_tint, R.attr.texthighlightcolor, R.attr.texthighlightcolor2, R.attr.color43, R.attr.color21, R.attr.color18, R.attr.rectextclr, R.attr.seqseekticksColor});
        mainColor = ta.getColor(0, Color.BLACK);
        subtitleColor = ta.getColor(1, Color.BLACK);
        backgroundColor = ta.getColor(2, Color.BLACK);
        panelColor = ta.getColor(3, Color.BLACK);
        int buttonLabelColor = ta.getColor(4, Color.BLACK);
        secondaryColor = ta.getColor(5, Color.BLACK);
        int footerColor = ta.getColor(6, Color.BLACK);
        bgColor = backgroundColor;
        highlightColor = ta.getColor(10, Color.BLACK);
        int toolbarIconColor = ta.getColor(11, Color.WHITE);
        int recordColor = ta.getColor(12, Color.WHITE);
        seekTickColor = ta.getColor(13, Color.WHITE);
        highlightTextSpan = new ForegroundColorSpan(ta.getColor(7, 0xFFFF4444));
        highlightBackgroundSpan = new BackgroundColorSpan(ta.getColor(8, 0xFFFF4444));
        ta.recycle();

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        // Measured before extraHeight and bgRadius because both subtract it.
        navigationBarHeight = getNavigationBarHeight(activity);

        headerHeight = (int) activity.getResources().getDimension(R.dimen.L1Height);

        // For example, with L32Height at 168, L15Height at 144 and a 126 pixel navigation bar,
        // this gives 186.
        extraHeight =
           (activity.getResources().getDimension(R.dimen.L32Height) +
            activity.getResources().getDimension(R.dimen.L15Height))
           - navigationBarHeight
           - 0;

        // Half of the height left after removing the navigation bar, 120dp, L31Height, L32Height
        // and 10dp. For example, at density 3 with height 2200, navigation bar 126, L31 150 and
        // L32 168: 2200-126-360-150-168-30 is 1366, giving a radius of 683.
        float bgRadius = 0.5f * ((displayHeight - navigationBarHeight - 120f * LiquidApplication.density - (int)activity.getResources().getDimension(R.dimen.L31Height) - (int)activity.getResources().getDimension(R.dimen.L32Height) - 10f * LiquidApplication.density) * 1);

        // Caps the circle's diameter at the display width. In the example, 1366 is more than a
        // width of 1080, so the radius becomes 540.
        if ((bgRadius * 2) > displayWidth)
            bgRadius = displayWidth / 2f;

        if (themeVariant == 0)
            backgroundDrawable = new GlowDrawable(backgroundColor, panelColor, bgRadius);
        else
            backgroundDrawable = new SpinningCoverDrawable(backgroundColor, displayWidth, displayHeight);

        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        // Decoded at full size and then halved, with truncation, into scaledBitmap.
        Bitmap tempBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.artist);

        float wf = tempBitmap.getWidth() * 0.5f;
        float hf = tempBitmap.getHeight() * 0.5f;

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap, (int)wf, (int)hf, false);

        // Created at the scaled size. It is filled with mainColor and has the artist image drawn
        // onto it only after the icons are rendered, through the canvas c.
        coverBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), config);

        Canvas c = new Canvas(coverBitmap);

        // Each icon is given the root view and a dp size, and is tinted with a color read from the
        // theme above or a fixed ARGB value. Each bitmap gets its own icon object because
        // renderScaledBitmap releases the icon after drawing.
        headerBitmap = renderScaledBitmap(new LocationPinIcon(activity.getWindow().getDecorView().getRootView()), 30, 0x00000000);

        mailIcon = renderScaledBitmap(new BannerIcon(activity.getWindow().getDecorView().getRootView()), 28, subtitleColor);
        artistSortIcon = renderScaledBitmap(new UserIcon(activity.getWindow().getDecorView().getRootView()), 24, buttonLabelColor);
        backArrowIcon = renderScaledBitmap(new BackArrowIcon(activity.getWindow().getDecorView().getRootView()), 24, buttonLabelColor);
        dateSortIcon = renderScaledBitmap(new TextFormatIcon(activity.getWindow().getDecorView().getRootView()), 24, buttonLabelColor);
        trashIcon = renderScaledBitmap(new TrashIconPainter(activity.getWindow().getDecorView().getRootView()), 24, buttonLabelColor);
        nameSortIcon = renderScaledBitmap(new CardIcon(activity.getWindow().getDecorView().getRootView()), 24, buttonLabelColor);
        plusCircleIcon = renderScaledBitmap(new PlusCircleIcon(activity.getWindow().getDecorView().getRootView()), 16, 0x00000000);
        ringBadgeIcon = renderScaledBitmap(new RingBadgeIcon(activity.getWindow().getDecorView().getRootView()), 16, 0x00000000);
        // Uses the two-color path with a fixed fill and the theme's recordColor as the stroke.
        saveIcon = renderBitmap(new RecordIcon(activity.getWindow().getDecorView().getRootView()), 40, 0xFF7A002B, recordColor);
        castIcon = renderScaledBitmap(new CastIcon(activity.getWindow().getDecorView().getRootView()), 28, 0xFFFFFFFF);
        optionsIcon = renderScaledBitmap(new IconPainter(activity.getWindow().getDecorView().getRootView()), 42, footerColor);
        optionsIconActive = renderScaledBitmap(new SettingsIconDrawable(activity.getWindow().getDecorView().getRootView()), 42, footerColor);
        playlistIcon = renderScaledBitmap(new BellIconDrawable(activity.getWindow().getDecorView().getRootView()), 42, footerColor);
        playlistIconActive = renderScaledBitmap(new LinesIcon(activity.getWindow().getDecorView().getRootView()), 42, footerColor);
        infoIcon = renderScaledBitmap(new ViewListIcon(activity.getWindow().getDecorView().getRootView()), 42, footerColor);
        infoIconActive = renderScaledBitmap(new StackedBarsIcon(activity.getWindow().getDecorView().getRootView()), 42, footerColor);
        eqIcon = renderScaledBitmap(new DownloadIcon2(activity.getWindow().getDecorView().getRootView()), 42, footerColor);
        eqIconActive = renderScaledBitmap(new BarsIcon(activity.getWindow().getDecorView().getRootView()), 42, footerColor);
        visualsIcon = renderScaledBitmap(new BasketIcon(activity.getWindow().getDecorView().getRootView()), 42, footerColor);
        visualsIconActive = renderScaledBitmap(new PrinterIcon(activity.getWindow().getDecorView().getRootView()), 42, footerColor);
        // The dark and light pairs differ only in tint: toolbarIconColor versus bgColor.
        shareDarkBitmap = renderScaledBitmap(new ShareIcon(activity.getWindow().getDecorView().getRootView()), 22, toolbarIconColor);
        shareLightBitmap = renderScaledBitmap(new ShareIcon(activity.getWindow().getDecorView().getRootView()), 22, bgColor);
        recognizerDarkBitmap = renderScaledBitmap(new MicIcon(activity.getWindow().getDecorView().getRootView()), 22, toolbarIconColor);
        recognizerLightBitmap = renderScaledBitmap(new MicIcon(activity.getWindow().getDecorView().getRootView()), 22, bgColor);
        likeOffDarkBitmap = renderScaledBitmap(new PinOutlineIcon(activity.getWindow().getDecorView().getRootView()), 22, toolbarIconColor);
        likeOnDarkBitmap = renderScaledBitmap(new PinIcon(activity.getWindow().getDecorView().getRootView()), 22, toolbarIconColor);
        likeOffLightBitmap = renderScaledBitmap(new PinOutlineIcon(activity.getWindow().getDecorView().getRootView()), 22, bgColor);
        likeOnLightBitmap = renderScaledBitmap(new PinIcon(activity.getWindow().getDecorView().getRootView()), 22, bgColor);
        windowModeIcon = renderScaledBitmap(new ExternalLinkIconPainter(activity.getWindow().getDecorView().getRootView()), 20, 0xFFFFFFFF);
        fullscreenIcon = renderScaledBitmap(new FullscreenIcon(activity.getWindow().getDecorView().getRootView()), 20, 0x77ffffff);
        searchIcon = renderScaledBitmap(new SearchIcon(activity.getWindow().getDecorView().getRootView()), 20, footerColor);
        newPlaylistIcon = renderScaledBitmap(new DownloadIcon(), 20, footerColor);
        syncIcon = renderScaledBitmap(new SyncIcon(activity.getWindow().getDecorView().getRootView()), 24, buttonLabelColor);
        dragBitmap = renderScaledBitmap(new ListIcon(activity.getWindow().getDecorView().getRootView()), 16, subtitleColor);
        tagIcon = renderScaledBitmap(new BarChartIcon(), 28, buttonLabelColor);
        checkerboardDrawable = activity.getApplicationContext().getResources().getDrawable(R.drawable.checkerboard);
        playingBitmap = renderScaledBitmap(new PlayIcon(activity.getWindow().getDecorView().getRootView()), 20, subtitleColor);
        faviconBitmap = renderScaledBitmap(new RingIcon(activity.getWindow().getDecorView().getRootView()), 16, subtitleColor);

        c.drawColor(mainColor);
        c.drawBitmap(scaledBitmap, 0, 0, null);

        // createScaledBitmap can return its source when the size is unchanged. The check keeps
        // tempBitmap alive until the line below recycles it, instead of recycling it twice.
        if (scaledBitmap != tempBitmap)
            scaledBitmap.recycle();

        tempBitmap.recycle();

        // create small bitmap

        smallCoverBitmap = Bitmap.createBitmap((int)(150 * LiquidApplication.density), (int)(150 * LiquidApplication.density), config);

        // Shrinks the cover to 4/6 of the 150dp square and draws it offset by 1/6, leaving a
        // mainColor border of 1/6 on every side. At density 2, the square is 300 pixels and the
        // cover is 200 pixels placed at 50,50.
        tempBitmap = Bitmap.createScaledBitmap(coverBitmap, (int)((150 * LiquidApplication.density) * 4f / 6f), (int)((150 * LiquidApplication.density) * 4f / 6f), false);

        c = new Canvas(smallCoverBitmap);
        c.drawColor(mainColor);
        c.drawBitmap(tempBitmap, (150 * LiquidApplication.density) / 6f, (150 * LiquidApplication.density) / 6f, null);

        // Guards against recycling coverBitmap itself if the scale returned the same object.
        if (tempBitmap != coverBitmap)
            tempBitmap.recycle();

        // Runs last because the default cover it builds needs smallCoverBitmap and highlightColor,
        // both set above.
        initGlideRequestsFor(activity);

        LiquidApplication.logShareImage(ThemeManager.class.getName() + " onActivityCreateSetTheme end");
    }
}
