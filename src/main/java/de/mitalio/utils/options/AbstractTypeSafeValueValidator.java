package de.mitalio.utils.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;

/**
 * Abstract base implementation for option value validators. Derived classes
 * need only to implement
 * {@link #validateTypeSafeOptionValue(Object)} to become
 * concrete implementations. The given value has already been cast to the
 * value class of this validator.
 * 
 * @param <T>
 *            Type of the option value to validate
 */
public abstract class AbstractTypeSafeValueValidator<T> implements MitalioOptionValueValidator<T> {

	private final Class<T> valueClass;

	protected AbstractTypeSafeValueValidator(Class<T> valueClass) {
		this.valueClass = checkNotNull(valueClass, "missing valueClass");
	}

	/**
	 * Null values fail fast with NullPointerException, not a validation exception. A failed cast
	 * is reported as a validation failure carrying the value's text. Because the catch wraps the
	 * whole call, a ClassCastException thrown inside the subclass check is reported the same way.
	 */
	@Override
	public final void validateOptionValue(Object value) throws MitalioOptionValueValidationException {
		checkNotNull(value, "missing value to validate");

		try {
			this.validateTypeSafeOptionValue(this.valueClass.cast(value));
		} catch (ClassCastException cce) {
			throw new MitalioOptionValueValidationException(value.toString(), cce);
		}
	}

	protected abstract void validateTypeSafeOptionValue(T value) throws MitalioOptionValueValidationException;

	protected final Class<T> getOptionValueClass() {
		return this.valueClass;
	}

	/**
	 * Helper for individual toString definitions
	 * 
	 * @return ToStringHelper containing the base information
	 */
	protected MoreObjects.ToStringHelper toStringHelper() {
		// Subclasses extend this helper instead of overriding toString, which is final.
		return MoreObjects.toStringHelper(this).add("valueClass", this.valueClass);
	}

	/**
	 * Final implementation for all derived classes which have to be consistent.
	 */
	@Override
	public final String toString() {
		return this.toStringHelper().toString();
	}
}
