/*
 * Singleton enum that serves as the entry point for making option components: converters from
 * strings to String, Integer, Long, Double and Boolean, validators, a shell-style word splitter, a
 * parser, a manual and preconfigured option builders. The fixed converters and the splitter are
 * stateless constants shared by every caller. Each typed builder starts from newOptionBuilder's
 * defaults and then overrides the validator, the value count and the converter. The label and key
 * pattern are never set here, so the caller must supply them before build() succeeds.
 */
package de.mitalio.utils.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Default factory of Mitalio utils package components related to options.
 */
public enum DefaultMitalioOptionFactory implements MitalioOptionFactory {

	INSTANCE;

	private static final String BOOLEAN_FALSE = "FALSE";
	private static final String BOOLEAN_TRUE = "TRUE";

	/**
	 * Compares the upper-cased input with TRUE and FALSE, so "true" and "True" give true, while
	 * "yes" or "1" throw a conversion exception.
	 */
	private static final MitalioOptionValueConverter<Boolean> BOOLEAN_CONVERTER = new MitalioOptionValueConverter<Boolean>() {
		@Override
		public Boolean convert(@Nullable String string) throws MitalioOptionValueConversionException {
			if (string == null) {
				throw new MitalioOptionValueConversionException(string);
			}
			if (BOOLEAN_TRUE.equals(string.toUpperCase())) {
				return true;
			} else if (BOOLEAN_FALSE.equals(string.toUpperCase())) {
				return false;
			}
			throw new MitalioOptionValueConversionException(string);
		}

		@Override
		public String toString() {
			return "BOOLEAN_CONVERTER";
		}
	};
	/**
	 * Integer.valueOf accepts an optional sign and decimal digits only. An out-of-range text such
	 * as "3000000000" raises a NumberFormatException, which is wrapped with the original string.
	 */
	private static final MitalioOptionValueConverter<Integer> INTEGER_CONVERTER = new MitalioOptionValueConverter<Integer>() {
		@Override
		public Integer convert(@Nullable String string) throws MitalioOptionValueConversionException {
			if (string == null) {
				throw new MitalioOptionValueConversionException(string);
			}
			try {
				return Integer.valueOf(string);
			} catch (NumberFormatException ex) {
				throw new MitalioOptionValueConversionException(string, ex);
			}
		}

		@Override
		public String toString() {
			return "INTEGER_CONVERTER";
		}
	};
	/**
	 * Double.valueOf also accepts forms such as "1e3" and "NaN"; any parse failure is rethrown as
	 * a conversion exception that keeps the cause.
	 */
	private static final MitalioOptionValueConverter<Double> DOUBLE_CONVERTER = new MitalioOptionValueConverter<Double>() {
		@Override
		public Double convert(@Nullable String string) throws MitalioOptionValueConversionException {
			if (string == null) {
				throw new MitalioOptionValueConversionException(string);
			}
			try {
				return Double.valueOf(string);
			} catch (NumberFormatException ex) {
				throw new MitalioOptionValueConversionException(string, ex);
			}
		}

		@Override
		public String toString() {
			return "DOUBLE_CONVERTER";
		}
	};
	private static final MitalioOptionValueConverter<Long> LONG_CONVERTER = new MitalioOptionValueConverter<Long>() {
		@Override
		public Long convert(@Nullable String string) throws MitalioOptionValueConversionException {
			if (string == null) {
				throw new MitalioOptionValueConversionException(string);
			}
			try {
				return Long.valueOf(string);
			} catch (NumberFormatException ex) {
				throw new MitalioOptionValueConversionException(string, ex);
			}
		}

		@Override
		public String toString() {
			return "LONG_CONVERTER";
		}
	};
	private static final MitalioOptionValueConverter<String> SIMPLE_STRING_CONVERTER = new MitalioOptionValueConverter<String>() {
		@Override
		public String convert(@Nullable String string) throws MitalioOptionValueConversionException {
			if (string == null) {
				throw new MitalioOptionValueConversionException(string);
			}
			return string;
		}

		@Override
		public String toString() {
			return "SIMPLE_STRING_CONVERTER";
		}
	};

