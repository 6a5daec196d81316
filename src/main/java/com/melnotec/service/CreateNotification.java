/*
 * Builds and refreshes PlaybackService's media notification, using custom RemoteViews layouts
 * whose buttons send media key events as broadcasts. The constructor prepares a silent,
 * low-importance channel on Android O and later, plus one builder that every later build reuses.
 * UpdateNotif stores new track data and passes it to NotificationUpdateTask. UploadNotif assembles
 * the views, builds the notification through setNotification, which also switches foreground mode,
 * and posts it. A delete receiver, tracked by a static flag, turns the user's dismissal into a
 * finish broadcast.
 */
package com.melnotec.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melnotec.R;

import app.util.LiquidApplication;
import app.util.UiUtils;

public class CreateNotification {

    /**
     * The service supplies the notification manager, button bitmaps, fallback art and mp_status,
     * which sets the play/pause image and the small icon.
     */
    protected PlaybackService mCtx;
    private String song_title;
    private String song_artist;
    /**
     * Type 0 selects the layouts with rewind and forward buttons; any other value selects the URL
     * layouts that have only play/pause.
     */
    private int mType;
    private final float density;
    private int mediaID;
    private final int borderColor;
    private final Boolean firstRun;

    /**
     * Starts as the progress notification passed in and is replaced each time setNotification
     * runs.
     */
    private Notification notif;
    private final NotificationCompat.Builder builder;
    private final String mImageUrl;
    private final Class<?> MainActClazz;

    /**
     * Static, so every instance shares it; unregister or a dismissal on one instance changes what
     * the others see.
     */
    private static boolean isDeleteReceiverRegistered = false;

