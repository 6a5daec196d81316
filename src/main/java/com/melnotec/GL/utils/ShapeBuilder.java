package com.melnotec.GL.utils;

/**
 * Builds the per-vertex arrays of a cube drawn as 36 vertices (6 faces x 2 triangles). The eight
 * corners are given front face first: front top-left, front top-right, front bottom-left, front
 * bottom-right, then the same four of the back face.
 */
public class ShapeBuilder {

    /** Corner indices of the 36 vertices: front, right, back, left, top, bottom. */
    private static final int[] CUBE_INDICES = {
            0, 2, 1, 2, 3, 1,   // front
            1, 3, 5, 3, 7, 5,   // right
            5, 7, 4, 7, 6, 4,   // back
            4, 6, 0, 6, 2, 0,   // left
            4, 0, 5, 0, 1, 5,   // top
            2, 6, 3, 6, 7, 3    // bottom
    };

    public static float[] generateCubeData(Vector3 p1, Vector3 p2, Vector3 p3, Vector3 p4,
                                           Vector3 p5, Vector3 p6, Vector3 p7, Vector3 p8, int elementsPerPoint) {
        Vector3[] corners = {p1, p2, p3, p4, p5, p6, p7, p8};
        float[] data = new float[CUBE_INDICES.length * elementsPerPoint];
        int offset = 0;
        for (int index : CUBE_INDICES) {
            Vector3 c = corners[index];
            data[offset] = c.x;
            data[offset + 1] = c.y;
            data[offset + 2] = c.z;
            offset += elementsPerPoint;
        }
        return data;
    }

    public static float[] generateCubeData(Vector4 p1, Vector4 p2, Vector4 p3, Vector4 p4,
                                           Vector4 p5, Vector4 p6, Vector4 p7, Vector4 p8, int elementsPerPoint) {
        Vector4[] corners = {p1, p2, p3, p4, p5, p6, p7, p8};
        float[] data = new float[CUBE_INDICES.length * elementsPerPoint];
        int offset = 0;
        for (int index : CUBE_INDICES) {
            Vector4 c = corners[index];
            data[offset] = c.x;
            data[offset + 1] = c.y;
            data[offset + 2] = c.z;
            data[offset + 3] = c.w;
            offset += elementsPerPoint;
        }
        return data;
    }

    /**
     * Flat normals for triangles of xyz positions: every vertex of a triangle gets the normalized
     * cross product of its two edges.
     */
    public static float[] generateCubeNormals(float[] positions, int length) {
        float[] normals = new float[length];
        float[] e1 = new float[3], e2 = new float[3], n = new float[3];
        for (int t = 0; t + 9 <= length; t += 9) {
            for (int k = 0; k < 3; k++) {
                e1[k] = positions[t + 3 + k] - positions[t + k];
                e2[k] = positions[t + 6 + k] - positions[t + k];
            }
            MatrixUtils.cross(e1, e2, n);
            MatrixUtils.normalize(n);
            for (int v = 0; v < 3; v++) {
                System.arraycopy(n, 0, normals, t + v * 3, 3);
            }
        }
        return normals;
    }

    /** Texture coordinates of the 36 vertices: each face maps the whole texture. */
    public static float[] generateCubeTexData() {
        final float[] face = {0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 0f};
        float[] data = new float[face.length * 6];
        for (int f = 0; f < 6; f++) {
            System.arraycopy(face, 0, data, f * face.length, face.length);
        }
        return data;
    }
}
