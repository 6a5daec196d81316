/*
 * Schedules a one-shot wake-up alarm that broadcasts to SleepReceiver after a given number of
 * seconds. It cancels that alarm when handed the same PendingIntent back, so the caller must keep
 * the returned intent between the two calls.
 */
package com.melnotec.service.sleepmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.GregorianCalendar;

public class SleepManager {

  public PendingIntent scheduleSleep(Context context, int sleepAfter) {
    GregorianCalendar now = new GregorianCalendar();
    // The 1000L literal makes the product long, so large second counts cannot overflow int.
    long timestamp = now.getTimeInMillis() + sleepAfter * 1000L;

    Intent intent = new Intent(context, SleepReceiver.class);
    PendingIntent pendingIntent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // The fixed request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent every
      // call, so a new schedule replaces the earlier alarm. FLAG_IMMUTABLE exists only from API
      // 23.
      pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
      return pendingIntent;
    }
    return pendingIntent;
  }

  public void stopSchedule(Context context, PendingIntent pendingIntent) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      alarmManager.cancel(pendingIntent);
    }
  }
}
