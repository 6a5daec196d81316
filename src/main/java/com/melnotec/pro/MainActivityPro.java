/*
 * Pro launcher activity, which starts PlaybackServicePro and binds to it. initViews builds the
 * service intent, attaches a Messenger that wraps the inherited handler under "MESSENGER", starts
 * the service, and then binds it through the inherited serviceConnection.
 */
package com.melnotec.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;

import com.melnotec.pro.service.PlaybackServicePro;

import app.util.LiquidApplication;
import app.util.MainActivity;

public class MainActivityPro extends MainActivity {

    @Override
    @SuppressLint("WrongConstant")
    protected void initViews() {
        try {
            // Class.forName on the class's own name resolves to PlaybackServicePro. If the lookup
            // fails, only a stack trace is printed and serviceIntent is not reassigned.
            serviceIntent = new Intent(this, Class.forName(PlaybackServicePro.class.getName()));
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        // The Messenger travels in the intent, giving the service a channel back to this
        // activity's handler.
        messenger = new Messenger(handler);
        serviceIntent.putExtra("MESSENGER", messenger);

        // From API 26 (O) the service is started with startForegroundService; older releases use a
        // plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LiquidApplication.logShareImage(this.getClass().getName() +" startForegroundService");
            startForegroundService(serviceIntent);
        } else {
            LiquidApplication.logShareImage(this.getClass().getName() +" startService");
            startService(serviceIntent);
        }

        // Binding after the start keeps the service running past unbind. BIND_NOT_FOREGROUND keeps
        // the binding from raising the service's scheduling priority.
        bindService(serviceIntent, serviceConnection, Context.BIND_NOT_FOREGROUND);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
    }

}
