package app.io;

import java.io.DataOutput;

/**
 * Defines a generic extension to an {@link DataOutput}.
 */
public interface BinaryDataOutput extends DataOutput {
    /**
     * Returns the data that has been written to this {@link BinaryDataOutput}.
     *
     * @return A byte array of data.
     */
    byte[] toByteArray();

    /**
     * @see DataOutput#write(byte[], int, int)
     */
    void write(byte src[], int offset, int count);
}
