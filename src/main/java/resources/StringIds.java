/*
 * Holds one fixed int constant, stringResId, written in decimal form.
 */
package resources;

public final class StringIds
{
    public static final int stringResId =
        2131230904;
}
