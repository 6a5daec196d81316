/*
 * Main-thread handler that, on any message, tells the user a free limit was reached. It posts a
 * notification, broadcasts a stop-saving status and then a request to show the upgrade dialog, and
 * shows a toast. The message's contents are not read.
 */
package com.melnotec.service.Backend;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.melnotec.R;
import com.melnotec.service.PlaybackService;

import java.lang.ref.WeakReference;

public class ProAvailabilityDialogHandler extends Handler {
    /**
     * Weak, so a queued message does not keep the service alive; once the service is collected,
     * messages are ignored.
     */
    private final WeakReference<PlaybackService> mSr;

    ProAvailabilityDialogHandler(PlaybackService service) {
        super(Looper.getMainLooper());
        mSr = new WeakReference<>(service);
    }

    public void handleMessage(Message message) {
        // The string resource id is reused as the notification id, so repeated messages replace
        // the same notification.
        int nId = R.string.trial_service;

        if (mSr == null) return;
        PlaybackService service = mSr.get();
        if (service != null) {
            try {
                Intent intent = new Intent();
                PendingIntent pendIntent;
                // API 23 and later get an immutable pending intent; the wrapped intent itself
                // names no target.
                if (Build.VERSION.SDK_INT >= 23)
                    pendIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                else
                    pendIntent = PendingIntent.getActivity(service, 0, intent, 0);

                NotificationCompat.Builder builder;
                // API 26 and later need a channel; creating a channel whose id already exists does
                // not duplicate it, so this runs on every message.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel channel = new NotificationChannel("com.melnotec.limiter", "Free Limits", NotificationManager.IMPORTANCE_DEFAULT);
                    service.nm.createNotificationChannel(channel);
                    builder = new NotificationCompat.Builder(service, channel.getId());
                } else {
                    builder = new NotificationCompat.Builder(service);
                }

                String tickerText = service.getResources().getString(R.string.proavailibilityrecordtime);

                builder.setSmallIcon(R.mipmap.liquidtrixx_launcher)
                        .setTicker(service.getResources()
                                .getString(R.string.proavailibilityrecordtime))
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(service.getResources().getString(R.string.gopro))
                        .setContentText(tickerText)
                        .setContentIntent(pendIntent)
                        .setAutoCancel(true);
                final Notification notification = builder.build();
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                service.nm.notify(nId, notification);
                // The two statuses go out as separate broadcasts in this order, so saving is
                // stopped before the dialog is requested.
                Intent intent2 = new Intent();
                intent2.setAction("com.melnotec.MCService");
                intent2.putExtra("status", "stopsave");
                service.getApplicationContext().sendBroadcast(intent2);
                intent2 = new Intent();
                intent2.setAction("com.melnotec.MCService");
                intent2.putExtra("status", "showprodialog");
                service.getApplicationContext().sendBroadcast(intent2);
                Toast.makeText(service, R.string.proavailibilityrecordtime, Toast.LENGTH_LONG).show();
            } catch (Exception exc) {
                // Any failure while building or posting is printed, and the remaining steps are
                // skipped.
                exc.printStackTrace();
            }
        }
    }
}
