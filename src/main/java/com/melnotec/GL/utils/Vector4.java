package com.melnotec.GL.utils;

/**
 * Four components, as ShapeBuilder takes the RGBA colours of the cube corners.
 */
public class Vector4 {
    public final float x, y, z, w;

    public Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