	/**
	 * Creates a converter which accepts only strings in which the given
	 * pattern is found.
	 * 
	 * @param patternValidator
	 *            Pattern to use
	 * @return Converter validating against the pattern
	 */
	@Override
	public MitalioOptionValueConverter<String> newStringValueConverter(final Pattern patternValidator) {
		checkNotNull(patternValidator, "missing pattern validator");
		return new MitalioOptionValueConverter<String>() {
			@Override
			public String convert(@Nullable String string) throws MitalioOptionValueConversionException {
				if (string == null) {
					throw new MitalioOptionValueConversionException(string);
				}
				// find() succeeds on a match anywhere in the string, so the pattern "\d" accepts
				// "a1b". Anchor the pattern with ^ and $ to require the whole string to match.
				if (patternValidator.matcher(string).find()) {
					return string;
				}
				throw new MitalioOptionValueConversionException(string);
			}

			@Override
			public String toString() {
				return "PATTERN_VALIDATING_STRING_CONVERTER";
			}
		};
	}

	/**
	 * Converter that uses the provided function to convert strings. Successful
	 * conversions are used as is. Everything Throwable which derives from
	 * {@link Throwable} is mapped to {@link MitalioOptionValueConversionException}.
	 * 
	 * @param convertingFunction
	 *            Function that converts Strings to the value class of the option
	 * @return Converter using the given function
	 */
	@Override
	public <T> MitalioOptionValueConverter<T> newFunctionValueConverter(final Function<String, T> convertingFunction) {
		checkNotNull(convertingFunction, "missing converting function");
		return new MitalioOptionValueConverter<T>() {
			@Override
			public T convert(@Nullable String string) throws MitalioOptionValueConversionException {
				// The input, null included, goes to the function unchecked. Any Throwable, Errors
				// as well, becomes a conversion exception, and a null result is returned as is.
				try {
					return convertingFunction.apply(string);
				} catch (Throwable t) {
					throw new MitalioOptionValueConversionException(string, t);
				}
			}

			@Override
			public String toString() {
				return "FUNCTION_CONVERTER";
			}
		};
	}

	/**
	 * @see MitalioOptionValueConverter
	 * @return converter with default implementation
	 */
	@Override
	public <T> MitalioOptionValueConverter<T> newDefaultValueConverter(Class<T> clazz) {
		checkNotNull(clazz, "missing clazz");
		// Each cast is sound because the branch is chosen by exact class equality. Any other
		// class, a subclass or for example Float, ends in the IllegalStateException below.
		if (String.class.equals(clazz)) {
			return (MitalioOptionValueConverter<T>) this.newStringValueConverter();
		}
		if (Integer.class.equals(clazz)) {
			return (MitalioOptionValueConverter<T>) this.newIntegerValueConverter();
		}
		if (Double.class.equals(clazz)) {
			return (MitalioOptionValueConverter<T>) this.newDoubleValueConverter();
		}
		if (Boolean.class.equals(clazz)) {
			return (MitalioOptionValueConverter<T>) this.newBooleanValueConverter();
		}
		if (Long.class.equals(clazz)) {
			return (MitalioOptionValueConverter<T>) this.newLongValueConverter();
		}

		throw new IllegalStateException("No value converter configured for class=" + clazz);
	}

	/**
	 * Always return the default converter
	 * 
	 * @see DefaultMitalioOptionFactory#BOOLEAN_CONVERTER
	 */
	@Override
	public MitalioOptionValueConverter<Boolean> newBooleanValueConverter() {
		return BOOLEAN_CONVERTER;
	}

	/**
	 * Always return the default converter
	 * 
	 * @see DefaultMitalioOptionFactory#INTEGER_CONVERTER
	 */
	@Override
	public MitalioOptionValueConverter<Integer> newIntegerValueConverter() {
		return INTEGER_CONVERTER;
	}

