// Stand-in for Google Cast's com.google.android.gms.cast.CastPresentation (not served here): a
// Presentation shown on a cast remote display.
package com.google.android.gms.cast;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

public class CastPresentation extends Presentation {
    public CastPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }
}
