package com.melnotec.GL.utils;

/**
 * A point or direction in 3D, as ShapeBuilder takes the cube corners.
 */
public class Vector3 {
    public final float x, y, z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
