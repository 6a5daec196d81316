package com.melnotec.cast;

import android.support.v7.app.r;

/**
 * Supplies the custom media route controller dialog.
 */
public class CustomMediaRouteDialogFactory extends r {

    /**
     * One shared instance, created when the class loads and returned by every getDefault call.
     */
    private static final CustomMediaRouteDialogFactory sDefault = new CustomMediaRouteDialogFactory();

    public static CustomMediaRouteDialogFactory getDefault() {
        return sDefault;
    }

    @Override
    public CustomMediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        // Each call builds a fresh fragment.
        return new CustomMediaRouteControllerDialogFragment();
    }
}
