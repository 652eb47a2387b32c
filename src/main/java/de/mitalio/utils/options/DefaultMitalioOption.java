/*
 * Describes one option as an immutable value whose fields are all required and which is put
 * together through the nested mutable Builder. The builder's setters store possibly null values
 * and return the builder for chaining; the convenience setters turn literal keys into an anchored
 * key pattern and value counts into a Guava Range. A later call always overwrites an earlier one,
 * so noValue() after minNValues(2) leaves the range [0..0]. build() hands the builder to the
 * private constructor, which rejects any unset field with a NullPointerException. The getters then
 * return the stored fields unchanged.
 */
package de.mitalio.utils.options;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Iterables.transform;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;

import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Default implementation of an option according to defaults of
 * {@link MitalioOption} interface.
 * 
 * @param <T>
 *            Type of the values of this option.
 */
@Immutable
final class DefaultMitalioOption<T> implements MitalioOption<T> {

	private final String identifier;
	private final String description;
	private final String label;
	private final Pattern keyPattern;
	/**
	 * Allowed number of values for this option, for example Range.singleton(1) for exactly one
	 * value or Range.atLeast(0) for any number.
	 */
	private final Range<Integer> validRange;
	/**
	 * Typed with ? super T so that a converter producing a supertype of the value class can be
	 * shared across options.
	 */
	private final MitalioOptionValueConverter<? super T> valueConverter;
	private final Class<T> valueClass;
	private final MitalioOptionValueValidator<T> valueValidator;
	private final boolean required;

	private DefaultMitalioOption(Builder<T> builder) {
		super();

		// Every field is checked here rather than in the setters, so a builder may pass through
		// incomplete states until build() is called.
		checkNotNull(builder, "missing builder");
		this.identifier = checkNotNull(builder.identifier, "missing identifier in %s", builder);
		this.description = checkNotNull(builder.description, "missing description in %s", builder);
		this.label = checkNotNull(builder.label, "missing label in %s", builder);
		this.keyPattern = checkNotNull(builder.keyPattern, "missing keyPattern in %s", builder);
		this.validRange = checkNotNull(builder.validRange, "missing validRange in %s", builder);
		this.valueConverter = checkNotNull(builder.valueConverter, "missing valueConverter in %s", builder);
		this.valueClass = checkNotNull(builder.valueClass, "missing valueClass in %s", builder);
		// The Boolean from the builder is unboxed into the primitive field, so the null check must
		// come first.
		this.required = checkNotNull(builder.required, "missing required in %s", builder);
		this.valueValidator = checkNotNull(builder.valueValidator, "missing validator in %s", builder);
	}

	/**
	 * Plain mutable holder that validates nothing except non-negative counts; all other checks
	 * happen only when build() constructs the option.
	 */
	static class Builder<T> implements MitalioOption.Builder<T> {

		@Nullable
		private String identifier = null;
		@Nullable
		private String description = null;
		@Nullable
		private String label = null;
		@Nullable
		private Pattern keyPattern = null;
		@Nullable
		private Range<Integer> validRange = null;
		@Nullable
		private MitalioOptionValueConverter<? super T> valueConverter = null;
		@Nullable
		private Class<T> valueClass = null;
		@Nullable
		private Boolean required = null;
		@Nullable
		private MitalioOptionValueValidator<T> valueValidator = null;

		Builder() {
			super();
		}

		@Override
		public Builder<T> identifier(@Nullable String identifier) {
			this.identifier = identifier;
			return this;
		}

		@Override
		public Builder<T> label(@Nullable String label) {
			this.label = label;
			return this;
		}

		@Override
		public Builder<T> keyPattern(@Nullable Pattern keyPattern) {
			this.keyPattern = keyPattern;
			return this;
		}

		/**
		 * Pattern.quote makes regex metacharacters in the key literal, so "-v" becomes "^\Q-v\E$"
		 * and matches only the exact string "-v". A null key leaves the current pattern untouched.
		 */
		@Override
		public Builder<T> exactKey(String key) {
			if (key != null) {
				return this.keyPattern(Pattern.compile("^" + Pattern.quote(key) + "$"));
			}
			return this;
		}

		@Override
		public MitalioOption.Builder<T> exactKey(String... keys) {
			return this.exactKey(ImmutableList.copyOf(keys));
		}

		/**
		 * Builds an anchored alternation of quoted keys. For example "a.b" and "c" give
		 * "^(\Qa.b\E|\Qc\E)$", which matches exactly those two strings. A null iterable clears the
		 * pattern, and a null element throws a NullPointerException while the keys are joined. An
		 * empty iterable yields "^()$", which matches only the empty string.
		 */
		@Override
		public MitalioOption.Builder<T> exactKey(Iterable<String> keys) {
			if (keys != null) {
				return this.keyPattern(
						Pattern.compile("^(" + Joiner.on("|").join(transform(keys, new Function<String, String>() {
							@Override
							public String apply(String input) {
								checkNotNull(input);
								return Pattern.quote(input);
							}
						})) + ")$"));
			}
			this.keyPattern = null;
			return this;
		}

