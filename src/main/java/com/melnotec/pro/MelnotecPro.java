/*
 * Application class for the pro build: disables strict mode, enables debug and sets pro mode.
 */
package com.melnotec.pro;

import app.util.LiquidApplication;

public class MelnotecPro extends LiquidApplication {
    @Override
    public void onCreate() {
        // These are assigned before super.onCreate(), so they are already in place when the base
        // onCreate runs.
        strictModeEnabled = false;
        debugEnabled = true;
        setProMode(true);
        super.onCreate();
    }
}
