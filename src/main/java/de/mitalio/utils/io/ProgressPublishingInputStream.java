/*
 * Wraps an input stream so that reads, skips, resets and closes report progress to an event
 * publisher. delegate() returns a Guava CountingInputStream. After each read, skip or reset, a
 * CountEvent with that counter's running total is published. An IOException from any overridden
 * method publishes an IOExceptionEvent before it is rethrown, and a close that completes publishes
 * a ClosedEvent. Each event refers to this stream, so listeners can tell several wrapped streams
 * apart.
 */
package de.mitalio.utils.io;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.io.CountingInputStream;

import java.io.IOException;
import java.io.InputStream;

public final class ProgressPublishingInputStream extends ForwardingInputStream {

  private final EventPublisher<? super StreamEvent> eventBus;
  /**
   * Source of the totals in each CountEvent. When the caller passes a CountingInputStream it is
   * reused, so bytes it counted before wrapping are included in the reported totals.
   */
  private final CountingInputStream countingInputStream;

  public ProgressPublishingInputStream(InputStream delegate, EventPublisher<? super StreamEvent> eventBus) {
    this.eventBus = Preconditions.checkNotNull(eventBus, "missing event publisher");
    Preconditions.checkNotNull(delegate);
    // Wrapping only streams that do not already count keeps two counters from nesting around the
    // same source.
    if (delegate instanceof CountingInputStream) {
      this.countingInputStream = (CountingInputStream) delegate;
    } else {
      this.countingInputStream = new CountingInputStream(delegate);
    }
  }

  @Override
  protected InputStream delegate() {
    return countingInputStream;
  }

  @Override
  public int read() throws IOException {
    try {
      // A CountEvent is published even when read returns -1 at end of stream, and its count then
      // equals the previous one.
      final int read = super.read();
      publishCurrentCount();
      return read;
    } catch (final IOException e) {
      publishIOException();
      throw e;
    }
  }

  @Override
  public int read(final byte[] b) throws IOException {
    try {
      final int read = super.read(b);
      publishCurrentCount();
      return read;
    } catch (final IOException e) {
      publishIOException();
      throw e;
    }
  }

  @Override
  public int read(final byte[] b, final int off, final int len) throws IOException {
    try {
      final int read = super.read(b, off, len);
      publishCurrentCount();
      return read;
    } catch (final IOException e) {
      publishIOException();
      throw e;
    }
  }

  @Override
  public long skip(final long n) throws IOException {
    try {
      final long skip = super.skip(n);
      publishCurrentCount();
      return skip;
    } catch (final IOException e) {
      publishIOException();
      throw e;
    }
  }

  @Override
  public void reset() throws IOException {
    try {
      // Guava's CountingInputStream.reset restores its count to the value at the mark, so the
      // CountEvent that follows may report a smaller total than the one before.
      super.reset();
      publishCurrentCount();
    } catch (final IOException e) {
      publishIOException();
      throw e;
    }
  }

  @Override
  public void close() throws IOException {
    try {
      super.close();
      // ClosedEvent is published only after the delegate closes without error; a failing close
      // yields an IOExceptionEvent instead.
      publishClosed();
    } catch (final IOException e) {
      publishIOException();
      throw e;
    }
  }

  private void publishClosed() {
    eventBus.publish(new ClosedEvent(this));
  }

  private void publishIOException() {
    eventBus.publish(new IOExceptionEvent(this));
  }

  private void publishCurrentCount() {
    eventBus.publish(new CountEvent(this, countingInputStream.getCount()));
  }

  public static interface StreamEvent {
  }

  /**
   * Two CountEvents are equal when they come from the same stream and carry the same count, so
   * repeated reads at end of stream produce equal events.
   */
  public static final class CountEvent implements StreamEvent {

    private final ProgressPublishingInputStream progressPublishingInputStream;
    private final long count;

    @VisibleForTesting
    CountEvent(ProgressPublishingInputStream progressPublishingInputStream, long count) {
      this.progressPublishingInputStream = progressPublishingInputStream;
      this.count = count;
    }

    public long getCount() {
      return count;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      CountEvent that = (CountEvent) o;

      if (count != that.count) {
        return false;
      }
      if (!progressPublishingInputStream.equals(that.progressPublishingInputStream)) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      int result = progressPublishingInputStream.hashCode();
      // Folds the 64-bit count into 32 bits: for count 4294967301 (2^32+5), the high word 1 is
      // XORed into the low word, giving 4.
      result = 31 * result + (int) (count ^ (count >>> 32));
      return result;
    }

  }

  /**
   * Carries only its source stream, so every IOExceptionEvent from one stream equals the others.
   */
  public static final class IOExceptionEvent implements StreamEvent {

    private final ProgressPublishingInputStream progressPublishingInputStream;

    public IOExceptionEvent(ProgressPublishingInputStream progressPublishingInputStream) {
      this.progressPublishingInputStream = progressPublishingInputStream;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      IOExceptionEvent that = (IOExceptionEvent) o;

      if (!progressPublishingInputStream.equals(that.progressPublishingInputStream)) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      return progressPublishingInputStream.hashCode();
    }

  }

  public static final class ClosedEvent implements StreamEvent {

    private final ProgressPublishingInputStream progressPublishingInputStream;

    public ClosedEvent(ProgressPublishingInputStream progressPublishingInputStream) {
      this.progressPublishingInputStream = progressPublishingInputStream;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      ClosedEvent that = (ClosedEvent) o;

      if (!progressPublishingInputStream.equals(that.progressPublishingInputStream)) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      return progressPublishingInputStream.hashCode();
    }

  }

}
