/*
 * Collects the settings for a pool (an optional cap on active objects, a removal listener and an
 * element validator) through chained calls, then creates a BlockingObjectPool from them. The plain
 * build() yields an ObjectPool whose borrow calls each take a loader. build(Callable) wraps the
 * same kind of pool in ForwardingLoadingObjectPool, which supplies a fixed loader. Each setter
 * changes and returns this same builder, so its settings apply to every pool built afterwards.
 */
package de.mitalio.utils;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class ObjectPoolBuilder<V> {

    /** Singleton instance to be used as default value for listener. */
    private static final LifecycleListener<Object> NULL_LISTENER = new LifecycleListener<Object>() {
                                                                @Override
                                                                public void onRemoval(final Object element) {
                                                                }
                                                            };

    /**
     * If absent then pool size is unlimited. Otherwise the value reflects max number of active objects. Note
     * that the value must be >= 1.
     */
    private Optional<Integer>                 maxActive     = Optional.absent();

    /**
     * Starts as the shared no-op listener, so a pool receives a non-null listener even when none
     * is set.
     */
    private LifecycleListener<? super V>      lifecycleListener;

    /**
     * Starts as alwaysTrue, so without a call to elementValidator every element passes.
     */
    private Predicate<? super V>              elementValidator;

    private ObjectPoolBuilder() {
        this.lifecycleListener = NULL_LISTENER;
        this.elementValidator = Predicates.alwaysTrue();
    }

    /**
     * The builder starts typed as Object; lifecycleListener or elementValidator narrow V later, so
     * callers need not name the element type up front.
     */
    public static ObjectPoolBuilder<Object> newBuilder() {
        return new ObjectPoolBuilder<Object>();
    }

    /**
     * Optional.fromNullable on the boxed int never yields absent, so after this call the pool is
     * bounded. Values below 1, such as limit(0), make checkArgument throw
     * IllegalArgumentException.
     */
    public ObjectPoolBuilder<V> limit(final int maxBorrowed) {
        this.maxActive = Optional.fromNullable(maxBorrowed);
        Preconditions.checkArgument(maxBorrowed >= 1);

        return this;
    }

    /**
     * The cast only changes the static type parameter, so the returned builder is this same object
     * and the listener applies to the reference the caller already holds. A null listener makes
     * checkNotNull throw a NullPointerException.
     */
    public <V1 extends V> ObjectPoolBuilder<V1> lifecycleListener(final LifecycleListener<? super V1> lifecycleListener) {
        @SuppressWarnings("unchecked")
        final ObjectPoolBuilder<V1> me = (ObjectPoolBuilder<V1>) this;
        me.lifecycleListener = Preconditions.checkNotNull(lifecycleListener);
        return me;
    }

    public <V1 extends V> ObjectPoolBuilder<V1> elementValidator(final Predicate<? super V1> elementValidator) {
        @SuppressWarnings("unchecked")
        final ObjectPoolBuilder<V1> me = (ObjectPoolBuilder<V1>) this;
        me.elementValidator = Preconditions.checkNotNull(elementValidator);
        return me;
    }

    /**
     * Each call creates a new pool from the current settings, and the builder can still be changed
     * and reused afterwards.
     */
    public <V1 extends V> ObjectPool<V1> build() {
        return new BlockingObjectPool<V1>(maxActive, lifecycleListener, elementValidator);
    }

    public <V1 extends V> LoadingObjectPool<V1> build(final Callable<? extends V1> valueLoader) {
        return new ForwardingLoadingObjectPool<V1>(valueLoader, maxActive, lifecycleListener, elementValidator);
    }

    /**
     * Simple forwarding wrapper.
     * 
     * @param <V>
     *            value type
     */
    private static class ForwardingLoadingObjectPool<V> implements LoadingObjectPool<V> {

        private final ObjectPool<V>               delegate;

        private final Callable<? extends V>       valueLoader;

        private final Predicate<? super V>        elementValidator;

        @SuppressWarnings("unchecked")
        public ForwardingLoadingObjectPool(final Callable<? extends V> valueLoader, final Optional<Integer> maxActive,
                final LifecycleListener<? super V> lifecycleListener, final Predicate<? super V> elementValidator) {
            this.valueLoader = valueLoader;
            this.elementValidator = elementValidator;
            this.delegate = new BlockingObjectPool<V>(maxActive, lifecycleListener, this.elementValidator);
        }

        @Override
        public V borrow() throws ExecutionException {
            // The no-argument borrow variants use the loader fixed at build time, while the
            // Callable overloads below bypass it and forward the caller's loader.
            return this.delegate.borrow(this.valueLoader);
        }

        @Override
        public V borrow(final long timeout, final TimeUnit timeUnit) throws ExecutionException {
            return this.delegate.borrow(this.valueLoader, timeout, timeUnit);
        }

        @Override
        public V borrow(final Callable<? extends V> valueLoader) throws ExecutionException {
            return this.delegate.borrow(valueLoader);
        }

        @Override
        public V borrow(final Callable<? extends V> valueLoader, final long timeout, final TimeUnit timeUnit)
                throws ExecutionException {
            return this.delegate.borrow(valueLoader, timeout, timeUnit);
        }

        @Override
        public void release(final V object) {
            this.delegate.release(object);
        }

        @Override
        public void invalidateAll() {
            this.delegate.invalidateAll();
        }

        @Override
        public void cleanUp() {
            this.delegate.cleanUp();
        }

        @Override
        public int borrowed() {
            return this.delegate.borrowed();
        }

        @Override
        public int size() {
            return this.delegate.size();
        }
    }

}
