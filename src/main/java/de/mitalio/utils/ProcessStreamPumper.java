/*
 * Copies bytes from an input stream to an output stream in 512-byte chunks on the thread that runs
 * it, until stop() is called, then flushes and optionally closes the output. In blocking mode each
 * pass reads until end of stream. In non-blocking mode each pass sleeps 100 ms, then drains only
 * what available() reports. ProcessStreamHandler sets both mode flags before it creates the
 * thread.
 */
package de.mitalio.utils;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ProcessStreamPumper implements Runnable {

    private static final Logger   LOGGER           = LoggerFactory.getLogger(ProcessStreamPumper.class);

    private static final int      NON_BLOCKING_DELAY = 100;

    private static final int      BUFFER_SIZE      = 512;

    private final InputStream     in;

    private final OutputStream    out;

    private final boolean         closeWhenExhausted;

    /**
     * Volatile and also read under this object's lock in pump(), so a stop() from another thread
     * is seen by the loop.
     */
    private volatile boolean      finish           = false;

    private boolean               nonBlocking;

    private boolean               autoFlush;

    ProcessStreamPumper(@Nonnull final InputStream in, @Nonnull final OutputStream out, final boolean closeWhenExhausted) {
        Preconditions.checkNotNull(in);
        Preconditions.checkNotNull(out);
        this.in = in;
        this.out = out;
        this.closeWhenExhausted = closeWhenExhausted;
    }

    ProcessStreamPumper(@Nonnull final InputStream in, @Nonnull final OutputStream out) {
        this(in, out, false);
    }

    /**
     * Any exception, including an InterruptedException from the non-blocking sleep, is logged
     * rather than thrown, and the finally block still flushes the output.
     */
    @Override
    public void run() {
        LOGGER.info("start pumping now, say stop() whenever it is enough");

        try {
            pump();
        } catch (final Exception e) {
            LOGGER.warn("an error occurred while pumping input to output stream", e);
        } finally {
            finishPumpingSilently();
        }
    }

    public void setAutoflush(final boolean autoflush) {
        this.autoFlush = autoflush;
    }

    public void setNonBlocking(final boolean nonBlocking) {
        this.nonBlocking = nonBlocking;
    }

    public synchronized void stop() {
        this.finish = true;
        notifyAll();
    }

    private void finishPumpingSilently() {
        try {
            this.out.flush();
        } catch (final IOException e) {
            LOGGER.warn("Could not flush output stream", e);
        }

        // Closed only when requested; ProcessStreamHandler asks for this with PipedOutputStream
        // targets.
        if (this.closeWhenExhausted) {
            try {
                this.out.close();
            } catch (final IOException e) {
                LOGGER.warn("Could not close output stream", e);
            }
        }
    }

    private void pump() throws IOException, InterruptedException {
        final byte[] buf = new byte[BUFFER_SIZE];
        boolean retry = false, shouldFinish = false;
        // always try to transfer once to avoid never pumping when stop was called previously
        do {
            transferNextChunk(buf);
            synchronized (this) {
                // In non-blocking mode, while finish is false the loop continues. The first pass
                // after stop() sees shouldFinish false and finish true, so retry is true and one
                // more pass drains late bytes. On the next pass both are true, so the loop ends.
                // In blocking mode retry is always false.
                retry = this.nonBlocking && shouldFinish != this.finish;
                shouldFinish = this.finish;
            }
        } while (!shouldFinish /* will finish at the next iteration */|| retry);
    }

    private void transferNextChunk(final byte[] buf) throws InterruptedException, IOException {
        if (this.nonBlocking) {
            Thread.sleep(NON_BLOCKING_DELAY);
            transferNonBlocking(buf);
        } else {
            transferBlocking(buf);
        }
    }

    private void transferBlocking(final byte[] buf) throws IOException {
        int length;
        // With a 512-byte buffer, read blocks until it returns at least one byte or -1, so a
        // blocking pass lasts until the source ends and stop() takes effect only then.
        while ((length = this.in.read(buf)) > 0) {
            writeBuffer(buf, length);
        }
    }

    private void transferNonBlocking(final byte[] buf) throws IOException {
        while (this.in.available() > 0) {
            final int length = this.in.read(buf);
            if (length <= 0) {
                // min 1 char shall be read
                break;
            }
            writeBuffer(buf, length);
        }
    }

    private void writeBuffer(final byte[] buf, final int length) throws IOException {
        this.out.write(buf, 0, length);
        if (this.autoFlush) {
            this.out.flush();
        }
    }

}
