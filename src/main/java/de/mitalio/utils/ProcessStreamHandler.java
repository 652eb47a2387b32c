package de.mitalio.utils;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteStreamHandler;
import org.apache.commons.exec.InputStreamPumper;
import org.apache.commons.exec.util.DebugUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pumps the process's output and error streams to the given streams and feeds the optional input,
 * each on its own daemon thread.
 */
final class ProcessStreamHandler implements ExecuteStreamHandler {

    /**
     * Keeps its pumper so stopThread can signal it to finish before joining.
     */
    private static class PumpThread extends Thread {

        private final ProcessStreamPumper pumper;

        private PumpThread(@Nonnull final ProcessStreamPumper target, @Nonnull final String name) {
            super(Preconditions.checkNotNull(target), Preconditions.checkNotNull(name));
            setDaemon(true);
            this.pumper = target;
        }

        private void stopPumper() {
            this.pumper.stop();
        }
    }

    private static final Logger       LOGGER               = LoggerFactory.getLogger(ProcessStreamHandler.class);

    /**
     * Grace time in milliseconds added to the stop timeout. A timeout of 5000 waits up to 7000 ms
     * per thread.
     */
    private static final long         STOP_TIMEOUT_ADDITION = 2000;

    private final OutputStream        out;

    private final OutputStream        err;

    private final InputStream         input;

    private Thread                    outputThread;

    private Thread                    errorThread;

    private Thread                    inputThread;

    private InputStreamPumper         inputStreamPumper;

    /**
     * 0 means unset, and then stop() joins without limit. The setter rejects values of 0 or below,
     * so 0 only ever means unset.
     */
    private long                      stopTimeout;

    /**
     * Holds the timeout failure from stopThreadWithTimeout. stop() throws it only after both
     * streams are flushed. A later timeout replaces an earlier one.
     */
    private IOException               caught               = null;

    /**
     * With one stream for both, stop() flushes it only once.
     */
    public ProcessStreamHandler(@Nonnull final OutputStream outAndErr) {
        this(outAndErr, outAndErr);
    }

    public ProcessStreamHandler(@Nonnull final OutputStream out, @Nonnull final OutputStream err) {
        this(out, err, null);
    }

    /**
     * A null input makes setProcessInputStream close the process's stdin right away.
     */
    public ProcessStreamHandler(@Nonnull final OutputStream out, @Nonnull final OutputStream err, @Nullable final InputStream input) {
        Preconditions.checkNotNull(out);
        Preconditions.checkNotNull(err);
        this.out = out;
        this.err = err;
        this.input = input;
    }

    /**
     * Waits the specified amount of time (plus a grace time) for the stop of any created threads.
     * 
     * @param timeout
     *            the timeout value in millis, has to be greater than 0
     * 
     * @see #stop()
     */
    public void setStopTimeout(final long timeout) {
        Preconditions.checkArgument(timeout > 0, "invalid timeout: %s", timeout);
        this.stopTimeout = timeout;
    }

    @Override
    public void setProcessOutputStream(@Nonnull final InputStream is) {
        Preconditions.checkNotNull(is);
        if (this.out != null) {
            createProcessOutputPump(is, this.out);
        }
    }

    @Override
    public void setProcessErrorStream(@Nonnull final InputStream is) {
        Preconditions.checkNotNull(is);
        if (this.err != null) {
            createProcessErrorPump(is, this.err);
        }
    }

    @Override
    public void setProcessInputStream(@Nonnull final OutputStream os) {
        Preconditions.checkNotNull(os);
        // Without input, closing the process's stdin lets the process see end of input instead of
        // waiting for it.
        if (this.input == null) {
            try {
                os.close();
            } catch (final IOException e) {
                final String msg = "Got exception while closing output stream";
                DebugUtils.handleException(msg, e);
            }
        } else {
            // System.in is matched by identity and uses InputStreamPumper, which stop() ends
            // through stopProcessing(). Any other input is copied, and the process's stdin is
            // closed once the input is exhausted.
            if (this.input == System.in) {
                this.inputThread = createSystemInPump(this.input, os);
            } else {
                this.inputThread = createPump(this.input, os, true);
            }
        }
    }

    /**
     * Only threads whose stream was handed over earlier are started, so the setProcess* calls must
     * come first.
     */
    @Override
    public void start() {
        if (this.outputThread != null) {
            this.outputThread.start();
        }

        if (this.errorThread != null) {
            this.errorThread.start();
        }

        if (this.inputThread != null) {
            this.inputThread.start();
        }
    }

