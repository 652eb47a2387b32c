package de.mitalio.utils.io;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

public class ResumingInputStream extends InputStream {

  private final OffsetInputStreamFactory streamFactory;
  private final AtomicReference<InputStream> delegate;
  private long count;
  /** offset of the last resume; a stream that fails there again before reading a byte is not resumed again */
  private long resumedAt = -1;
  private long mark = -1;
  private InputStream markedDelegate;

  public ResumingInputStream(final OffsetInputStreamFactory streamFactory) throws IOException {
    Preconditions.checkNotNull(streamFactory);
    this.streamFactory = streamFactory;
    delegate = new AtomicReference<InputStream>(streamFactory.create(0));
  }

  @Override
  public final int read() throws IOException {
    try {
      final int result = delegate().read();
      if (result != -1) {
        count++;
      }
      return result;
    } catch (final IOException e) {
      if (canRecover(e) && resumedAt != count) {
        resetDelegateStream();
        return read();
      } else {
        throw e;
      }
    }
  }

  /**
   * Reads some bytes from the input stream and stores them into the buffer array b.
   * The number of bytes actually read is returned as an integer.
   * This method blocks until input data is available, end of file is detected, or an exception is thrown.
   *
   * @param b   the buffer into which the data is read
   * @param off the start offset to begin storing data
   * @param len the maximum number of bytes to read
   * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the stream has been reached
   * @throws IOException if an I/O error occurs
   */
  @Override
  public final int read(final byte[] b, final int off, final int len) throws IOException {
    try {
      final int result = delegate().read(b, off, len);
      if (result != -1) {
        count += result;
      }
      return result;
    } catch (final IOException e) {
      if (canRecover(e) && resumedAt != count) {
        resetDelegateStream();
        return read(b, off, len);
      } else {
        throw e;
      }
    }
  }

  @Override
  public final long skip(final long n) throws IOException {
    try {
      final long result = delegate().skip(n);
      count += result;
      return result;
    } catch (final IOException e) {
      if (canRecover(e) && resumedAt != count) {
        resetDelegateStream();
        return skip(n);
      } else {
        throw e;
      }
    }
  }

  private InputStream delegate() {
    return delegate.get();
  }

  /**
   * Returns true when the exception is recoverable. Resets the delegate stream before the delegate methods are invoked again.
   * The read call is reattempted with a new delegate stream and the offset configured to the number of bytes read from this stream.
   * A new delegate stream that fails again before a byte is read from it is not replaced, and its exception is thrown.
   *
   * @param e the exception thrown by the stream methods
   * @return true the exception is recoverable, else false
   */
  protected boolean canRecover(IOException e) {
    return true;
  }

  private void resetDelegateStream() throws IOException {
    resumedAt = count;
    final InputStream errorStream = delegate.get();
    closeQuietly(errorStream);
    final InputStream delegate = createDelegateStream(count);
    this.delegate.set(delegate);
  }

  private void closeQuietly(final InputStream stream) {
    try {
      stream.close();
    } catch (final IOException e) {
    }
  }

  private InputStream createDelegateStream(final long offset) throws IOException {
    return streamFactory.create(offset);
  }

  @Override
  public final synchronized void mark(final int readlimit) {
    delegate().mark(readlimit);
    markedDelegate = delegate();
    mark = count;
  }

  @Override
  public final synchronized void reset() throws IOException {
    if (!delegate().markSupported()) {
      throw new IOException("Mark not supported");
    }
    if (mark == -1) {
      throw new IOException("Mark not set");
    }

    if (delegate() == markedDelegate) {
      delegate().reset();
    } else {
      final InputStream stream = createDelegateStream(mark);
      closeQuietly(delegate.getAndSet(stream));
    }
    this.count = mark;
  }

  @Override
  public final void close() throws IOException {
    delegate().close();
  }

  @Override
  public final int available() throws IOException {
    return delegate().available();
  }

  public static interface OffsetInputStreamFactory {
    /**
     * Creates a new InputStream.
     *
     * @param offset the offset in the input stream
     * @return any input stream.
     */
    public abstract InputStream create(long offset) throws IOException;
  }

}
