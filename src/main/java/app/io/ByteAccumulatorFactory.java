package app.io;

import io.ByteAccumulator;

/**
 * Creates the in-memory outputs the downloaders collect their bytes in.
 */
public final class ByteAccumulatorFactory {
    private ByteAccumulatorFactory() {
    }

    public static ByteAccumulator create() {
        return new ByteAccumulator();
    }
}
