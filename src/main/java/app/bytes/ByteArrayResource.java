package app.bytes;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {

    private final byte[] bytes;

    /**
     * Glide resource that stores a byte array.
     *
     * @param bytes The given byte array
     */
    public ByteArrayResource(final byte[] bytes) {
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    /**
     * @see Resource#get()
     */
    @Override
    public byte[] get() {
        // Returns the held array directly, so changes made by one caller are seen by later
        // callers.
        return this.bytes;
    }

    /**
     * @see Resource#getSize()
     */
    @Override
    public int getSize() {
        // Size is the array length in bytes, e.g. a 4096-byte array reports 4096.
        return this.bytes.length;
    }

    /**
     * @see Resource#recycle()
     */
    @Override
    public void recycle() {
    }

    /**
     * @see Resource#getResourceClass()
     */
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }
}
