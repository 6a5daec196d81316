/*
 * Holds one int set in a static block, so not compile-time constant.
 */
package app.resid;

public final class ResIdsC
{
    public static final int drawableId;

    static
    {
        drawableId = 2131100037;
    }
}
