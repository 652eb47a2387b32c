package de.mitalio.utils;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.util.concurrent.Monitor;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Blocking implementation of {@link ObjectPool}interface.
 * 
 * <p>
 * This implementation is threadsafe and may be shared.
 * </p>
 * 
 * @param <T>
 *            type of objects to provide
 */
@ThreadSafe
public final class BlockingObjectPool<T> implements ObjectPool<T> {

    /**
     * Holds only idle objects. Borrowed objects are tracked solely by the counter below, never
     * stored here.
     */
    private final ConcurrentLinkedQueue<PoolObjectHolder<T>> queue = new ConcurrentLinkedQueue<>();
    private final Optional<Integer> maxBorrowed;
    private final LifecycleListener<? super T> lifecycleListener;
    private final Predicate<? super T> elementValidator;
    /**
     * Incremented only after pollEntry has an object to hand out. Decremented on every release,
     * including releaseInvalid, without checking that the object came from this pool.
     */
    private final AtomicInteger borrowed = new AtomicInteger(0);

    private Monitor monitor = new Monitor();
    private Monitor.Guard canBorrow = new Monitor.Guard(monitor) {

        @Override
        public boolean isSatisfied() {
            // An absent maximum means unbounded. Otherwise borrowing waits while the maximum is
            // reached, e.g. max 3 with 3 borrowed blocks until one is released.
            return !maxBorrowed.isPresent() || maxBorrowed.get() > borrowed.get();
        }
    };

    /**
     * Package-private and without null checks, so every argument must be non-null.
     */
    BlockingObjectPool(Optional<Integer> maxBorrowed, LifecycleListener<? super T> lifecycleListener,
            Predicate<? super T> elementValidator) {
        super();
        this.maxBorrowed = maxBorrowed;
        this.lifecycleListener = lifecycleListener;
        this.elementValidator = elementValidator;
    }

