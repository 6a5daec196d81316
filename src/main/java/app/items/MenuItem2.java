/*
 * Base for menu rows, each reporting an integer type code and a visibility flag.
 */
package app.items;

abstract public class MenuItem2
{
	public static final int TEXT        = 3;

	public static final int COVER       = 4;
	public static final int IMAGE       = 6;

	public Boolean visible;

	abstract public int getType();
}
