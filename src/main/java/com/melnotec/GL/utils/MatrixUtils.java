package com.melnotec.GL.utils;

/**
 * Vector helpers on float[3] arrays.
 */
public class MatrixUtils {

    public static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    public static float magnitude(float[] a) {
        return (float) Math.sqrt(dot(a, a));
    }

    /** Scales a to unit length in place; a zero vector stays as it is. */
    public static void normalize(float[] a) {
        float m = magnitude(a);
        if (m == 0) return;
        a[0] /= m;
        a[1] /= m;
        a[2] /= m;
    }

    /** out = a x b; out may not be a or b. */
    public static void cross(float[] a, float[] b, float[] out) {
        out[0] = a[1] * b[2] - a[2] * b[1];
        out[1] = a[2] * b[0] - a[0] * b[2];
        out[2] = a[0] * b[1] - a[1] * b[0];
    }

    /** out = a - b. */
    public static void minus(float[] a, float[] b, float[] out) {
        out[0] = a[0] - b[0];
        out[1] = a[1] - b[1];
        out[2] = a[2] - b[2];
    }
}
