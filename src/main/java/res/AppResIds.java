/*
 * Holds a single int constant; being static final, it is inlined at each use.
 */
package res;

public final class AppResIds {

    public static final int appDimension = 2131165340;

}