	/**
	 * Always return the default converter
	 * 
	 * @see DefaultMitalioOptionFactory#DOUBLE_CONVERTER
	 */
	@Override
	public MitalioOptionValueConverter<Double> newDoubleValueConverter() {
		return DOUBLE_CONVERTER;
	}

	/**
	 * Always return the default converter
	 * 
	 * @see DefaultMitalioOptionFactory#LONG_CONVERTER
	 */
	@Override
	public MitalioOptionValueConverter<Long> newLongValueConverter() {
		return LONG_CONVERTER;
	}

	/**
	 * Always return the default converter
	 * 
	 * @see DefaultMitalioOptionFactory#SIMPLE_STRING_CONVERTER
	 */
	@Override
	public MitalioOptionValueConverter<String> newStringValueConverter() {
		return SIMPLE_STRING_CONVERTER;
	}

	/**
	 * Creates a value validator that accepts all given values in regard to format.
	 * 
	 * @return Value validator
	 * @see MitalioOptionValueValidator
	 */
	@Override
	public <T> MitalioOptionValueValidator<T> newAlwaysValidValidator() {
		// Creates a new instance on each call, but it holds no state and accepts every value, null
		// included.
		return new AlwaysValid<T>();
	}

	private static final class AlwaysValid<T> implements MitalioOptionValueValidator<T> {

		@Override
		public void validateOptionValue(Object value) throws MitalioOptionValueValidationException {
			return;
		}

		@Override
		public String toString() {
			return "ALWAYS_VALID";
		}
	}

	/**
	 * Creates a parser based on the simple {@link DefaultMitalioOptionParser}.
	 * 
	 * @return Parser
	 * @see DefaultMitalioOptionParser
	 */
	@Override
	public MitalioOptionParser newOptionParser() {
		// The parser receives this factory.
		return new DefaultMitalioOptionParser(this);
	}

	/**
	 * Creates a converter that always returns null.
	 * 
	 * @return Converter returning null
	 */
	@Override
	public <T> MitalioOptionValueConverter<T> newNullValueConverter() {
		// Ignores its input and returns null. It is the default converter in newOptionBuilder, so
		// an option built without setting a converter gets null values.
		return new MitalioOptionValueConverter<T>() {
			@Override
			public T convert(String string) throws MitalioOptionValueConversionException {
				return null;
			}

			@Override
			public String toString() {
				return "NULL_CONVERTER";
			}
		};
	}

	/**
	 * Atomic group with four alternatives: group 1 is a run of characters that are neither
	 * whitespace nor quotes, group 2 is a single-quoted span, group 3 is a double-quoted span, and
	 * group 4 is a lone quote with no closing partner. Whitespace outside these spans is skipped
	 * by find().
	 */
	private static final Pattern SPLIT_PATTERN = Pattern
			.compile("(?>([^\\s\\'\\\"]+)|(\\'(?:[^\\'])*\\')|(\\\"(?:[^\\\"])*\\\")|([\\\"\\']))");

	private static final MitalioOptionWordSplitter SHELLWORD_SPLITTER = new MitalioOptionWordSplitter() {

		@Override
		public Iterable<String> splitWords(String wordsString) throws MitalioUnmatchableWordQuoteException {
			checkNotNull(wordsString, "missing words string to split");

			final Matcher matcher = SPLIT_PATTERN.matcher(wordsString);
			List<String> words = Lists.newArrayList();
			// For `a 'b c' "d` the matches are "a", then "'b c'" with its quotes kept, then a lone
			// double quote. That last match sets only group 4, reaches the else branch and throws.
			// Text such as ab"cd" gives two words, "ab" and "\"cd\"".
			while (matcher.find()) {
				String simple = matcher.group(1);
				String sq = matcher.group(2);
				String dq = matcher.group(3);
				String word = null;
				if (simple != null) {
					word = simple;
				} else if (sq != null) {
					word = sq;
				} else if (dq != null) {
					word = Optional.fromNullable(dq).or("");
				} else {
					throw new MitalioUnmatchableWordQuoteException(wordsString);
				}
				words.add(word);
			}
			// Returns a lazy filtered view over the collected list rather than a copy.
			return Iterables.filter(words, Predicates.not(Predicates.equalTo("")));
		}

		@Override
		public String toString() {
			return "SHELLWORD_SPLITTER";
		}
	};

