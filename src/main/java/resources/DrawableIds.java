/*
 * Holds one fixed int constant, iconResId, for code that needs this value.
 */
package resources;

public final class DrawableIds
{
    public static final int iconResId = 0x7f020003;
}
