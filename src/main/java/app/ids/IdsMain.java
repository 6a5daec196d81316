/*
 * Three fixed int constants; compile-time values inlined wherever referenced.
 */
package app.ids;

public final class IdsMain {

   public static final int firstId = 2130968623;
   public static final int secondId = 2130969313;
   public static final int thirdId = 2130969513;

}
