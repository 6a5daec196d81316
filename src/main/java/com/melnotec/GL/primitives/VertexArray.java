/*
 * Wraps a float array in a native-order direct buffer that feeds a GLES 2.0 vertex attribute and
 * can be partly overwritten in place.
 */
package com.melnotec.GL.primitives;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexArray {
    private FloatBuffer floatBuffer;

    VertexArray(float[] vertexData)
    {
        floatBuffer = ByteBuffer.allocateDirect(vertexData.length *4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(vertexData);

    }

    public void free() {
        floatBuffer.limit(0);
        floatBuffer = null;
    }

    /**
     * dataOffset is counted in floats. The position is reset to 0 afterwards so that each call
     * starts from a known state.
     */
    void setVertexAttribPointer(int dataOffset, int attributeLocation, int componentCount, int stride)
    {
        floatBuffer.position(dataOffset);

        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT, false, stride, floatBuffer);

        GLES20.glEnableVertexAttribArray(attributeLocation);

        floatBuffer.position(0);
    }

    /**
     * start is both the index into vertexData and into the buffer, so vertexData must hold at
     * least start + count floats.
     */
    void updateBuffer(float[] vertexData, int start, int count)
    {
        floatBuffer.position(start);

        floatBuffer.put(vertexData, start, count);

        floatBuffer.position(0);

    }
}
