/*
 * Wraps Guava suppliers in two ways: one keeps calling its delegate while the Optional it returns
 * is absent and caches the first present result, the other casts each delegate result to a subtype
 * and passes null through. The factory methods reject null arguments before building the private
 * implementations.
 */
package de.mitalio.utils;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

/**
 * Utility class to provide some special functionality<br>
 * <ul>
 * <li>memoizing supplier of optional values</li>
 * <li>casting (efficient lazy) supplier</li>
 * </ul> 
 */
public final class MitalioSuppliers {

	/**
	 * Prevent object creation
	 */
	private MitalioSuppliers() {
		// nothing to do
	}
	
	public static <T> Supplier<Optional<T>> memoizeAsSoonAsPresent(Supplier<Optional<T>> delegate) {
		return new MemoizingSupplierOptional<T>(Preconditions.checkNotNull(delegate, "missing delegate"));
	}

	public static <F, T extends F> CastingSupplier<F, T> casting(final Supplier<F> delegate, final Class<T> targetClass) {
		return new CastingSupplier<F, T>(Preconditions.checkNotNull(delegate, "missing delegate"), Preconditions.checkNotNull(targetClass, "missing target class"));
	}
	
	private static final class MemoizingSupplierOptional<T> implements Supplier<Optional<T>> {

		private volatile Supplier<Optional<T>> delegate;
		/**
		 * Starting as absent makes the first get() call the delegate.
		 */
		private volatile Optional<T> value = Optional.absent();
		
		public MemoizingSupplierOptional(Supplier<Optional<T>> delegate) {
			this.delegate = Preconditions.checkNotNull(delegate, "missing delegate");
		}
		
		@Override
		public Optional<T> get() {
			// Double-checked locking: the volatile read skips the lock once a present value is
			// cached, and the second check inside the lock stops two threads from both calling the
			// delegate.
			if (!value.isPresent()) {
			      synchronized (this) {
			    	if (!value.isPresent()) {
			          // A null delegate result throws here and leaves value absent, so the next
			          // get() retries; an absent result is returned but not cached.
			          value = Preconditions.checkNotNull(delegate.get(), "missing result of delegate: %s", delegate);
			        }
			      }
			}
			return value;
		}
		
		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("value", value).add("delegate", delegate).toString();
		}
		
	}
	
	private static final class CastingSupplier<F, T extends F> implements Supplier<T> {

		private final Supplier<F> delegate;
		private final Class<T> targetClass;
		
		public CastingSupplier(Supplier<F> delegate, Class<T> targetClass) {
			this.delegate = Preconditions.checkNotNull(delegate, "missing delegate");
			this.targetClass = Preconditions.checkNotNull(targetClass, "missing target class");
		}

		@Override
		public T get() {
			F original = delegate.get();
			
			if (original != null) {
				// Class.cast throws ClassCastException when the result is not a T.
				return targetClass.cast(original);
			}
			
			return null;
		}
		
		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("targetClass", targetClass).add("delegate", delegate).toString();
		}
		
	}
	
}
