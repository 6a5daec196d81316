/*
 * Four fixed int constants; fourthId lies numerically between secondId and thirdId, not after.
 */
package app.resources;

public final class StringIds {

   public static final int firstId = 2131821094;
   public static final int secondId = 2131821095;
   public static final int thirdId = 2131821097;
   public static final int fourthId = 2131821096;

}
