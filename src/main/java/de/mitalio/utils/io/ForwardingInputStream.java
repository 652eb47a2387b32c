/*
 * Each method calls delegate() again, so every call goes to whatever stream delegate() returns at
 * that moment.
 */
package de.mitalio.utils.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream forwarding every call to the stream returned by {@link #delegate()}.
 */
public abstract class ForwardingInputStream extends InputStream {

  /**
   * Called once per forwarded call. A null result makes the forwarding methods fail with a
   * NullPointerException.
   */
  protected abstract InputStream delegate();

  @Override
  public int read() throws IOException {
    return delegate().read();
  }

  @Override
  public int read(final byte[] b) throws IOException {
    // Forwarded directly, so the delegate's own bulk read handles the call.
    return delegate().read(b);
  }

  @Override
  public int read(final byte[] b, final int off, final int len) throws IOException {
    return delegate().read(b, off, len);
  }

  @Override
  public long skip(final long n) throws IOException {
    return delegate().skip(n);
  }

  @Override
  public int available() throws IOException {
    return delegate().available();
  }

  @Override
  public void close() throws IOException {
    delegate().close();
  }

  @Override
  public synchronized void mark(final int readlimit) {
    // Synchronized as in InputStream. The lock taken is this wrapper, not the delegate.
    delegate().mark(readlimit);
  }

  @Override
  public synchronized void reset() throws IOException {
    delegate().reset();
  }

  @Override
  public boolean markSupported() {
    return delegate().markSupported();
  }
}
