/*
 * Builds IOSupplier helpers: one returns a fixed value on every call, and one calls a delegate
 * once and caches the result. The memoizing supplier uses double-checked locking on a volatile
 * flag, so after the first successful get, later calls return the cached value without locking. A
 * delegate that throws leaves the supplier uncached, and the next get tries again.
 */
package de.mitalio.utils.io;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.Serializable;

import javax.annotation.Nullable;

public final class IOSuppliers {

    private IOSuppliers() {
    }

    public static <T> IOSupplier<T> ofInstance(@Nullable final T instance) {
        return new IOSupplierOfInstance<T>(instance);
    }

    private static class IOSupplierOfInstance<T> implements IOSupplier<T>, Serializable {

        final T instance;

        IOSupplierOfInstance(@Nullable final T instance) {
            this.instance = instance;
        }

        @Override
        public T get() {
            return instance;
        }

        @Override
        public boolean equals(final @Nullable Object obj) {
            if (obj instanceof IOSupplierOfInstance) {
                final IOSupplierOfInstance<?> that = (IOSupplierOfInstance<?>) obj;
                return Objects.equal(this.instance, that.instance);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Objects.hashCode hashes a one-element array, so ofInstance(null) has hash 31 and
            // equal instances give equal hashes.
            return Objects.hashCode(this.instance);
        }

        @Override
        public String toString() {
            return "IOSuppliers.ofInstance(" + instance + ")";
        }

        private static final long serialVersionUID = 0L;
    }

    public static <T> IOSupplier<T> memoize(final IOSupplier<T> delegate) {
        // A supplier that already memoizes is returned as is, so wrapping twice never adds a
        // second cache layer.
        return (delegate instanceof MemoizingIOSupplier) ? delegate
                : new MemoizingIOSupplier<T>(Preconditions.checkNotNull(delegate));
    }

    private static class MemoizingIOSupplier<T> implements IOSupplier<T>, Serializable {

        final IOSupplier<T> delegate;
        /**
         * Both cache fields are transient, so a deserialized copy starts uncached and calls the
         * delegate again.
         */
        transient volatile boolean initialized;

        transient T value;

        MemoizingIOSupplier(final IOSupplier<T> delegate) {
            this.delegate = delegate;
            this.initialized = false;
        }

        @Override
        public T get() throws IOException {

            if (!this.initialized) {
                // A 2-field variant of Double Checked Locking.
                synchronized (this) {
                    if (!this.initialized) {
                        final T t = this.delegate.get();
                        // value is written before the volatile flag, so a thread that reads true
                        // outside the lock also sees the value; a null result is cached like any
                        // other value.
                        this.value = t;
                        this.initialized = true;
                        return t;
                    }
                }
            }
            return this.value;
        }

        @Override
        public String toString() {
            return "IOSuppliers.memoize(" + delegate + ")";
        }

        private static final long serialVersionUID = 0L;
    }
}