	/**
	 * Always return the default splitter
	 * 
	 * @see DefaultMitalioOptionFactory#SHELLWORD_SPLITTER
	 */
	@Override
	public MitalioOptionWordSplitter getDefaultWordSplitter() {
		return SHELLWORD_SPLITTER;
	}

	/**
	 * Creates a new manual
	 * 
	 * @see StringBuilderMitalioOptionManual
	 */
	@Override
	public MitalioOptionManual newManual() {
		return new StringBuilderMitalioOptionManual();
	}

	/**
	 * @see MitalioOption.Builder#validator
	 */
	@Override
	public <T> MitalioOption.Builder<T> newOptionBuilder(Class<T> clazz) {
		checkNotNull(clazz, "missing clazz");
		// Defaults: empty description, a validator that accepts everything, optional, no values
		// allowed, a random identifier and the null converter. Label and key pattern stay null, so
		// build() throws a NullPointerException until both are set.
		return new DefaultMitalioOption.Builder<T>() //
				.description("") //
				.validator(this.<T>newAlwaysValidValidator()) //
				.required(false) //
				.noValue() //
				.randomIdentifier() //
				.valueConverter(this.<T>newNullValueConverter()) //
				.valueClass(clazz);
	}

	/**
	 * @see MitalioOption.Builder#valueConverter
	 */
	@Override
	public <T> MitalioOption.Builder<T> newOptionBuilderWithDefaultValueConverter(Class<T> clazz) {
		checkNotNull(clazz, "missing clazz");
		// The default converter is looked up right away, so an unsupported class such as Float
		// throws an IllegalStateException when the builder is created, not at build().
		return this.newOptionBuilder(clazz) //
				.validator(this.<T>newAlwaysValidValidator()) //
				.valueConverter(this.<T>newDefaultValueConverter(clazz));
	}

	@Override
	public MitalioOption.Builder<?> newTriggerOptionBuilder() {
		// A trigger takes no values and keeps the null converter, so only its presence carries
		// meaning.
		return this.newOptionBuilder(Void.class) //
				.validator(this.<Void>newAlwaysValidValidator()) //
				.noValue();
	}

	@Override
	public MitalioOption.Builder<String> newStringOptionBuilder() {
		// The typed builders below allow exactly one value and convert it with the matching shared
		// constant converter. For example, the Boolean builder turns "TRUE" into true.
		return this.newOptionBuilder(String.class) //
				.validator(this.<String>newAlwaysValidValidator()) //
				.exactlyOneValue() //
				.valueConverter(this.newStringValueConverter());
	}

	@Override
	public MitalioOption.Builder<Integer> newIntegerOptionBuilder() {
		return this.newOptionBuilder(Integer.class) //
				.validator(this.<Integer>newAlwaysValidValidator()) //
				.exactlyOneValue() //
				.valueConverter(this.newIntegerValueConverter());
	}

	@Override
	public MitalioOption.Builder<Double> newDoubleOptionBuilder() {
		return this.newOptionBuilder(Double.class) //
				.validator(this.<Double>newAlwaysValidValidator()) //
				.exactlyOneValue() //
				.valueConverter(this.newDoubleValueConverter());
	}

	@Override
	public MitalioOption.Builder<Long> newLongOptionBuilder() {
		return this.newOptionBuilder(Long.class) //
				.validator(this.<Long>newAlwaysValidValidator()) //
				.exactlyOneValue() //
				.valueConverter(this.newLongValueConverter());
	}

	@Override
	public MitalioOption.Builder<Boolean> newBooleanOptionBuilder() {
		return this.newOptionBuilder(Boolean.class) //
				.validator(this.<Boolean>newAlwaysValidValidator()) //
				.exactlyOneValue() //
				.valueConverter(this.newBooleanValueConverter());
	}

}