    /**
     * Blocks till an instance is available at the pool.
     * 
     * <p>
     * Use {@link #borrow(Callable, long, TimeUnit)} to avoid blocking indefinitely.
     * </p>
     * 
     * @return instance
     * @throws ExecutionException
     */
    @Override
    public T borrow(Callable<? extends T> valueLoader) throws ExecutionException {
        try {
            // block until there is space to borrow objects.
            monitor.enterWhen(canBorrow);
        } catch (InterruptedException e) {
            // The monitor was never entered on interruption, so there is nothing to leave.
            throw new ExecutionException(e);
        }

        // this code is only executed, iff at one instant space was available
        try {
            return pollEntry(valueLoader);
        } finally {
            // Leaving in finally keeps other borrowers and releasers from hanging when loading
            // throws.
            monitor.leave();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T borrow(Callable<? extends T> valueLoader, long timeout, TimeUnit timeUnit) throws ExecutionException {
        try {
            // block until there is space to borrow objects or timeout...
            if (!monitor.enterWhen(canBorrow, timeout, timeUnit)) {

                String message = String.format("Failed to enter monitor in %d %s (%d borrowed)", timeout, timeUnit,
                        borrowed.get());
                // A timeout is reported as an ExecutionException wrapping a TimeoutException. The
                // monitor was not entered, so leave is skipped.
                throw new ExecutionException(new TimeoutException(message));
            }

            try {
                return pollEntry(valueLoader);
            } finally {
                monitor.leave();
            }
        } catch (InterruptedException e) {
            throw new ExecutionException(e);
        }
    }

    /**
     * Caller must hold the monitor. Loading runs while it is held, so a slow loader stalls every
     * borrow and release.
     */
    private T pollEntry(Callable<? extends T> valueLoader) throws ExecutionException {

        assert monitor.isOccupiedByCurrentThread();
        Optional<T> ret = Optional.<T> absent();

        // get first valid element
        while (!ret.isPresent() && !queue.isEmpty()) {
            // Rejected idle entries are dropped with onRemoval and never re-queued.
            PoolObjectHolder<T> queueEntry = queue.poll();

            // check validity
            if (!queueEntry.isValid() || !elementValidator.apply(queueEntry.object())) {
                lifecycleListener.onRemoval(queueEntry.object());
            } else {
                // use it
                ret = Optional.of(queueEntry.object());
            }
        }

        // load new instance if needed
        if (!ret.isPresent()) {
            try {
                T newElement = valueLoader.call();

                if (elementValidator.apply(newElement)) {
                    ret = Optional.of(newElement);
                    lifecycleListener.onCreate(ret.get());
                } else {
                    lifecycleListener.onRemoval(newElement);
                    throw new IllegalStateException("Loaded object is not valid: " + newElement);
                }
            } catch (Exception e) {
                throw new ExecutionException(e);
            }
        }

        // hand out the instance
        borrowed.incrementAndGet();
        lifecycleListener.onBorrow(ret.get());
        return ret.get();
    }

    /**
     * Returns an element to the pool.
     * 
     * @param object
     *            to release
     */
    @Override
    public void release(T object) {
        Preconditions.checkNotNull(object);

        monitor.enter();
        try {
            offerEntry(object);
        } finally {
            monitor.leave();
        }
    }

    /**
     * Returns an invalid element to the pool. The element will be removed upon a cleanup
     * 
     * @param object
     *            to release
     */
    @SuppressWarnings("UnusedDeclaration")
    public void releaseInvalid(T object) {
        Preconditions.checkNotNull(object);

        monitor.enter();
        try {
            PoolObjectHolder<T> objectHolder = offerEntry(object);
            // Set while the monitor is still held, and the flag is read only under the monitor, so
            // no borrower can take this entry as valid.
            objectHolder.isValid = false;
        } finally {
            monitor.leave();
        }
    }

    /**
     * Add an object to the queue of idle objects.
     * 
     * @param object
     *            to release
     * @return holder of the queued object
     */
    private PoolObjectHolder<T> offerEntry(T object) {
        assert monitor.isOccupiedByCurrentThread();

        PoolObjectHolder<T> objectHolder = new PoolObjectHolder<>(true, object);

        if (queue.offer(objectHolder)) {
            borrowed.decrementAndGet();
            lifecycleListener.onRelease(object);
            return objectHolder;
        } else {
            // should never happen (no capacity restriction for queue)
            throw new AssertionError("Failed to offer " + object);
        }
    }

    @Override
    public void invalidateAll() {
        monitor.enter();
        try {
            // Flags only idle entries. Objects currently borrowed come back later as new holders
            // marked valid.
            for (PoolObjectHolder<T> objectHolder : queue) {
                objectHolder.isValid = false;
            }
        } finally {
            monitor.leave();
        }
    }

    /**
     * Removes all invalid or externally expired objects from pool.
     */
    @Override
    public void cleanUp() {
        monitor.enter();
        try {
            // remove invalid objects
            Iterator<PoolObjectHolder<T>> objectHolderIterator = queue.iterator();

            while (objectHolderIterator.hasNext()) {
                PoolObjectHolder<T> objectHolder = objectHolderIterator.next();

                if (!objectHolder.isValid() || !elementValidator.apply(objectHolder.object())) {
                    objectHolderIterator.remove();
                    lifecycleListener.onRemoval(objectHolder.object());
                }
            }
        } finally {
            monitor.leave();
        }
    }

    /**
     * Returns the number of borrowed objects.
     * 
     * @return number of borrowed objects
     */
    @Override
    public int borrowed() {
        return borrowed.get();
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("idle", queue.size()).add("borroed", borrowed).add("max", maxBorrowed)
                .toString();
    }

    /**
     * isValid is a plain field: it is written and read only while the pool's monitor is held.
     */
    private static class PoolObjectHolder<T> {
        private final T object;
        // may go false at any time
        private boolean isValid;

        private PoolObjectHolder(boolean valid, T object) {
            super();
            isValid = valid;
            this.object = object;
        }

        private boolean isValid() {
            return isValid;
        }

        private T object() {
            return object;
        }
    }
}
