/*
 * One shared factory instance is reachable through getDefault, and its controller-dialog hook
 * returns a fresh CustomMediaRouteControllerDialogFragment on every call.
 */
package com.melnotec.cast;

import androidx.mediarouter.app.MediaRouteDialogFactory;

/**
 * Supplies the custom media route controller dialog.
 */
public class CustomMediaRouteDialogFactory extends MediaRouteDialogFactory {

    /**
     * Created once when the class loads, so every getDefault call returns this same object.
     */
    private static final CustomMediaRouteDialogFactory sDefault = new CustomMediaRouteDialogFactory();

    public static CustomMediaRouteDialogFactory getDefault() {
        return sDefault;
    }

    @Override
    public CustomMediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new CustomMediaRouteControllerDialogFragment();
    }
}
