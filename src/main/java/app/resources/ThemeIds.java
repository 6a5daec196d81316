/*
 * One fixed int constant, a compile-time value inlined where it is used.
 */
package app.resources;

public final class ThemeIds {

   public static final int firstId = 2131034118;

}
