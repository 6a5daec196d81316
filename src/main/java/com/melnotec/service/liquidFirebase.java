/*
 * Receives Firebase Cloud Messaging callbacks for the app. onMessageReceived logs each message,
 * calls scheduleJob when a data payload is present, and shows a local notification when a
 * notification payload is present; both can happen for the same message. onNewToken passes a
 * refreshed token to sendRegistrationToServer, which only logs it.
 */
package com.melnotec.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melnotec.R;

public class liquidFirebase extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(getClass().getName(), "onMessageReceived");

        Log.d(getClass().getName(),  "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(getClass().getName(), "Message data payload: " + remoteMessage.getData());

            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(getClass().getName(), "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Only the body is shown; the title comes from a string resource, not from the
            // message.
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(getClass().getName(),  "Refreshed token");

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Log.d(getClass().getName(),  "sendRegistrationToServer");
    }

    private void scheduleJob() {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
       Log.d(getClass().getName(),  "sendNotification " + "firebase notification");

        // The same resource value serves as the id for both the builder and the channel created
        // below, which links the notification to that channel.
        String channel_id = getString(R.string.notification_channel_name);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel_id)
                .setSmallIcon(R.mipmap.liquidtrixx_launcher)
                .setContentTitle(getString(R.string.firebase_melnotec_title))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every message is allowed; the visible channel name is a fixed literal.
            NotificationChannel channel = new NotificationChannel(channel_id,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // With the fixed id 0, each new message replaces the previous notification instead of
        // stacking, and setAutoCancel removes it when it is tapped.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