		/**
		 * Uses the same string as the exact key and as the label; null changes neither.
		 */
		@Override
		public Builder<T> exactKeyAndLabel(String keyAndLabel) {
			if (keyAndLabel != null) {
				return this.exactKey(keyAndLabel).label(keyAndLabel);
			}
			return this;
		}

		@Override
		public Builder<T> validRange(@Nullable Range<Integer> validRange) {
			this.validRange = validRange;
			return this;
		}

		@Override
		public Builder<T> exactlyOneValue() {
			this.validRange = Range.singleton(1);
			return this;
		}

		/**
		 * The counting setters replace the range instead of combining with it, so minNValues(2)
		 * followed by maxNValues(5) gives atMost(5). Use validRange(2, 5) to get both bounds.
		 */
		@Override
		public Builder<T> exactlyNValues(@Nullable Integer n) {
			if (n != null) {
				// A negative count fails immediately with an IllegalArgumentException, long before
				// build().
				checkArgument(n >= 0, "n=%s has to be >= 0", n);
				this.validRange = Range.singleton(n);
			} else {
				this.validRange = null;
			}
			return this;
		}

		@Override
		public Builder<T> noValue() {
			this.validRange = Range.singleton(0);
			return this;
		}

		@Override
		public Builder<T> minNValues(@Nullable Integer n) {
			if (n != null) {
				checkArgument(n >= 0, "n=%s has to be >= 0", n);
				this.validRange = Range.atLeast(n);
			} else {
				this.validRange = null;
			}
			return this;
		}

		@Override
		public Builder<T> maxNValues(@Nullable Integer n) {
			if (n != null) {
				checkArgument(n >= 0, "n=%s has to be >= 0", n);
				this.validRange = Range.atMost(n);
			} else {
				this.validRange = null;
			}
			return this;
		}

		/**
		 * With both bounds given, the range is closed, so (1, 3) accepts 1, 2 or 3 values. With
		 * both null, the range is cleared. With exactly one of them null, the current range is
		 * kept as it was.
		 */
		@Override
		public Builder<T> validRange(@Nullable Integer min, @Nullable Integer max) {
			if ((min == null) && (max == null)) {
				this.validRange = null;
			} else if ((min != null) && (max != null)) {
				checkArgument(min >= 0, "min=%s has to be >= 0", min);
				checkArgument(max >= 0, "max=%s has to be >= 0", max);
				checkArgument(min <= max, "min=%s has to be <= max=%s", min, max);
				this.validRange = Range.closed(min, max);
			}
			return this;

		}

		@Override
		public Builder<T> valueConverter(@Nullable MitalioOptionValueConverter<? super T> valueConverter) {
			this.valueConverter = valueConverter;
			return this;
		}

		@Override
		public Builder<T> valueClass(@Nullable Class<T> valueClass) {
			this.valueClass = valueClass;
			return this;
		}

		@Override
		public Builder<T> required(@Nullable Boolean required) {
			this.required = required;
			return this;
		}

		@Override
		public MitalioOption.Builder<T> required() {
			this.required = true;
			return this;
		}

		@Override
		public MitalioOption.Builder<T> optional() {
			this.required = false;
			return this;
		}

		/**
		 * A fresh random UUID string, so two options built without an explicit identifier get
		 * different identifiers.
		 */
		@Override
		public Builder<T> randomIdentifier() {
			return this.identifier(UUID.randomUUID().toString());
		}

		@Override
		public Builder<T> description(@Nullable String description) {
			this.description = description;
			return this;
		}

		@Override
		public MitalioOption.Builder<T> validator(@Nullable MitalioOptionValueValidator<T> valueValidator) {
			this.valueValidator = valueValidator;
			return this;
		}

		/**
		 * Each call creates a new option from the builder's current state, so the builder can be
		 * reused or changed afterwards.
		 */
		@Override
		public MitalioOption<T> build() {
			return new DefaultMitalioOption<T>(this);
		}
	}

	@Override
	public String getIdentifier() {
		return this.identifier;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public Pattern getKeyPattern() {
		return this.keyPattern;
	}

	@Override
	public Range<Integer> getValidValueCount() {
		return this.validRange;
	}

	@Override
	public boolean isRequired() {
		return this.required;
	}

	@Override
	public MitalioOptionValueConverter<? super T> getValueConverter() {
		return this.valueConverter;
	}

	@Override
	public MitalioOptionValueValidator<? super T> getValueValidator() {
		return this.valueValidator;
	}

	@Override
	public Class<T> getValueClass() {
		return this.valueClass;
	}

	/**
	 * Uses valueClass.getName() so the output shows the fully qualified class name.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("identifier", this.identifier)
				.add("valueClass", this.valueClass.getName()).add("required", this.required)
				.add("validValueCount", this.validRange).add("valueConverter", this.valueConverter)
				.add("valueValidator", this.valueValidator).add("label", this.label).add("keyPattern", this.keyPattern)
				.toString();
	}

	@Override
	public String getDescription() {
		return this.description;
	}

}
