/*
 * Holds one int set in a static block, so not compile-time constant.
 */
package app.resid;

public final class ResIdsA
{
	public static final int layoutId;

	static
	{
		layoutId = 2130969695;
	}
}
