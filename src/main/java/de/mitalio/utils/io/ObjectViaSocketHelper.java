package de.mitalio.utils.io;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.io.Closer;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class helps sending {@link Serializable} objects via a given {@link SocketChannel}. It is guaranteed that there
 * is at most one single invocation in progress, so {@link #request(Serializable, Class, Optional)} may not
 * be called in parallel and does not have to be synced.
 * All background-operations submitted to {@link #EXECUTOR} are executed one after another.
 * 
 */
public final class ObjectViaSocketHelper implements Closeable {
  // thread stuff
  private static final long MAXIMUM_RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(15);
  public static final long DEFAULT_TRANSMISSION_TIMEOUT = TimeUnit.SECONDS.toMillis(50);
  private static final Logger LOGGER = LoggerFactory.getLogger(ObjectViaSocketHelper.class);
  private static final ThreadFactory THREAD_FACTORY = new ThreadFactoryBuilder().setNameFormat(ObjectViaSocketHelper.class.getSimpleName() + "-%d")
                                                                                .setDaemon(true)
                                                                                .build();
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

  // variables
  /** lock ensuring that at most one operation is in progress */
  private final ReentrantLock lock = new ReentrantLock(true);
  private final IOSupplier<SocketChannel> socketChannelSupplier;
  private final int retryCount;
  private final long dataTransmissionTimeout;
  /** holds reference to current background-operation and is synced on this instance */
  @Nullable
  private volatile Future<?> backgroundOperation = null;

  /**
   * @param retryCount number of retries before giving up a transmission
   * @param socketChannelSupplier methods called for creation of a new {@link SocketChannel}
   */
  public ObjectViaSocketHelper(final int retryCount, final IOSupplier<SocketChannel> socketChannelSupplier) {
    this(retryCount, socketChannelSupplier, DEFAULT_TRANSMISSION_TIMEOUT);
  }

  /**
   * @param retryCount number of retries before giving up a transmission
   * @param socketChannelSupplier methods called for creation of a new {@link SocketChannel}
   * @param dataTransmissionTimeout timeout in milliseconds of a single (!count of retries) data-transmission
   */
  public ObjectViaSocketHelper(final int retryCount, final IOSupplier<SocketChannel> socketChannelSupplier, final long dataTransmissionTimeout) {
    checkArgument(retryCount >= 0, "invalid retry count: %s", retryCount);
    checkArgument(dataTransmissionTimeout >= 0, "invalid timeout: %s", dataTransmissionTimeout);

    this.socketChannelSupplier = checkNotNull(socketChannelSupplier);
    this.retryCount = retryCount;
    this.dataTransmissionTimeout = dataTransmissionTimeout;
  }

  private <T> T handleResponse(final Object rawResponse, final Class<T> responseClass) throws IOException {
    checkNotNull(rawResponse, "missing raw response");
    checkNotNull(responseClass, "missing response class");

    if (rawResponse instanceof IOException) {
      throw (IOException) rawResponse;
    }
    else if (rawResponse instanceof Throwable) {
      throw new IOException((Throwable) rawResponse);
    }

    try {
      return responseClass.cast(rawResponse);
    }
    catch (final ClassCastException e) {
      throw new IOException("Raw response = " + rawResponse + " cannot be cast to " + responseClass, e);
    }
  }

  /**
   * Rejects a received object graph whose root is neither a {@code responseClass} nor a {@link Throwable}, before the
   * graph is read. The root's class is the first one the stream checks.
   */
  private static ObjectInputFilter rootFilter(final Class<?> responseClass) {
    final AtomicBoolean rootChecked = new AtomicBoolean(false);
    return info -> info.serialClass() == null || rootChecked.getAndSet(true) || responseClass.isAssignableFrom(info.serialClass())
        || Throwable.class.isAssignableFrom(info.serialClass()) ? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED;
  }

  /** method waiting for previous background operation (if any) and handling its error */
  private final synchronized void waitForBackgroundOperation() throws IOException {
    if (this.backgroundOperation != null) {
      try {
        this.backgroundOperation.get();
      }
      catch (final InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new InterruptedIOException("Interrupted while waiting for previous background operation via " + this);
      }
      catch (final ExecutionException e) {
        // failure has already been reported to the operation that started it
        LOGGER.debug("Previous background operation via {} failed", this, e);
      }
      finally {
        this.backgroundOperation = null;
      }
    }
  }

  private final synchronized Future<?> writeToObjectOutputStream(final ObjectOutputStream out, final Serializable output) throws IOException {
    waitForBackgroundOperation();

    this.backgroundOperation = EXECUTOR.submit(() -> {
      out.writeObject(output);
      return null;
    });

    return this.backgroundOperation;
  }

  /**
   * sets background-operation and returns its future-result which contains also possibly IOExceptions
   */
  private final synchronized <T> Future<T> readFromObjectInputStram(final ObjectInputStream in, final Class<T> responseClass) throws IOException {
    waitForBackgroundOperation();

    final Future<T> result = EXECUTOR.submit(() -> {
      in.setObjectInputFilter(rootFilter(responseClass));
      final Object objectViaSocket = in.readObject();

      return handleResponse(objectViaSocket, responseClass);
    });
    this.backgroundOperation = result;

    return result;
  }

  @SuppressWarnings ("squid:S2142")
  private void delayRetry(final int remainingAttempts) {
    final long delayMillis = MAXIMUM_RETRY_DELAY_MILLIS / Math.max(remainingAttempts, 1);
    LOGGER.info("Going to delay retry by {}ms", delayMillis);
    try {
      Thread.sleep(delayMillis);
    }
    catch (final InterruptedException e) {
      LOGGER.warn("Retry delay of {}ms has been aborted", delayMillis, e);
    }
  }

  private <T> T requestAtMost(final Serializable request, final Class<T> responseClass, final Optional<Long> responseTimeoutMillis,
                              final int remainingAttempts) throws IOException {
    checkNotNull(request, "missing request");
    checkNotNull(responseClass, "missing response class");
    checkNotNull(responseTimeoutMillis, "missing response timeout");
    checkArgument(remainingAttempts >= 0, "retry count has to be postive or zero but was: %s", remainingAttempts);

    if (remainingAttempts <= 0) {
      throw new IOException("No more retries allowed for performing request of " + request + " via " + this);
    }

    LOGGER.trace("Create lock for request of {} via {}", request, this);
    this.lock.lock();

    try (SocketChannel channel = this.socketChannelSupplier.get()) {
      try (InputStream socketIn = channel.socket().getInputStream();
          OutputStream socketOut = channel.socket().getOutputStream()) {
        try (Closer objectStreamCloser = Closer.create()) {
          // 1) send object
          final ObjectOutputStream out = objectStreamCloser.register(new ObjectOutputStream(socketOut));
          writeToObjectOutputStream(out, request).get(this.dataTransmissionTimeout, TimeUnit.MILLISECONDS);
          out.flush();
          channel.shutdownOutput();
          LOGGER.trace("Sent request {} via {}", request, this);

          // 2) receive response
          final Future<ObjectInputStream> inFuture = EXECUTOR.submit(() -> new ObjectInputStream(socketIn));
          final ObjectInputStream in = objectStreamCloser.register(responseTimeoutMillis.isPresent()
              ? inFuture.get(responseTimeoutMillis.get(), TimeUnit.MILLISECONDS) : inFuture.get());
          final T response;
          if (responseTimeoutMillis.isPresent()) {
            response = readFromObjectInputStram(in, responseClass).get(responseTimeoutMillis.get(), TimeUnit.MILLISECONDS);
          }
          else {
            in.setObjectInputFilter(rootFilter(responseClass));
            final Object objectViaSocket = in.readObject();
            response = handleResponse(objectViaSocket, responseClass);
          }
          LOGGER.trace("Received response for {} via {}: {}", request, this, response);
          channel.shutdownInput();

          return response;
        }
      }
    }
    catch (IOException | TimeoutException | ExecutionException e) {
      // retry
      if (remainingAttempts > 1) {
        LOGGER.debug("Request of {} failed via {} and will become retried (remaining attempts: {})", request, this,
                     remainingAttempts - 1, e);
        delayRetry(remainingAttempts);
        return requestAtMost(request, responseClass, responseTimeoutMillis, remainingAttempts - 1);
      }
      else {
        throw new IOException("No more retries allowed for performing request of " + request + " via " + this, e);
      }
    }
    catch (final InterruptedException e) {
      throw new InterruptedIOException("Interrupted while waiting for completion of request=" + request + " via " + this);
    }
    catch (final ClassNotFoundException e) {
      throw new IOException("Unable to deserialize reponse of request=" + request + " received via " + this, e);
    }
    finally {
      LOGGER.trace("Release lock for request of {} via {}", request, this);
      this.lock.unlock();
    }
  }

  /**
   * Method sends {@link Serializable} object via {@link SocketChannel} and awaits a corresponding response
   * 
   * @param request object to be send to the communication-partner
   * @param responseClass class of response-object
   * @param responseTimeoutMillis optional timeout in millisecond to wait for a response
   * @return response object of type {@code responseClass}
   * @throws IOException if maximum number of retries is exceeded or a timeout (if given) is triggered
   */
  public <T> T request(final Serializable request, final Class<T> responseClass, final Optional<Long> responseTimeoutMillis) throws IOException {
    return requestAtMost(request, responseClass, responseTimeoutMillis, this.retryCount + 1);
  }

  public <T> T request(final Serializable request, final Class<T> responseClass) throws IOException {
    return request(request, responseClass, Optional.absent());
  }

  private void submitAtMost(final Serializable submission, final int remainingAttempts) throws IOException {
    checkNotNull(submission, "missing submission");
    checkArgument(remainingAttempts >= 0, "retry count has to be postive or zero but was: %s", remainingAttempts);

    if (remainingAttempts <= 0) {
      throw new IOException("No more retries allowed for performing submission of " + submission + " via " + this);
    }

    LOGGER.trace("Create lock for submission of {} via {}", submission, this);
    this.lock.lock();

    try (SocketChannel channel = this.socketChannelSupplier.get()) {
      try (OutputStream socketOut = channel.socket().getOutputStream()) {
        try (Closer objectStreamCloser = Closer.create()) {
          channel.shutdownInput();

          // send object
          final ObjectOutputStream out = objectStreamCloser.register(new ObjectOutputStream(socketOut));
          writeToObjectOutputStream(out, submission).get(this.dataTransmissionTimeout, TimeUnit.MILLISECONDS);
          out.flush();
          channel.shutdownOutput();
          LOGGER.trace("Submission of {} via {} has been completed", submission, this);
        }
      }
    }
    catch (IOException | ExecutionException | TimeoutException e) {
      // retry
      if (remainingAttempts > 1) {
        LOGGER.warn("Submission of {} failed via {} and will become retried", submission, this, e);
        delayRetry(remainingAttempts);
        submitAtMost(submission, remainingAttempts - 1);
      }
      else {
        throw new IOException("No more retries allowed for performing submission of " + submission + " via " + this, e);
      }
    }
    catch (final InterruptedException e) {
      throw new InterruptedIOException("Interrupted while waiting for completion of submission of " + submission + " via " + this);
    }
    finally {
      LOGGER.trace("Release lock for submission of {} via {}", submission, this);
      this.lock.unlock();
    }
  }

  /**
   * Method for simple sending {@link Serializable} object to communication-partner without waiting for a corresponding response-object
   * 
   * @param submission object to be send to the communication-partner
   * @throws IOException if number of retries is exceeded or another communication-failure occurs
   */
  public void submit(final Serializable submission) throws IOException {
    submitAtMost(submission, this.retryCount + 1);
  }

  private <T> T receiveAtMost(final Class<T> responseClass, final int remainingAttempts) throws IOException {
    checkNotNull(responseClass, "missing response class");
    checkArgument(remainingAttempts >= 0, "retry count has to be postive or zero but was: %s", remainingAttempts);

    if (remainingAttempts <= 0) {
      throw new IOException("No more retries allowed for receiving something of class  " + responseClass + " from " + this);
    }

    LOGGER.trace("Create lock for receive anything of class {} from {}", responseClass, this);
    this.lock.lock();

    try (SocketChannel channel = this.socketChannelSupplier.get()) {
      try (InputStream socketIn = channel.socket().getInputStream()) {
        try (Closer objectStreamCloser = Closer.create()) {
          channel.shutdownOutput();

          // receive response
          final ObjectInputStream in = objectStreamCloser.register(new ObjectInputStream(socketIn));
          final T response = readFromObjectInputStram(in, responseClass).get(this.dataTransmissionTimeout, TimeUnit.MILLISECONDS);
          channel.shutdownInput();
          LOGGER.trace("Received something of class {} from {}: {}", responseClass, this, response);

          return response;
        }
      }
    }
    catch (IOException | TimeoutException | ExecutionException e) {
      // retry
      if (remainingAttempts > 1) {
        LOGGER.trace("Receiving something of class {} from {} failed and will become retried", responseClass, this, e);
        delayRetry(remainingAttempts);
        return receiveAtMost(responseClass, remainingAttempts - 1);
      }
      else {
        throw new IOException("No more retries allowed for receiving something of class " + responseClass + " from " + this, e);
      }
    }
    catch (final InterruptedException e) {
      throw new InterruptedIOException("Interrupted while waiting for completion of receive something of class " + responseClass + " from " + this);
    }
    finally {
      LOGGER.trace("Release lock for receiving something of class {} from {}", responseClass, this);
      this.lock.unlock();
    }
  }

  /**
   * Method waiting for something of class {@code responseClass} to be received
   * 
   * @param responseClass class of data-object to be received
   * @return response of type {@code responseClass}
   * @throws IOException if maximum number of retries is exceeded
   */
  public <T> T receive(final Class<T> responseClass) throws IOException {
    return receiveAtMost(responseClass, this.retryCount + 1);
  }

  @SuppressWarnings ("unchecked")
  private <F extends Serializable, T extends Serializable> void answerAtMost(final Function<F, T> answerFunction, final Class<F> requestClass,
                                                                             final int remainingAttempts) throws IOException {
    checkNotNull(answerFunction, "missing answer function");
    checkNotNull(requestClass, "missing request class");
    checkArgument(remainingAttempts >= 0, "retry count has to be postive or zero but was: %s", remainingAttempts);

    if (remainingAttempts <= 0) {
      throw new IOException("No more retries allowed for answering request of via " + this);
    }

    LOGGER.trace("Create lock for answer on any request of class {} via {}", requestClass, this);
    this.lock.lock();

    try (SocketChannel channel = this.socketChannelSupplier.get()) {
      try (InputStream socketInput = channel.socket().getInputStream()) {
        try (OutputStream socketOutput = channel.socket().getOutputStream()) {
          try (Closer objectStreamCloser = Closer.create()) {
            // read request
            final ObjectInputStream in = objectStreamCloser.register(new ObjectInputStream(socketInput));
            final F request = readFromObjectInputStram(in, requestClass).get(this.dataTransmissionTimeout, TimeUnit.MILLISECONDS);
            LOGGER.trace("Received request for answer via {}: {}", this, request);
            channel.shutdownInput();

            // send answer
            final T answer;
            try {
              answer = answerFunction.apply(request);
            }
            catch (final Throwable t) {
              throw new IOException("Failed during execution of answer function", t);
            }
            LOGGER.trace("Calculated answer for request={}: {}", request, answer);
            final ObjectOutputStream out = objectStreamCloser.register(new ObjectOutputStream(socketOutput));
            writeToObjectOutputStream(out, answer).get(this.dataTransmissionTimeout, TimeUnit.MILLISECONDS);
            out.flush();
            channel.shutdownOutput();
            LOGGER.trace("Sending answer={} to request {} via {} has been completed", answer, request, this);
          }
        }
      }
    }
    catch (IOException | TimeoutException | ExecutionException e) {
      // retry
      if (remainingAttempts > 1) {
        LOGGER.warn("Sending answer to request via {} failed and will become retried (remaining attempts: {})", this, remainingAttempts - 1, e);
        delayRetry(remainingAttempts);
        answerAtMost(answerFunction, requestClass, remainingAttempts - 1);
      }
      else {
        throw new IOException("No more retries allowed for answering request of via " + this, e);
      }
    }
    catch (final InterruptedException e) {
      throw new InterruptedIOException("Interrupted while waiting for completion of answering via " + this);
    }
    finally {
      LOGGER.trace("Release lock for answer on any request of class {} via {}", requestClass, this);
      this.lock.unlock();
    }
  }

  /**
   * Method for transmitting a given {@code answerFunction} to a client. This method 1) waits for the client to send a
   * {@code requestClass} and 2) calculates a corresponding answer and sends it back
   * 
   * @param answerFunction function converting input of type {@code requestClass} to output of type {@code T}
   * @param requestClass class of the request
   * @throws IOException if maximum number of retries is reached
   */
  public <F extends Serializable, T extends Serializable> void answer(final Function<F, T> answerFunction, final Class<F> requestClass)
      throws IOException {
    answerAtMost(answerFunction, requestClass, this.retryCount + 1);
  }

  @Override
  public void close() throws IOException {
    // non-op at the moment
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("retryCount", this.retryCount)
                                           .add("socketChannelSupplier", this.socketChannelSupplier)
                                           .toString();
  }
}
