package com.melnotec.GL.primitives;

/**
 * A flat grid in the xy plane, centred on the origin and facing +z, as indexed triangles.
 */
public class Plane {
    public float[] vertices;
    public float[] colors;
    public float[] textureCoords;
    public short[] indices;
    public float[] normals;

    /**
     * @param width          size along x
     * @param height         size along y
     * @param textureRepeat  how many times the texture repeats across each side
     * @param segmentsW      cells along x
     * @param segmentsH      cells along y
     */
    public Plane(int width, int height, int textureRepeat, int segmentsW, int segmentsH) {
        int columns = segmentsW + 1;
        int rows = segmentsH + 1;
        int count = columns * rows;
        vertices = new float[count * 3];
        normals = new float[count * 3];
        colors = new float[count * 4];
        textureCoords = new float[count * 2];
        indices = new short[segmentsW * segmentsH * 6];

        int v = 0, n = 0, c = 0, t = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                float u = (float) col / segmentsW;
                float w = (float) row / segmentsH;
                vertices[v++] = (u - 0.5f) * width;
                vertices[v++] = (w - 0.5f) * height;
                vertices[v++] = 0f;
                normals[n++] = 0f;
                normals[n++] = 0f;
                normals[n++] = 1f;
                colors[c++] = 1f;
                colors[c++] = 1f;
                colors[c++] = 1f;
                colors[c++] = 1f;
                textureCoords[t++] = u * textureRepeat;
                textureCoords[t++] = (1f - w) * textureRepeat;
            }
        }
        int i = 0;
        for (int row = 0; row < segmentsH; row++) {
            for (int col = 0; col < segmentsW; col++) {
                short a = (short) (row * columns + col);
                short b = (short) (a + 1);
                short d = (short) (a + columns);
                short e = (short) (d + 1);
                indices[i++] = a;
                indices[i++] = b;
                indices[i++] = d;
                indices[i++] = b;
                indices[i++] = e;
                indices[i++] = d;
            }
        }
    }

    public void free() {
        vertices = null;
        colors = null;
        textureCoords = null;
        indices = null;
        normals = null;
    }
}
