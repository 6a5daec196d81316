/*
 * When the sleep alarm fires, sets the sleep-mode option to 0 and broadcasts the finish action
 * through the application context. Any failure is only printed.
 */
package com.melnotec.service.sleepmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.MediaRepository;

public class SleepReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent pendingIntent) {
    try {
      MediaRepository.getInstance().setLongOption(context, "activatesleepmode", 0L);

      Intent myIntent = new Intent("com.melnotec.finish");
      context.getApplicationContext().sendBroadcast(myIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
