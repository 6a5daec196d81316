/*
 * Builds the circular cover-art bitmap for the playback notification and hands it to
 * PlaybackService.GenerateNotif. doInBackground picks the image source from mType: local album art
 * looked up by numeric media id, or a picture downloaded from mUrlPic. Either source is decoded at
 * an 80*density square size and passed through getCircleBitmap, and onPostExecute then posts the
 * result on the main thread. buildStartupNotification runs the same circle step synchronously on
 * the service's ResBitmap. The service is held only weakly, so each step reads it again and
 * returns null or does nothing once it has been collected.
 */
package com.melnotec.service;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.melnotec.utils.MediaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import io.ByteAccumulator;
import app.io.ByteAccumulatorFactory;

import app.util.MediaRepository;
import app.util.LiquidApplication;

class NotificationUpdateTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Exact-match model codes, compared against Build.MODEL only once, when BITMAP_DRAWABLE_LOCK
     * is initialised.
     */
    private static final Set<String> MODELS_REQUIRING_BITMAP_LOCK =
            new HashSet<String>(Arrays.asList(
                    "XT1085", "XT1092", "XT1093", "XT1094", "XT1095", "XT1096", "XT1097", "XT1098",
                    "XT1031", "XT1028", "XT937C", "XT1032", "XT1008",
                    "XT1033", "XT1035", "XT1034", "XT939G",
                    "XT1039", "XT1040", "XT1042", "XT1045",
                    "XT1063", "XT1064", "XT1068", "XT1069", "XT1072", "XT1077", "XT1078", "XT1079"
            ));

    // Drawing into bitmaps is serialized only on the listed device models.
    private static final Lock BITMAP_DRAWABLE_LOCK =
            MODELS_REQUIRING_BITMAP_LOCK.contains(Build.MODEL) ? new ReentrantLock() : new NoLock();

    /**
     * Draws inBitmap into targetBitmap with the scale and translation in matrix, while holding
     * BITMAP_DRAWABLE_LOCK; on models outside the set the lock is a NoLock, so calls can overlap.
     */
    private static void applyMatrix(Bitmap inBitmap, Bitmap targetBitmap,
                                    Matrix matrix) {
        BITMAP_DRAWABLE_LOCK.lock();
        try {
            final Canvas canvas = new Canvas(targetBitmap);
            canvas.drawBitmap(inBitmap, matrix, DEFAULT_PAINT);
            // Detaches targetBitmap from the canvas before the lock is released, so the canvas no
            // longer refers to it after this method returns.
            clear(canvas);
        } finally {
            BITMAP_DRAWABLE_LOCK.unlock();
        }
    }

    /**
     * Dithering and bitmap filtering smooth the cover when applyMatrix rescales it; applyMatrix
     * cannot run before class initialisation finishes, so this is set by then.
     */
    private static final Paint DEFAULT_PAINT = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final int borderColor;
    /**
     * Not final because doInBackground replaces it with a placeholder on a first run without a
     * media id; AsyncTask makes that write visible to onPostExecute.
     */
    private String song_title;
    private final String song_artist;
    private final float density;
    private final Boolean firstRun;
    private final int mType;
    private final int mID;
    private final String mUrlPic;
    /**
     * Both paints are reconfigured inside getCircleBitmap and are shared by every call on the same
     * task.
     */
    private final Paint stroke_paint = new Paint();
    private final Paint bitmap_paint = new Paint();

    /**
     * Does not keep the service from being collected while the task is pending; every method calls
     * get() and stops on null.
     */
    private final WeakReference<PlaybackService> ctx;

    NotificationUpdateTask(PlaybackService c, String title, String artist, float density_,
                           int borderColor_,
                           boolean firstRun_, int mtype_, int mid_, String mUrlPic_) {
        ctx = new WeakReference<>(c);
        this.song_title = title;
        this.song_artist = artist;
        this.borderColor = borderColor_;
        this.density = density_;
        this.firstRun = firstRun_;
        this.mType = mtype_;
        this.mID = mid_;
        this.mUrlPic = mUrlPic_;
    }

    private static void clear(Canvas canvas) {
        canvas.setBitmap(null);
    }

    private Bitmap getBitmap(String a) {

        PlaybackService pbs = ctx.get();
        if (pbs == null) {
            return null;
        }

        if (a == null) {
            return pbs.ResBitmap;
        }

        Bitmap thumb;
        ContentResolver res = pbs.getContentResolver();
        Uri uri = Uri.parse("content://media/external/audio/media/" + Long.valueOf(a) + "/albumart");
        try {
            ParcelFileDescriptor pfd = res.openFileDescriptor(uri, "r");

            if (pfd != null) {
                pfd.close();
                thumb = MediaUtils.decodeSampledUri(pbs, uri, (int) (80 * density), (int) (80 * density));
                if (thumb == null) {
                    thumb = pbs.ResBitmap;
                }
            } else {
                thumb = pbs.ResBitmap;
            }
        } catch (Exception e) {
            thumb = pbs.ResBitmap;

        }
        return thumb;
    }

    /**
     * Returns a square ARGB_8888 bitmap with the source masked to a circle and outlined in
     * borderColor. A null source is replaced by ResBitmap, and a non-square source is first
     * centre-cropped to a square four times its shorter side.
     */
    private Bitmap getCircleBitmap(Bitmap aBitmap) {

        PlaybackService pbs = ctx.get();
        if (pbs == null) {
            return null;
        }
        if (aBitmap == null) aBitmap = pbs.ResBitmap;

        if (aBitmap.getWidth() != aBitmap.getHeight()) {
            Bitmap temp_bitmap = aBitmap;
            int w = aBitmap.getWidth();
            int h = aBitmap.getHeight();
            Boolean widthgtheight = w > h;
            // Example: 200x100 gives desiredsize 400 and scale 400/100 = 4, so the image becomes
            // 800x400; offsetx = (400 - 800) * 0.5 = -200 shifts it left, keeping the middle
            // 400x400 square.
            int desiredsize = Math.min(w, h) * 4;
            float scale, offsetx = 0, offsety = 0;
            if (widthgtheight) {
                scale = (desiredsize) / (float) aBitmap.getHeight();
                offsetx = (desiredsize - (float) aBitmap.getWidth() * scale) * 0.5f;
            } else {
                scale = (desiredsize) / (float) aBitmap.getWidth();
                offsety = (desiredsize - (float) aBitmap.getHeight() * scale) * 0.5f;
            }


            Matrix m = new Matrix();
            m.setScale(scale, scale);
            // postTranslate applies after the scale, so the offsets are in target pixels; they are
            // truncated to whole pixels after adding 0.5.
            m.postTranslate((int) (offsetx + 0.5f), (int) (offsety + 0.5f));
            Bitmap target = Bitmap.createBitmap(desiredsize, desiredsize, Bitmap.Config.ARGB_8888);
            applyMatrix(temp_bitmap, target, m);
            aBitmap = target;
        }

        int widthLight = Math.min(aBitmap.getWidth(), aBitmap.getHeight());
        int heightLight = widthLight;

        Bitmap output = Bitmap.createBitmap(widthLight, heightLight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The inset runs from density to size - 2*density on each axis, e.g. (2,2,396,396) for
        // size 400 at density 2.0. Using the same rect as source and destination copies those
        // pixels unscaled, and the oval inscribed in it is the circle.
        Rect border = new Rect((int) density, (int) density,
                                widthLight - (int) (2 * density),
                                heightLight - (int) (2 * density));
        Rect src = border;
        RectF circle = new RectF(border);
        stroke_paint.setStyle(Paint.Style.STROKE);
        stroke_paint.setColor(borderColor);
        stroke_paint.setStrokeWidth(density);
        stroke_paint.setAntiAlias(true);
        stroke_paint.setStrokeCap(Paint.Cap.SQUARE);

        // Starts from fully transparent pixels, so everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);

        bitmap_paint.setStyle(Paint.Style.FILL);
        // Only the opaque alpha of this fill matters: the oval acts as a mask, and the SRC_IN draw
        // below keeps bitmap pixels only where the oval was painted.
        bitmap_paint.setColor(0xffff0000);
        bitmap_paint.setAntiAlias(true);
        canvas.drawOval(circle, bitmap_paint);

        bitmap_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // If the draw throws, the exception is printed and the bitmap is returned with whatever
        // had been drawn.
        try {
            canvas.drawBitmap(aBitmap, src, border, bitmap_paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The outline goes on last, over the masked image, one density unit wide.
        canvas.drawOval(circle, stroke_paint);

        return output;
    }

    /**
     * Returns ResBitmap without connecting when a is null or the data cache reports no network.
     * Otherwise it downloads the whole body and decodes it at an 80*density square size. An
     * exception while connecting, reading or decoding leaves ResBitmap; a null decode is passed
     * on, and getCircleBitmap replaces it with ResBitmap.
     */
    private Bitmap getUrlBitmap(String a) {
        PlaybackService pbs = ctx.get();
        if (pbs == null) {
            return null;
        }

        if (a == null || !MediaRepository.getInstance().dataCache.isNetworkAvailable(pbs)) {
            return pbs.ResBitmap;
        }

        Bitmap thumb = pbs.ResBitmap;

        URL url;
        HttpURLConnection conn = null;
        InputStream in = null;
        ByteAccumulator b = null;

        try {
            url = new URL(a);
            conn = (HttpURLConnection) url.openConnection();
            // Connect and read each give up after 15 seconds, which bounds how long the background
            // thread blocks.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.connect();
            in = conn.getInputStream();
            long file_size = 0;
            int buf_size = 4096;
            b = ByteAccumulatorFactory.create();
            byte[] buffer = new byte[buf_size];
            // Reads in 4096-byte chunks until end of stream and holds the whole body in memory
            // before decoding.
            for (int n; (n = in.read(buffer)) != -1; ) {
                file_size += n;
                if (n > 0) {
                    b.write(buffer, 0, n);
                }
            }
            // An empty body skips decoding and keeps the ResBitmap default.
            if (file_size > 0) {
                byte[] bitmapData = b.toByteArray();
                thumb = MediaUtils.decodeSampledBitmap(bitmapData, (int) (80 * density), (int) (80 * density));
            }

        } catch (Exception iee) {

            thumb = pbs.ResBitmap;
        } finally {

            // The stream and connection are released on success and failure alike; close errors
            // are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return thumb;
    }

    /**
     * Runs on the caller's thread rather than through execute and posts the default art with the
     * flag true; the result of doInBackground is posted later with false.
     */
    void buildStartupNotification() {
        LiquidApplication.logShareImage(getClass().getName() + " buildStartupNotification");

        PlaybackService pbs = ctx.get();
        if (pbs == null) {
            return;
        }
        Bitmap result = getCircleBitmap(pbs.ResBitmap);

        pbs.GenerateNotif(song_title, song_artist, result, true);
    }


    @Override
    protected Bitmap doInBackground(Void... params) {

        PlaybackService pbs = ctx.get();
        if (pbs == null) {
            return null;
        }

        Bitmap result;

        // Type 0 is local audio identified by mID; any other type takes its picture from mUrlPic.
        if (mType == 0) { //audio media

            int intentValue = mID;
            // On a first run, a positive id loads its art; otherwise the title becomes a
            // placeholder and the default art is used.
            if (firstRun) {
                if (intentValue > 0) {
                    result = getCircleBitmap(getBitmap(String.valueOf(intentValue)));
                } else {
                    song_title = "Play a song.";
                    result = getCircleBitmap(pbs.ResBitmap);
                }

            } else {
                // Later runs load art for mID whenever the service's audio list is non-empty,
                // whatever the sign of mID; an empty list gives the default art.
                int a_list_size = pbs.getAudioListSize();
                if (a_list_size > 0) {
                    result = getCircleBitmap(getBitmap(String.valueOf(intentValue)));
                } else {
                    result = getCircleBitmap(pbs.ResBitmap);
                }

            }

        } else { //url media
            result = getCircleBitmap(getUrlBitmap(mUrlPic));
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        PlaybackService pbs = ctx.get();
        if (pbs == null) {
            return;
        }

        // A null result, from a collected service or from getCircleBitmap, posts nothing.
        if (result != null) {
            pbs.GenerateNotif(song_title, song_artist, result, false);
        }
    }

    /**
     * Used on models outside the set: lock and unlock do nothing and both tryLock forms succeed at
     * once, so applyMatrix runs unguarded. newCondition throws.
     */
    private static final class NoLock implements Lock {

        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException("Should not be called");
        }

        @Override
        public boolean tryLock() {
            return true;
        }

        @Override
        public void unlock() {
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) {
            return true;
        }

        @Override
        public void lock() {
        }

        @Override
        public void lockInterruptibly() {
        }
    }
}
