/*
 * Holds one int set in a static block, so not compile-time constant.
 */
package app.resid;

public final class ResIdsF
{
	public static final int menuId;

	static
	{
		menuId = 2131755518;
	}
}