    CreateNotification(PlaybackService cntxt, Class<?> activityClazz, String title, String artistName, java.lang.Boolean firstRun, int type, int borderColor, Notification progress_notif, int mediaID, String imageUrl) {

        LiquidApplication.logShareImage(this.getClass().getName() + " CreateNotification ");
        this.song_title = title;
        this.song_artist = artistName;
        this.firstRun = firstRun;
        this.mCtx = cntxt;

        this.mType = type;
        this.borderColor = borderColor;
        this.density = LiquidApplication.density;
        this.notif = progress_notif;
        MainActClazz = activityClazz;
        this.mediaID = mediaID;
        this.mImageUrl = imageUrl;

        // From O on, notifications need a channel. IMPORTANCE_LOW together with the null sound
        // keeps track changes from making noise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
/*** Create Notification Channel ***/
            final String channelID = "com.melnotec.service.channelID";
            CharSequence channelName = "Melnotec Audio Service";
            String description = "Melnotec channel management";

/*** Android Oreo Notification Manager ***/
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(description);

            notificationChannel.setSound(null, null);

            // If a channel with this ID already exists, creating it again does not change its
            // importance or sound. Edits to those settings here therefore won't reach devices that
            // already have the channel.
            this.mCtx.nm.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder b =
                    new NotificationCompat.Builder(this.mCtx, channelID);
            // -1 sets every default bit, the value of DEFAULT_ALL. UploadNotif later cuts
            // notif.defaults back to lights only.
            b.setDefaults(-1);

            b.setChannelId(channelID);
            builder = b;
/*** end of Notification Manager ***/
        } else {
            builder = new NotificationCompat.Builder(cntxt, "com.melnotec.service.channelID");
        }
    }

    private Intent generateIntent() {
        return new Intent(mCtx, MainActClazz);
    }

    /**
     * Fills the full layout with title, artist and art, picks the play/pause image from mp_status,
     * and wires rewind, playback and forward to their broadcasts.
     */
    private RemoteViews getComplexNotificationView(int layoutid, String songTitle, String artistName, Bitmap albumArt) {


        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews views = new RemoteViews(mCtx.getPackageName(),
                layoutid);

        // Set text strings for the song title and artist

        views.setTextViewText(R.id.songtitle, UiUtils.toSpanned(songTitle));
        views.setTextViewText(R.id.songartist, UiUtils.toSpanned(artistName));
        views.setImageViewBitmap(R.id.album, albumArt);

        // Status 0 shows pauseBitmap and any other value shows playBitmap. The same test picks the
        // small icon in setNotification.
        if (mCtx.mp_status == 0) {
            views.setImageViewBitmap(R.id.playback, mCtx.pauseBitmap);
        } else {
            views.setImageViewBitmap(R.id.playback, mCtx.playBitmap);
        }

        views.setImageViewBitmap(R.id.forward, mCtx.forwardBitmap);
        views.setImageViewBitmap(R.id.rewind, mCtx.rewindBitmap);

        views.setOnClickPendingIntent(R.id.rewind, getPendingAction(mCtx, "rewind"));
        views.setOnClickPendingIntent(R.id.playback, getPendingAction(mCtx, "playback"));
        views.setOnClickPendingIntent(R.id.forward, getPendingAction(mCtx, "forward"));

        return views;
    }

    /**
     * Only the playback button gets an image and a click action here; these layouts receive no
     * rewind or forward wiring.
     */
    private RemoteViews getComplexNotificationViewURL(int layoutid, String title, String artist, Bitmap albumArt) {


        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews views = new RemoteViews(mCtx.getPackageName(),
                layoutid);

        // Set text strings for the song title and artist
        views.setTextViewText(R.id.songtitle, UiUtils.toSpanned(title));
        views.setTextViewText(R.id.songartist, UiUtils.toSpanned(artist));
        views.setImageViewBitmap(R.id.album, albumArt);

        if (mCtx.mp_status == 0) {
            views.setImageViewBitmap(R.id.playback, mCtx.pauseBitmap);
        } else {
            views.setImageViewBitmap(R.id.playback, mCtx.playBitmap);
        }

        views.setOnClickPendingIntent(R.id.playback, getPendingAction(mCtx, "playback"));

        return views;
    }

    /**
     * Maps each button name to a broadcast of the custom media-button action that carries an
     * ACTION_UP key event. Intents that differ only in extras match as PendingIntents, so the
     * separate request codes 0, 1 and 2 keep each button from sending another button's key.
     */
    private PendingIntent getPendingAction(Context context, String action) {

        if (action.equals("playback")) {
            try {

                Intent iPause = new Intent("com.melnotec.ACTION_MEDIA_BUTTON");
                iPause.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                // FLAG_IMMUTABLE exists only from API 23, so older versions pass flags 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return PendingIntent.getBroadcast(context, 0, iPause, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    return PendingIntent.getBroadcast(context, 0, iPause, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (action.equals("rewind")) {
            try {

                Intent iBack = new Intent("com.melnotec.ACTION_MEDIA_BUTTON");
                iBack.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return PendingIntent.getBroadcast(context, 1, iBack, PendingIntent.FLAG_IMMUTABLE);
                }
                else {
                    return PendingIntent.getBroadcast(context, 1, iBack, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (action.equals("forward")) {
            try {

                Intent iNext = new Intent("com.melnotec.ACTION_MEDIA_BUTTON");
                iNext.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return PendingIntent.getBroadcast(context, 2, iNext, PendingIntent.FLAG_IMMUTABLE);
                }
                else {
                    return PendingIntent.getBroadcast(context, 2, iNext, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // An unrecognised action name, or an exception while building the intent, falls through to
        // null.
        return null;
    }

    /**
     * Sets the small icon from mp_status, attaches the dismiss and tap intents to the shared
     * builder, builds, then overrides the standard content views with the custom ones. It then
     * starts or stops foreground mode and registers the delete receiver.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification setNotification(String title, Bitmap albumArt, RemoteViews bigContentView, RemoteViews viewremote, boolean isNotStart) {

        int iconId;

        if (mCtx.mp_status == 0)//PLAY
        {
            iconId = R.drawable.playbackstart;
        } else{
            iconId = R.drawable.playbackpause;
        }
        // This uses request code 0, the same as the playback button, but its action differs, so
        // the two remain distinct PendingIntents.
        Intent deleteIntent = new Intent("NOTIFICATION_DELETED");
        PendingIntent dismissIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            dismissIntent = PendingIntent.getBroadcast(mCtx, 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            dismissIntent = PendingIntent.getBroadcast(mCtx, 0, deleteIntent, 0);

        Intent mainClicker = generateIntent();

        PendingIntent mainCallBack;
        // FLAG_UPDATE_CURRENT replaces the extras of any existing matching PendingIntent instead
        // of keeping the old ones.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mainCallBack = PendingIntent.getActivity(mCtx, 0,  mainClicker, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            mainCallBack = PendingIntent.getActivity(mCtx, 0,  mainClicker, PendingIntent.FLAG_UPDATE_CURRENT);


        // From Lollipop on, both the collapsed and expanded views are replaced. Below that only
        // the expanded view is, so the collapsed one keeps the builder's standard content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder
                    .setSmallIcon(iconId)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(false)
                    .setContentIntent(mainCallBack)
                    .setLargeIcon(albumArt)
                    .setDeleteIntent(dismissIntent)
                    .setContentText("melnotec")
                    .setContentTitle(title);

            notif = builder.build();
            notif.bigContentView = bigContentView;
            notif.contentView = viewremote;
        }
        else {
            //noinspection deprecation
            builder
                    .setSmallIcon(iconId)
                    .setAutoCancel(false)
                    .setContentIntent(mainCallBack)
                    .setLargeIcon(albumArt)
                    .setDeleteIntent(dismissIntent)
                    .setContentTitle(title);
            notif = builder.build();
            notif.bigContentView = bigContentView;
        }

        //Check For remove Foreground Condition
        if ((mCtx.mp_status != 0) && !isNotStart) {
            LiquidApplication.logShareImage(this.getClass().getName() + " stop Foreground ");
            mCtx.stopForeground(false);
            PlaybackService.mForegroundState = false;
        } else {
            LiquidApplication.logShareImage(this.getClass().getName() + " start Foreground ");
            mCtx.startForeground(R.string.remote_service, notif);
            PlaybackService.mForegroundState = true;
        }

        // On O and later the receiver is registered on every call; below O only when isNotStart is
        // false.
        if (!isNotStart || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mCtx.getApplicationContext().registerReceiver(DeleteReceiver, new IntentFilter("NOTIFICATION_DELETED"));
            isDeleteReceiverRegistered = true;
        }

        return notif;
    }

    /**
     * Only records the new track fields and starts NotificationUpdateTask with them. density,
     * borderColor and firstRun keep their constructor values.
     */
    void UpdateNotif(String title, String artistName, int type, int audioID, String imagePath) {
        LiquidApplication.logShareImage(this.getClass().getName() + " UpdateNotif ");
        this.song_title = title;
        this.song_artist = artistName;
        this.mType = type;
        this.mediaID = audioID;

        new NotificationUpdateTask(mCtx, title, artistName, density, borderColor, firstRun, mType, mediaID, imagePath).execute();

    }

    /*
     * Create Notification according to Android version.
     */
    void UploadNotif(String title, String artistName, Bitmap albumArt, boolean isNotStart) {
        LiquidApplication.logShareImage(this.getClass().getName() + " UploadNotif");

        // A missing or recycled bitmap cannot be drawn, so the service's ResBitmap is used
        // instead.
        if (albumArt == null || albumArt.isRecycled())
            albumArt = mCtx.ResBitmap;

        RemoteViews expandedBigView, simpleView;
        if(mType == 0){

            expandedBigView = getComplexNotificationView(R.layout.notification_layout, title, artistName, albumArt);
            simpleView = getComplexNotificationView(R.layout.notification_layout_small, title, artistName, albumArt);
        }
        else{
            expandedBigView = getComplexNotificationViewURL(R.layout.notification_layout_url, title, artistName, albumArt);
            simpleView = getComplexNotificationViewURL(R.layout.notification_layout_small_url, title, artistName, albumArt);
        }


        notif = setNotification(title, albumArt, expandedBigView, simpleView, isNotStart);


        // Clears the DEFAULT_ALL bits set on the builder and keeps only lights, so updates don't
        // play the default sound or vibration.
        notif.defaults = 0;
        notif.defaults |= Notification.DEFAULT_LIGHTS;

        // An IllegalStateException from posting is ignored, which leaves whatever notification was
        // shown before.
        try {
            mCtx.nm.notify(R.string.remote_service, notif);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Runs the task's startup build with the stored fields and returns notif as it stands
     * afterwards. That is still the constructor's progress notification unless setNotification has
     * run by then.
     */
    Notification buildStartupNotification() {
        LiquidApplication.logShareImage(this.getClass().getName() + " buildStartupNotification ");
        new NotificationUpdateTask(mCtx, song_title, song_artist, density, borderColor, firstRun, mType, mediaID, mImageUrl).buildStartupNotification();
        return notif;
    }

    /**
     * The receiver is unregistered only while the shared flag says it is registered. Any failure
     * there is printed, and the field is then nulled.
     */
    void unregister() {
        try {
            if (isDeleteReceiverRegistered) {
                mCtx.getApplicationContext().unregisterReceiver(DeleteReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.DeleteReceiver = null;
    }

    /**
     * Fires through the delete intent when the user dismisses the notification. It unregisters
     * itself, clears the shared flag, then sends com.melnotec.finish to any component listening
     * for it.
     */
    private BroadcastReceiver DeleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isDeleteReceiverRegistered) {
                    mCtx.getApplicationContext().unregisterReceiver(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isDeleteReceiverRegistered = false;

            Intent i = new Intent("com.melnotec.finish");
            mCtx.getApplicationContext().sendBroadcast(i);
        }
    };

}
