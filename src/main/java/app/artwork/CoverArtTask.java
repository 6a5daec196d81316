/*
 * Fetches cover art over the network, trying up to three sources in order and stopping at the
 * first that returns a bitmap: downloadCover with params[9], loadCoverArt with params[4] and
 * params[5], then resolveAndDownloadCover with params[0] to params[3]. A found cover is scaled to
 * a density-scaled square and stored under "bmp" with "ok" set to true. The downloaders receive
 * this task and can call reportProgress, which reaches the listener's onProgress through
 * publishProgress. onPostExecute calls onInfoLoaded or onInfoError depending on "ok".
 */
package app.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.recognition.CoverArtLoader;
import app.recognition.CoverDownloader;
import app.recognition.MusicInfoFetcher;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

public class CoverArtTask extends AsyncTask<String, Integer, Map<String, Object>>
{
    /**
     * Result map filled by doInBackground and read by onPostExecute; keys used are "ok",
     * "chainevent", "type" and "bmp".
     */
    private final Map<String, Object> results;
    private final WeakReference<Context> context;
    private final WeakReference<MusicInfoFetcher.InfoListener> listener;
    private final WeakReference<Boolean> chainEvent;

    /**
     * public constructor
     *
     * @param context the calling context
     * @param listener the listener interface
     *
     */
    public CoverArtTask(Context context, boolean chainEvent, MusicInfoFetcher.InfoListener listener)
    {
        this.results = new HashMap<>();
        this.context = new WeakReference<>(context);
        this.chainEvent = new WeakReference<>(chainEvent);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected Map<String, Object> doInBackground(final String... params)
    {
        final boolean chainEvent = this.chainEvent.get();
        // Defaults are written first so that every early return (cleared context, no network,
        // exception) reaches onPostExecute with "ok" false and ends in onInfoError.
        results.put("ok", false);
        results.put("chainevent", chainEvent);

        try
        {
            final Context context = this.context.get();
            if (context == null) return results;

            if (!MediaRepository.getInstance().dataCache.isNetworkAvailable(context))
            {
                MediaRepository.log(Log.DEBUG, this, "network problem");
                return results;
            }

            final float density = LiquidApplication.density;

            Exception tmpException;
            Bitmap thumbnailBitmap = null;
            int maxResolution = 150;
            // "type" is 2 for the first two sources and changes to 1 once the third is tried, even
            // if that one fails.
            results.put("type", 2);

            // params is indexed up to 9 without a length check, so callers must pass at least ten
            // entries; a shorter array throws into the outer catch.
            if (params[9] != null)
            {
                try
                {
                    MediaRepository.log(Log.VERBOSE, this, "retrieving cover with echo print");
                    Log.d(CoverArtTask.class.getName(), "retrieving cover with echo print");

                    CoverDownloader coverDownloader = new CoverDownloader();
                    thumbnailBitmap = coverDownloader.downloadCover(params[9], this);
                } catch (Exception e)
                {
                    MediaRepository.log(Log.INFO, this, e.getMessage());
                    tmpException = e;
                    tmpException.printStackTrace();
                }
            }

            if (thumbnailBitmap == null)
            {
                try
                {
                    MediaRepository.log(Log.VERBOSE, this, "retrieving cover with music brain");

                    Log.d(CoverArtTask.class.getName(), "retrieving cover with music brain");

                    CoverArtLoader coverArtLoader = new CoverArtLoader();
                    // This source is skipped when either parameter is null.
                    if (params[4] != null && params[5] != null)
                    {
                        thumbnailBitmap = coverArtLoader.loadCoverArt(params[4], params[5],
                                this);
                    }
                } catch (Exception e)
                {
                    MediaRepository.log(Log.INFO, this, e.getMessage());
                    tmpException = e;
                    tmpException.printStackTrace();
                }
            }

            if (thumbnailBitmap == null)
            {
                try
                {
                    MediaRepository.log(Log.VERBOSE, this, "retrieving cover with lastFM");

                    Log.d(CoverArtTask.class.getName(), "retrieving cover with lastFM");
                    results.put("type", 1);

                    CoverDownloader coverDownloader = new CoverDownloader();
                    thumbnailBitmap = coverDownloader.resolveAndDownloadCover(params[0], params[1], params[2],
                            params[3], this);
                } catch (Exception e)
                {
                    MediaRepository.log(Log.INFO, this, e.getMessage());
                    tmpException = e;
                    tmpException.printStackTrace();
                }
            }

            if (thumbnailBitmap != null)
            {
                Bitmap scaled;
                // The cap is 150 scaled by display density; for example, density 2.0 gives a 300
                // by 300 bitmap. Both sides are equal, so non-square covers are stretched.
                final int iconSize = (int) (maxResolution * density);
                // scale to a fixed size so all covers share the same dimensions
                scaled = Bitmap.createScaledBitmap(thumbnailBitmap, iconSize, iconSize, true);

                // createScaledBitmap can return the same instance when no scaling is needed;
                // recycling it then would destroy the result.
                if (thumbnailBitmap != scaled)
                {
                    thumbnailBitmap.recycle();
                }

                results.put("bmp", scaled);
                results.put("ok", true);
            } else
            {
                MediaRepository.log(Log.DEBUG, this, "Null cover");
                Log.w(CoverArtTask.class.getName(), "Null cover");
            }
            return results;
        } catch (Exception e)
        {
            MediaRepository.log(Log.INFO, this, e.getMessage());

            e.printStackTrace();
            // The cast requires the context to be a MainActivity. The listener also receives
            // onInfoError afterwards from onPostExecute, since "ok" is still false.
            final MusicInfoFetcher.InfoListener l = listener.get();
            final Context context = this.context.get();
            if (l != null && context != null)
            {

                ((MainActivity) context).runOnUiThread(() ->
                        l.onInfoEmpty());

            }
            return results;
        }

    }

    /**
     * Public so that the downloaders, which receive this task, can publish progress;
     * publishProgress itself is protected.
     */
    public void reportProgress(final int progress)
    {
        this.publishProgress(progress);
    }

    @Override
    protected void onPostExecute(final Map<String, Object> result)
    {
        final MusicInfoFetcher.InfoListener l = listener.get();
        if (l != null)
        {
            final Object val = result.get("ok");

            // The instanceof test also covers a missing "ok" key, treating it as failure.
            if ((val instanceof Boolean) && ((boolean) val))
            {
                l.onInfoLoaded(result);
            }
            else
            {
                l.onInfoError();
            }
        }
    }

    @Override
    protected void onProgressUpdate(final Integer... s)
    {
        final MusicInfoFetcher.InfoListener l = listener.get();
        if (l != null)
            l.onProgress(s[0]);
    }
}
