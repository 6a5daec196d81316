/*
 * Holds one artwork load's output: bitmap, optional blurred copy and accent values.
 */
package app.artwork;

import android.graphics.Bitmap;

public class ArtResult
{
    public Bitmap bitmap;

    public int accentIndex;

    public int accentColor;

    public Bitmap blurredBitmap;
}
