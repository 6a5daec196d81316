package messaging.encoding;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream decorator class which provides a mechanism to read no more than a certain number of
 * bytes from an underlying stream. Additionally, this decorator <em>will not</em> close the
 * delegate stream when it reaches the end of content.
 */
final class LimitedInputStream extends FilterInputStream {
  /** Number of bytes still allowed to be read. */
  private long remaining;
  /** Remaining allowed length at the time we were marked. */
  private long markedRemaining = -1;

  /**
   * Instantiates a new length limited input stream.
   *
   * @param delegate the delegate stream.
   * @param maxLength the maximum number of bytes allowed to be read.
   */
  LimitedInputStream(InputStream delegate, long maxLength) {
    super(delegate);
    // super(delegate) accepts null, so this call is what throws NullPointerException for a null
    // delegate.
    delegate.getClass();
    // The limit is the maxLength given by the caller.
    remaining = maxLength;
  }

  /**
   * Returns the minimum of available bytes between what is available in the delegate stream, and
   * remaining allowed length.
   */
  @Override
  public final int available() throws IOException {
    // The result is never larger than in.available(), which is an int, so the cast cannot
    // overflow.
    return (int) Math.min(in.available(), remaining);
  }

  /** Sets a mark and saves the currently remaining allowed length value. */
  @Override
  public final synchronized void mark(int readLimit) {
    in.mark(readLimit);
    // Saved so reset() restores the byte budget along with the delegate position. The value -1
    // means no mark has been set.
    markedRemaining = remaining;
  }

  /** Reads and returns the next byte from the stream. */
  @Override
  public final int read() throws IOException {
    if (remaining == 0) {
      // hit end of allowed range
      return -1;
    }
    int result = in.read();
    if (result != -1) {
      // Only bytes actually read are counted, so end of stream leaves the budget unchanged.
      remaining--;
    }
    return result;
  }

  /** Resets the stream to the previous mark, if possible. */
  @Override
  public final synchronized void reset() throws IOException {
    // Both checks fail before the delegate is touched, so remaining stays as it was.
    if (!in.markSupported()) {
      throw new IOException("Mark not supported");
    }
    if (markedRemaining == -1) {
      throw new IOException("Mark not set");
    }

    in.reset();
    remaining = markedRemaining;
  }

  /**
   * Skips n bytes in this stream, up to the end of allowed content. Returns the actual number
   * skipped.
   */
  @Override
  public final long skip(long n) throws IOException {
    // Never asks the delegate to skip past the limit.
    long toSkip = Math.min(n, remaining);
    long skipped = in.skip(toSkip);
    // Uses the count the delegate reports, which may be fewer than requested.
    remaining -= skipped;
    return skipped;
  }

  /**
   * Reads up to <code>len</code> bytes of data from the delegate stream into an array of bytes. An
   * attempt is made to read as many as <code>len</code> bytes, but a smaller number may be read;
   * less than <code>len</code> bytes will be read if the remaining allowable content is a smaller
   * number. This method blocks until some input is available; otherwise, <code>-1</code> is
   * returned if at the end of allowed content.
   */
  @Override
  public final int read(byte[] b, int off, int len) throws IOException {
    if (remaining == 0) {
      // hit end of allowed range
      return -1;
    }
    // The result is at most len, so the int cast cannot overflow. For example, remaining 3 and len
    // 8192 reads at most 3 bytes.
    long targetReadLength = Math.min(len, remaining);
    int result = in.read(b, off, (int) targetReadLength);
    if (result != -1) {
      remaining -= result;
    }
    return result;
  }
}
