/*
 * Holds two ints set in a static block, so neither is compile-time constant.
 */
package app.resid;

public final class ResIdsD
{
	public static final int styleId;
	public static final int attrId;

	static
	{
		styleId = 2131165765;
		attrId = 2131165766;
	}
}
