/*
 * Holds three ints set in a static block, none compile-time constants.
 */
package app.resid;

public final class ResIdsB
{
	public static final int colorId;
	public static final int stringId;
	public static final int dimenId;

	static
	{
		colorId = 2131034120;
		stringId = 2131034121;
		dimenId = 2131034122;
	}
}
