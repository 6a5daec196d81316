package app.recognition;

import android.graphics.Bitmap;

import app.artwork.CoverArtTask;

import app.io.BinaryDataOutput;
import app.io.ByteAccumulatorFactory;

import app.util.MediaRepository;

import com.melnotec.utils.MediaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.coverlookup.UrlRequestBuilder;
import app.coverlookup.UrlResult;

/**
 * Part of the cover recognition logic.
 */
public class CoverDownloader {
    /**
     * Downloads the provided cover URL from the web.
     *
     * @param coverUrl     The URL of the cover to be downloaded.
     * @param coverArtTask Optional task to report the download progress to.
     * @return A Bitmap with the actual downloaded file.
     */
    public Bitmap downloadCover(final String coverUrl, final CoverArtTask coverArtTask) {
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        Bitmap ret;
        try {
            final URL url = new URL(coverUrl);
            MediaRepository.log(2, this, "coverUrl " + url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            is = urlConnection.getInputStream();
            // getContentLength returns -1 when the length is unknown; progress is then not
            // reported.
            final int length = urlConnection.getContentLength();

            // temporal storage for the read data and number of read
            final byte[] buffer = new byte[4096];
            int n = 0;
            long bytesRead = 0;
            // the temporal storage of the byte data
            final BinaryDataOutput dataOut = ByteAccumulatorFactory.create();
            // read returns -1 at end of stream; a zero-byte read adds nothing.
            while ((n = is.read(buffer)) != -1) {
                bytesRead += n;
                // Progress needs both a known length and a task; the download works without
                // either.
                if ((length > 0) && (coverArtTask != null)) {
                    // bytesRead is long so 100 * bytesRead cannot overflow; e.g. 2048 of 8192 bytes gives
                    // 25.
                    coverArtTask.reportProgress((int) (100 * bytesRead / length));
                }
                if (n > 0) {
                    dataOut.write(buffer, 0, n);
                }
            }

            // An empty body gives null; otherwise the bytes are decoded with bufferSize as both
            // dimensions.
            ret = bytesRead > 0 ? MediaUtils.decodeSampledBitmap(dataOut.toByteArray(), MediaRepository.bufferSize, MediaRepository.bufferSize) : null;
        } catch (final MalformedURLException e) {
            MediaRepository.log(4, this, e.getMessage());
            e.printStackTrace();
            ret = null;
        } catch (final Exception e) {
            MediaRepository.log(4, this, e.getMessage());
            e.printStackTrace();
            ret = null;
        } finally {
            // Stream and connection are released on every path, including failures before they
            // were opened.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // The goal is to release the stream, when an IOException occurs, there's no way to
                    // recover, we can safely ignore it
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return ret;
    }

    /**
     * Tries to resolve the cover art from the provided metadata data.
     *
     * @param artist       Artist for the cover art to be resolved.
     * @param album        Album for the cover art to be resolved.
     * @param title        Track title for the cover art to be resolved.
     * @param genre        Genre for the cover art to be resolved.
     * @param coverArtTask Task to report the download progress to.
     * @return The downloaded cover if the associated url could be resolved, or null otherwise.
     */
    public Bitmap resolveAndDownloadCover(final String artist,
                                          final String album,
                                          final String title,
                                          final String genre,
                                          final CoverArtTask coverArtTask) {
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        Bitmap ret;
        try {
            final UrlResult result = new UrlRequestBuilder(artist, album, title, genre).resolve();
            // With no resolved URL no connection is opened, and finally finds nothing to release.
            if (result.url == null) {
                return null;
            }
            final URL url = new URL(result.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            is = urlConnection.getInputStream();
            final int length = urlConnection.getContentLength();

            // temporal storage for the read data and number of read
            final byte[] buffer = new byte[4096];
            int n = 0;
            long bytesRead = 0;
            // the temporal storage of the byte data
            final BinaryDataOutput dataOut = ByteAccumulatorFactory.create();
            while ((n = is.read(buffer)) != -1) {
                bytesRead += n;
                // coverArtTask must be non-null whenever the server reports a length, since it is
                // used unchecked.
                if (length > 0) {
                    coverArtTask.reportProgress((int) (100 * bytesRead / length));
                }
                if (n > 0) {
                    dataOut.write(buffer, 0, n);
                }
            }
            // Same rule as downloadCover: an empty body gives null.
            ret = bytesRead > 0 ? MediaUtils.decodeSampledBitmap(dataOut.toByteArray(), MediaRepository.bufferSize, MediaRepository.bufferSize) : null;
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            ret = null;
        } catch (final Exception e) {
            // Failures here are printed but not written to the MediaRepository log.
            e.printStackTrace();
            ret = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // The goal is to release the stream, when an IOException occurs, there's no way to
                    // recover, we can safely ignore it
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return ret;
    }
}
