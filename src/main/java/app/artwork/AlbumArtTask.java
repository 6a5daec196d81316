/*
 * Loads an album's artwork off the main thread by decoding the media store albumart URI for the
 * album id, no larger than the capped width and height. The theme's cover bitmap is used instead
 * when no artwork file exists, when decoding returns null or when any exception is thrown. The
 * palette step can add a translucent accent color, and when the theme variant is 1 a blurred copy
 * of whichever bitmap was chosen is added. onPostExecute hands the ArtResult to the listener,
 * which is held through a weak reference so the task does not keep it alive.
 */
package app.artwork;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import app.util.MediaRepository;
import com.melnotec.utils.MediaUtils;
import transform.StackBlur;

public class AlbumArtTask extends AsyncTask<Void, Void, ArtResult>
{
    private final int maxWidth;
    private final int maxHeight;
    private final WeakReference<Context> context;
    private final Bitmap defaultBitmap;
    private final Long albumId;
    private final boolean extractColor;
    /**
     * Kept as a field rather than a local so that onCancelled can close a descriptor still left
     * open; each path sets it back to null once it is closed.
     */
    private ParcelFileDescriptor fileDescriptor = null;
    private WeakReference<FetchResultListener> listener;

    /**
     * public constructor
     *
     * @param context the calling context
     * @param albumId the album ID to used to retrieve the bitmap
     * @param maxWidth, maxHeight the maximum dimensions for the decoded bitmap
     * @param listener the listener for this task
     * @param extractColor when false, the accent color is taken from the bitmap's palette
     */
    public AlbumArtTask(Context context, Long albumId, int maxWidth, int maxHeight,
                        FetchResultListener listener, boolean extractColor)
    {
        // Requested sizes are capped by themeManager.maxCoverSize. For example, a cap of 512 and a
        // request of 1024 gives 512.
        this.maxWidth =  Math.min(MediaRepository.getInstance().themeManager.maxCoverSize,maxWidth);
        this.maxHeight = Math.min(MediaRepository.getInstance().themeManager.maxCoverSize,maxHeight);
        this.context = new WeakReference<>(context);
        this.albumId = albumId;
        this.defaultBitmap = MediaRepository.getInstance().themeManager.coverBitmap;
        this.listener = new WeakReference<>(listener);
        this.extractColor = extractColor;
    }

    @Override
    protected final ArtResult doInBackground(Void... params)
    {
        // The result starts as the default cover with no blur, so the early returns for a cleared
        // context still give the listener a bitmap to show.
        final ArtResult res = new ArtResult();
            res.blurredBitmap=null;
            res.bitmap = defaultBitmap;
        if (context == null) return res;
        final Context context = this.context.get();
        if (context == null) return res;

        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/media/" + albumId + "/albumart");
        ContentResolver resolver = context.getContentResolver();

        try
        {

            // The descriptor only tests whether artwork exists: it is closed at once and the
            // decoder opens the URI again. A missing file surfaces as FileNotFoundException,
            // handled below.
            fileDescriptor = resolver.openFileDescriptor(sArtworkUri, "r");

            if (fileDescriptor != null)
            {

                fileDescriptor.close();
                fileDescriptor = null;
                res.bitmap = MediaUtils.decodeSampledUri(context, sArtworkUri, maxWidth,
                            maxHeight);

                if (res.bitmap==null)
                {
                    res.bitmap = defaultBitmap;
                }

                if (!extractColor) {
                    // Palette generation runs inside the try, so a failure here lands in the
                    // generic catch, which replaces an already decoded bitmap with the default
                    // cover and leaves accentColor at 0.
                    final androidx.palette.graphics.Palette palette = androidx.palette.graphics.Palette.from(res.bitmap).generate();
                    res.accentIndex = MediaRepository.getInstance().themeManager.backgroundColor;
                    res.accentColor = palette.getLightVibrantColor(0x00FFFFFF);
                    // The mask keeps the RGB bits and forces the alpha byte to 0x50. For example,
                    // 0xFFE0A040 becomes 0x50E0A040, and a bitmap with no light vibrant swatch
                    // gives 0x50FFFFFF from the fallback.
                    res.accentColor = (res.accentColor & 0x00FFFFFF) | 0x50000000;
                }

            } else
            {
                res.bitmap = defaultBitmap;
            }
            // Blurs whichever bitmap ended up in res, decoded or default, so the blurred copy
            // always matches the bitmap delivered with it.
            if (MediaRepository.getInstance().themeManager.getThemeVariant()==1)
                res.blurredBitmap = StackBlur.blur(res.bitmap, MediaRepository.getInstance().themeManager.getBlurRadius(),false);

        } catch (FileNotFoundException e)
        {
            fileDescriptor = null;
            res.bitmap = defaultBitmap;
            if (MediaRepository.getInstance().themeManager.getThemeVariant()==1)
                res.blurredBitmap = StackBlur.blur(res.bitmap, MediaRepository.getInstance().themeManager.getBlurRadius(),false);

        } catch (Exception e)
        {
            // Reached only if an exception occurs while the descriptor is open, such as during
            // close; the quiet close keeps it from leaking.
            if (fileDescriptor != null)
            {
                try
                {
                    fileDescriptor.close();
                    fileDescriptor = null;
                } catch (Exception ignored)
                {
                }
            }
            res.bitmap = defaultBitmap;
            if (MediaRepository.getInstance().themeManager.getThemeVariant()==1)
                res.blurredBitmap = StackBlur.blur(res.bitmap, MediaRepository.getInstance().themeManager.getBlurRadius(),false);

        }

        return res;
    }

    @Override
    protected void onPostExecute(final ArtResult result)
    {
        // The listener is checked twice because the weak reference may have been cleared while the
        // task ran; nulling the field afterwards drops the reference.
        if (listener!=null)
            if (listener.get()!=null)
                listener.get().processFinish(result);

        listener = null;
    }

    @Override
    protected void onCancelled()
    {
        // Closes a descriptor left open if the task is cancelled between openFileDescriptor and
        // close.
        if (fileDescriptor != null)
        {
            try
            {
                fileDescriptor.close();
            } catch (IOException ignored)
            {
            }
            fileDescriptor = null;
        }
    }
}
