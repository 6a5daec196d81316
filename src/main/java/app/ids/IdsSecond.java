/*
 * One fixed int constant, inlined as a compile-time value by users.
 */
package app.ids;

public final class IdsSecond {

   public static final int firstId = 2131361828;

}
