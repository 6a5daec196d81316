package com.melnotec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * The media-button receiver PlaybackService registers with the AudioManager. A hardware media key
 * is re-broadcast as com.melnotec.ACTION_MEDIA_BUTTON with its KeyEvent, the action the service's
 * RemoteControlReceiver handles.
 */
public class MediaControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
            return;

        KeyEvent keyevent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyevent == null)
            return;

        Intent ii = new Intent("com.melnotec.ACTION_MEDIA_BUTTON");
        ii.putExtra(Intent.EXTRA_KEY_EVENT, keyevent);
        context.getApplicationContext().sendBroadcast(ii);
    }
}
