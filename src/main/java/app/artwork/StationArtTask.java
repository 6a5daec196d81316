/*
 * Gets artwork for the item now playing and passes it to MainActivity.shareNowPlaying, choosing
 * the source from the playback service's state. When MPType is 0, album art for albumId is decoded
 * from the media store with a 600 by 600 cap. Otherwise, when the last stream type is 0, the
 * station picture URL is downloaded over HTTP. A missing file, null URL, undecodable stream or
 * exception sends the theme's default cover instead; when neither type is 0 nothing is shared. The
 * context is cast to MainActivity, so it must be one.
 */
package app.artwork;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.MainActivity;
import app.util.MediaRepository;
import com.melnotec.utils.MediaUtils;

public class StationArtTask extends AsyncTask<String, Void, Void>
{
    private final WeakReference<Context> context;
    private final long albumId;
    private final Bitmap defaultBitmap;
    private ParcelFileDescriptor fileDescriptor = null;

    /**
     * public constructor
     *
     * @param context the calling context
     * @param albumId the album ID to used to retrieve the bitmap
     */
    public StationArtTask(final Context context, final Long albumId)
    {
        this.context = new WeakReference<>(context);
        this.albumId = albumId;
        this.defaultBitmap = MediaRepository.getInstance().themeManager.coverBitmap;
    }

    @Override
    protected Void doInBackground(String... params)
    {
        int localMPType;
        int lastStreamType;

        try
        {
            // If either playback service call throws, the task ends without sharing anything.
            localMPType = MainActivity.playbackService.MPType();
            lastStreamType = MainActivity.playbackService.GetLastStreamType();
        } catch (Exception ignored)
        {
            return null;
        }


        if (context == null) return null;
        final Context context = this.context.get();
        if (context == null) return null;

        if (localMPType == 0)
        {
            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/media/" + albumId + "/albumart");
            ContentResolver resolver = context.getApplicationContext().getContentResolver();


            try
            {
                // The descriptor only tests that artwork exists; it is closed before the URI is
                // decoded again.
                fileDescriptor = resolver.openFileDescriptor(sArtworkUri, "r");


                if (fileDescriptor != null)
                {
                    int maxWidth = 600;
                    // A square cap: both sides are limited to 600 pixels.
                    int maxHeight = maxWidth;

                    fileDescriptor.close();
                    fileDescriptor = null;
                    final Bitmap bitmap = MediaUtils.decodeSampledUri(context.getApplicationContext(), sArtworkUri, maxWidth,
                            maxHeight);

                    ((MainActivity) context).shareNowPlaying(bitmap);

                } else
                {
                    ((MainActivity) context).shareNowPlaying(defaultBitmap);
                }

            } catch (FileNotFoundException e)
            {
                fileDescriptor = null;
                ((MainActivity) context).shareNowPlaying(defaultBitmap);
            } catch (Exception e)
            {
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

                // Wrapped so that a failure inside shareNowPlaying itself in the fallback path is
                // ignored.
                try
                {
                    ((MainActivity) context).shareNowPlaying(defaultBitmap);
                } catch (Exception ignored)
                {
                }
            }
        } else if ((lastStreamType == 0))
        {
            InputStream it = null;
            HttpURLConnection conn = null;


            try
            {
                String stationPic = MainActivity.playbackService.getStationPic();
                // A station with no picture URL shares the default cover.
                if (stationPic != null)
                {
                    URL url = new URL(stationPic);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    it = conn.getInputStream();

                    // decodeStream returns null for data it cannot decode, which the next check
                    // turns into the default cover.
                    final Bitmap bitmap = BitmapFactory.decodeStream(it);

                    if (bitmap != null)
                    {
                        ((MainActivity) context).shareNowPlaying(bitmap);
                    } else
                    {
                        ((MainActivity) context).shareNowPlaying(defaultBitmap);
                    }
                } else
                {
                    ((MainActivity) context).shareNowPlaying(defaultBitmap);
                }

            } catch (Exception ignore)
            {
                // Any failure in connecting, reading or sharing falls back to the default cover,
                // and a second failure there is ignored.
                try
                {
                    ((MainActivity) context).shareNowPlaying(defaultBitmap);
                } catch (Exception ignored)
                {

                }
            } finally
            {
                // Runs on every path, so the connection is released and the stream closed even
                // after an exception.
                if (conn != null)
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
        return null;
    }
}
