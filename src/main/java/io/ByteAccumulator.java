package io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.io.BinaryDataOutput;

/**
 * In-memory {@link BinaryDataOutput}: everything written is kept in a growing byte array.
 */
public class ByteAccumulator implements BinaryDataOutput {
    private final ByteArrayOutputStream bytes;
    private final DataOutputStream output;

    public ByteAccumulator() {
        bytes = new ByteArrayOutputStream();
        output = new DataOutputStream(bytes);
    }

    @Override
    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    @Override
    public void write(int b) {
        try {
            output.write(b);
        } catch (IOException e) {
            // a ByteArrayOutputStream never throws
            throw new AssertionError(e);
        }
    }

    @Override
    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] src, int offset, int count) {
        try {
            output.write(src, offset, count);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeBoolean(boolean v) {
        try {
            output.writeBoolean(v);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeByte(int v) {
        try {
            output.writeByte(v);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeShort(int v) {
        try {
            output.writeShort(v);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeChar(int v) {
        try {
            output.writeChar(v);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeInt(int v) {
        try {
            output.writeInt(v);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeLong(long v) {
        try {
            output.writeLong(v);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeFloat(float v) {
        try {
            output.writeFloat(v);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeDouble(double v) {
        try {
            output.writeDouble(v);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeBytes(String s) {
        try {
            output.writeBytes(s);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeChars(String s) {
        try {
            output.writeChars(s);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeUTF(String s) {
        try {
            output.writeUTF(s);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
