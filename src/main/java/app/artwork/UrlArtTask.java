/*
 * Builds an ArtResult from the image at the URL in params[0] when fetchRemote is set, and from the
 * theme's default cover otherwise. A null decode or IOException falls back to the default cover.
 * When the theme variant is 1 a blurred copy is added, and unless skipColor is set an accent color
 * comes from the bitmap's palette. processUrlFinish receives the result on the listener, which is
 * held weakly and cleared after delivery.
 */
package app.artwork;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.LiquidApplication;
import app.util.MediaRepository;
import transform.StackBlur;

public class UrlArtTask extends AsyncTask<String, Void, ArtResult>
{
    private WeakReference<FetchResultListener> listener;
    private final boolean fetchRemote;
    private final boolean skipColor;
    /**
     * public constructor
     *
     */
    public UrlArtTask(boolean fetchRemote, FetchResultListener listener, boolean skipColor)
    {
        this.fetchRemote = fetchRemote;
        this.skipColor = skipColor;
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected ArtResult doInBackground(String... params)
    {
        ArtResult res = new ArtResult();
        res.blurredBitmap=null;

            InputStream it = null;
            HttpURLConnection conn= null;
        if (fetchRemote)
        {
            try
            {
                LiquidApplication.logShareImage("getting url image " + params[0]);
                // When fetchRemote is set, params must hold at least one element, the URL.
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                it = conn.getInputStream();

                res.bitmap = BitmapFactory.decodeStream(it);
                if (res.bitmap == null)
                {
                    res.bitmap = MediaRepository.getInstance().themeManager.coverBitmap;
                }
                if (MediaRepository.getInstance().themeManager.getThemeVariant()==1)
                    res.blurredBitmap = StackBlur.blur(res.bitmap, MediaRepository.getInstance().themeManager.getBlurRadius(),false);

            } catch (IOException e)
            {
                // Only IOException is caught here; MalformedURLException is one of them, so a bad
                // URL also yields the default cover.
                res.bitmap = MediaRepository.getInstance().themeManager.coverBitmap;
                if (MediaRepository.getInstance().themeManager.getThemeVariant()==1)
                    res.blurredBitmap = StackBlur.blur(res.bitmap, MediaRepository.getInstance().themeManager.getBlurRadius(),false);

            } finally
            {
                if (conn!=null)
                    conn.disconnect();
                if (it != null)
                {
                    try
                    {
                        it.close();
                    } catch (IOException ignored)
                    {
                    }
                }
            }
        }
        else
        {
            res.bitmap = MediaRepository.getInstance().themeManager.coverBitmap;
        }
        if (MediaRepository.getInstance().themeManager.getThemeVariant()==1)
            res.blurredBitmap = StackBlur.blur(res.bitmap, MediaRepository.getInstance().themeManager.getBlurRadius(),false);

        try
        {
            if (!skipColor) {
                // A palette failure is swallowed, leaving accentIndex and accentColor at 0 while
                // the bitmap is still delivered.
                final androidx.palette.graphics.Palette palette = androidx.palette.graphics.Palette.from(res.bitmap).generate();
                res.accentIndex = MediaRepository.getInstance().themeManager.backgroundColor;
                res.accentColor = palette.getLightVibrantColor(0x00FFFFFF);
                // The mask keeps the RGB bits and sets alpha to 0x50. For example, 0xFF80C0FF
                // becomes 0x5080C0FF, and with no light vibrant swatch the result is 0x50FFFFFF.
                res.accentColor = (res.accentColor & 0x00FFFFFF) | 0x50000000;
            }

        }
        catch (Exception ignore)
        {
        }

        return res;
    }

    @Override
    protected void onPostExecute(final ArtResult result)
    {
        if (listener!=null)
        {
            if (listener.get()!=null)
                listener.get().processUrlFinish(result);
            // Cleared inside the null check, so delivery happens at most once per task.
            listener = null;
        }
    }
}
