package app.common;

/**
 * Helpers for int arrays.
 */
public final class IntArrays {
    private IntArrays() {
    }

    /** Whether value occurs in array. */
    public static boolean contains(int[] array, int value) {
        for (int v : array) {
            if (v == value)
                return true;
        }
        return false;
    }
}
