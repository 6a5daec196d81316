/*
 * Single fixed int constant; referencing code inlines it at compile time.
 */
package app.ids;

public final class IdsThird {

   public static final int firstId = 2131755519;

}
