/*
 * Four fixed int constants, each a compile-time value inlined by referencing code.
 */
package app.resources;

public final class DrawableIds {

   public static final int firstId = 2131231129;
   public static final int secondId = 2131231131;
   public static final int thirdId = 2131231139;
   public static final int fourthId = 2131231140;

}