    /**
     * Order: end the System.in pumper, stop and join each thread in turn, flush, and only then
     * throw a recorded timeout.
     */
    @Override
    public void stop() throws IOException {
        if (this.inputStreamPumper != null) {
            this.inputStreamPumper.stopProcessing();
        }

        stopThread(this.outputThread);
        stopThread(this.errorThread);
        stopThread(this.inputThread);

        // Skipped when err is out, which is flushed below anyway.
        if (this.err != null && this.err != this.out) {
            try {
                this.err.flush();
            } catch (final IOException e) {
                LOGGER.warn("Could not flush error stream", e);
            }
        }

        if (this.out != null) {
            try {
                this.out.flush();
            } catch (final IOException e) {
                LOGGER.warn("Could not flush output stream", e);
            }
        }

        if (this.caught != null) {
            throw this.caught;
        }
    }

    /**
     * Create the pump to handle process output.
     * 
     * @param is
     *            the <code>InputStream</code> to pump from
     * @param os
     *            the <code>OutputStream</code> to pump to
     */
    private void createProcessOutputPump(final InputStream is, final OutputStream os) {
        this.outputThread = createPump(is, os);
    }

    /**
     * Create the pump to handle error output.
     * 
     * @param is
     *            the <code>InputStream</code> to pump from
     * @param os
     *            the <code>OutputStream</code> to pump to
     */
    private void createProcessErrorPump(final InputStream is, final OutputStream os) {
        this.errorThread = createPump(is, os);
    }

    /**
     * Creates a stream pumper to copy the given input stream to the given output stream.
     * 
     * @param is
     *            the input stream
     * @param os
     *            the output stream
     * @return a Thread object
     */
    private Thread createPump(final InputStream is, final OutputStream os) {
        // Only a PipedOutputStream is closed when the input ends, so its reader sees end of
        // stream. Other targets stay open for the caller.
        final boolean closeWhenExhausted = os instanceof PipedOutputStream;
        return createPump(is, os, closeWhenExhausted);
    }

    /**
     * Creates a stream pumper to copy the given input stream to the given output stream.
     * 
     * @param is
     *            the input stream
     * @param os
     *            the output stream
     * @param closeWhenExhausted
     *            close the output stream when the input is exhausted.
     * @return a Thread object
     */
    private Thread createPump(final InputStream is, final OutputStream os, final boolean closeWhenExhausted) {
        final ProcessStreamPumper streamPumper = new ProcessStreamPumper(is, os, closeWhenExhausted);
        // Non-blocking mode polls available() instead of blocking in read(), so stopPumper() can
        // end the thread.
        streamPumper.setNonBlocking(true);
        streamPumper.setAutoflush(true);

        final Thread result = new PumpThread(streamPumper, "Exec Stream Pumper");
        result.setDaemon(true);

        return result;
    }

    /**
     * Creates a stream pumper to copy the given input stream to the given output stream.
     * 
     * @param is
     *            the input stream
     * @param os
     *            the output stream
     * @return a Thread object
     */
    private Thread createSystemInPump(final InputStream is, final OutputStream os) {
        this.inputStreamPumper = new InputStreamPumper(is, os);

        final Thread result = new Thread(this.inputStreamPumper, "Exec Input Stream Pumper");
        result.setDaemon(true);

        return result;
    }

    /**
     * Stops a stream pumper thread. If a stop timeout is set, waits at most that long (plus a grace time) for the
     * thread to end; otherwise waits without limit. The thread is interrupted if the waiting is interrupted.
     * 
     * @param thread
     *            the pumper thread
     */
    private void stopThread(final Thread thread) {
        if (thread == null) {
            return;
        }

        // The System.in thread is a plain Thread. It is already signalled by stopProcessing() in
        // stop().
        if (thread instanceof PumpThread) {
            ((PumpThread) thread).stopPumper();
        }

        try {
            // No timeout set, so the join has no limit.
            if (this.stopTimeout == 0) {
                thread.join();
            } else {
                stopThreadWithTimeout(thread, this.stopTimeout);
            }
        } catch (final InterruptedException e) {
            // If the wait is interrupted, the pump thread is interrupted and stop() goes on with
            // the next thread.
            thread.interrupt();
        }

    }

    /**
     * Waits the specified amount of time (plus a grace time) for the given thread to end. If it takes longer, an
     * {@link ExecuteException} is recorded to be thrown by {@link #stop()}.
     * 
     * @param thread
     *            the thread to wait for
     * @param timeout
     *            the time out value in milliseconds
     * @throws InterruptedException
     *             is thrown if the waiting is interrupted
     */
    private void stopThreadWithTimeout(final Thread thread, final long timeout) throws InterruptedException {
        // A timeout of 1000 gives a join of at most 3000 ms.
        final long timeToWait = timeout + STOP_TIMEOUT_ADDITION;
        final long startTime = System.currentTimeMillis();
        thread.join(timeToWait);
        // Elapsed wall-clock time decides the outcome. A thread that ends exactly at the limit
        // still counts as exceeded.
        if (System.currentTimeMillis() >= startTime + timeToWait) {
            final String msg = "The stop timeout of " + timeout + " ms was exceeded";
            this.caught = new ExecuteException(msg, -559038737);
        }
    }

}
