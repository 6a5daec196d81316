/*
 * Reacts to headset-plug broadcasts. When the saved "serviceEnabled" preference is on and a
 * headset is plugged in while no music is playing, it launches the main activity in a new task.
 */
package com.melnotec.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import prefs.PreferencesHelper;

public class HeadSetPlugReceiver extends BroadcastReceiver {

	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction() == null) return;
		if (!intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) return;
		// Preferences are fetched once and then cached on this receiver instance.
		if (preferences == null) {
			preferences = PreferencesHelper.getPreferences(context);
		}
		final boolean active = preferences
				.getBoolean("serviceEnabled", false);
		boolean isDeviceConnected;
		if (!active) return;

		// A state extra of 1 means plugged in; 0 or a missing extra (-1) does nothing.
		if(intent.getIntExtra("state", -1) == 1) {
			AudioManager audioManager = (AudioManager) context.getSystemService(
					Context.AUDIO_SERVICE);
			if (audioManager != null) {
				isDeviceConnected = audioManager.isMusicActive();
				// isInitialStickyBroadcast skips the last state that is replayed on registration,
				// so the app opens only on a real plug event.
				if (!isDeviceConnected && !isInitialStickyBroadcast()) {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setComponent(new ComponentName("com.melnotec",
							"com.melnotec.pro.MainActivityPro"));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
		}
	}
}
