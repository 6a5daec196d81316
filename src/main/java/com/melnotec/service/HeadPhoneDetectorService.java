package com.melnotec.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;

import com.melnotec.broadcastreciever.HeadSetPlugReceiver;

import prefs.PreferencesHelper;

/**
 * Service which keeps a headset plug receiver registered and stops itself
 * when the "serviceEnabled" preference is turned off.
 */
public class HeadPhoneDetectorService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences mSharedPreferences;
    private final IBinder headphonePlugBinder = new LocalBinder();

    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return headphonePlugBinder;
    }

    /**
     * The receiver is registered on the application context, so onDestroy must unregister it on
     * that same context.
     */
    @Override
    public void onCreate() {

        //The service which once has called startService(Intent) will run until called stopSelf().
        //That's why we need to remove this service ourselves.
        mSharedPreferences = PreferencesHelper.getPreferences(this);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        getApplicationContext().registerReceiver(headPlugReceiver, intentFilter);
        // This check runs after registration, so a stop always finds the receiver registered.
        // Otherwise onDestroy's unregister would throw IllegalArgumentException.
        stopOrKeepService();
    }

    @Override
    public void onDestroy() {

        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        getApplicationContext().unregisterReceiver(headPlugReceiver);
    }

    private void stopOrKeepService() {
        // A missing preference counts as false, so the service stops unless serviceEnabled was
        // explicitly set to true.
        boolean isPreferenceEnabled = mSharedPreferences.getBoolean("serviceEnabled", false);
        if (!isPreferenceEnabled){
            stopSelf();
        }
    }

    /**
     * Receives headset plug events.
     */
    BroadcastReceiver headPlugReceiver = new HeadSetPlugReceiver();

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key may be null, which happens when preferences are cleared on newer Android
        // versions.
        if (key == null || key.equals("serviceEnabled")) {
            stopOrKeepService();
        }
    }
}
