/*
 * Holds one int set in a static block, so not compile-time constant.
 */
package app.resid;

public final class ResIdsE
{
	public static final int iconId;

	static
	{
		iconId = 2131361827;
	}
}
