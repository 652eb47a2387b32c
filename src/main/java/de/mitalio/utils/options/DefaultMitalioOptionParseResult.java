/*
 * Holds the outcome of one option parse as an immutable snapshot: the parsed words, the parser,
 * the collected option exceptions, and a map from each present option to its list of values. The
 * nested Builder gathers these in mutable collections, and build() copies them into immutable
 * ones, attaching each exception to the new result. Lookups come as overloads taking an option
 * object, an identifier string or a definition. The identifier and definition forms scan the map's
 * keys and return values unfiltered, while the typed option forms check values against the
 * option's value class. createMergedCopy combines two results with this one taking precedence, and
 * the throw…IfPresent methods rethrow stored exceptions by type.
 */
package de.mitalio.utils.options;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Every field is final and holds an immutable copy; the only state filled in later is the memoized
 * identifier set, which is computed once on demand.
 */
@Immutable
final class DefaultMitalioOptionParseResult implements MitalioOptionParseResult {

	/**
	 * Maps an option to its identifier for getPresentOptionIdentifiers; a null option yields null.
	 */
	private static final Function<MitalioOption<?>, String> OPTION_TO_IDENTIFIER_FUNCTION = new Function<MitalioOption<?>, String>() {

		@Override
		public String apply(final @Nullable MitalioOption<?> input) {
			if (input == null) {
				return null;
			}
			return input.getIdentifier();
		}
	};

	private final Collection<MitalioOptionException> exceptions;
	private final List<String> words;
	private final MitalioOptionParser parser;
	/**
	 * An option mapped to an empty list was seen without values, while a missing key means the
	 * option did not occur. Iteration order comes from the Builder's HashMap, so it does not
	 * follow the order of the words.
	 */
	private final Map<MitalioOption<?>, List<?>> valuesMappedByOption;

	static Builder builder() {
		return new Builder();
	}

	/**
	 * build() copies every collection, so changing the Builder afterwards does not affect a result
	 * that is already built. createMergedCopy writes to its exceptions list and reads its map
	 * directly.
	 */
	static class Builder {

		@Nullable
		private MitalioOptionParser parser = null;
		private final List<String> words = Lists.newArrayList();
		private final Collection<MitalioOptionException> exceptions = Lists.newArrayList();
		/**
		 * Values are stored as Object whatever the option's value type; type checks happen only at
		 * lookup time, in the typed getters.
		 */
		private final Map<MitalioOption<?>, List<? super Object>> valuesMappedByOption = Maps.newHashMap();

		/**
		 * Null exceptions and exceptions already contained (by equals) are skipped, so adding the
		 * same exception twice keeps one entry.
		 */
		public Builder addException(final @Nullable MitalioOptionException exception) {
			if (exception != null && !this.exceptions.contains(exception)) {
				this.exceptions.add(exception);
			}
			return this;
		}

		/**
		 * Replaces any list already stored for the option, which discards values added earlier;
		 * e.g. optionValue(o, 1) followed by noValues(o) leaves o present with zero values.
		 */
		public Builder noValues(final @Nullable MitalioOption<?> option) {
			if (option != null) {
				valuesMappedByOption.put(option, Lists.newArrayList());
			}
			return this;
		}

		/**
		 * A null value is dropped without recording the option, so optionValue(o, null) on an
		 * unseen option leaves it absent rather than present without values. Repeated calls append
		 * in call order.
		 */
		public <T> Builder optionValue(final @Nullable MitalioOption<?> option, final @Nullable T value) {
			if (option != null && value != null) {
				if (!valuesMappedByOption.containsKey(option)) {
					valuesMappedByOption.put(option, Lists.<Object> newArrayList());
				}
				valuesMappedByOption.get(option).add(value);
			}
			return this;
		}

		public Builder parser(final @Nullable MitalioOptionParser parser) {
			this.parser = parser;
			return this;
		}

		/**
		 * Replaces the previously set words rather than appending to them.
		 */
		public Builder words(final String... words) {
			this.words.clear();
			this.words.addAll(Arrays.asList(words));
			return this;
		}

		/**
		 * A null iterable just clears the words.
		 */
		public Builder words(final Iterable<String> words) {
			this.words.clear();
			if (words != null) {
				for (final String word : words) {
					this.words.add(word);
				}
			}
			return this;
		}

		/**
		 * Create/build the result.
		 * @return result
		 */
		public DefaultMitalioOptionParseResult build() {
			// Only the parser is required; words, exceptions and values may all be empty.
			Preconditions.checkState(parser != null, "missing parser");
			return new DefaultMitalioOptionParseResult(this);
		}
	}

	/**
	 * Computed once, on first request, and then cached. It reads the map lazily, so it sees the
	 * value assigned in the constructor. Options that share an identifier collapse into a single
	 * set entry.
	 */
	private final Supplier<Set<String>> optionIdentifierSupplier = Suppliers.memoize(new Supplier<Set<String>>() {

		@Override
		public Set<String> get() {
			return ImmutableSet.copyOf(Iterables.transform(
					valuesMappedByOption.keySet(), DefaultMitalioOptionParseResult.OPTION_TO_IDENTIFIER_FUNCTION));
		}
	});

	private DefaultMitalioOptionParseResult(final Builder builder) {
		Preconditions.checkNotNull(builder, "missing builder to build from");

		// Don't share the exception list
		this.exceptions = ImmutableList.copyOf(Preconditions.checkNotNull(builder.exceptions, "missing exceptions in %s", builder));
		// Let the exceptions know about the parse result
		for (final MitalioOptionException exception : this.exceptions) {
			exception.setParseResult(this);
		}

		this.parser = Preconditions.checkNotNull(builder.parser, "missing parser in %s", builder);
		this.words = ImmutableList.copyOf(Preconditions.checkNotNull(builder.words, "missing words in %s", builder));

		// Copy values without sharing
		final ImmutableMap.Builder<MitalioOption<?>, List<?>> valuesMappedByOptionBuilder = ImmutableMap.builder();
		// Each value list is copied into an ImmutableList, which rejects null elements;
		// optionValue already keeps nulls out.
		for (final Map.Entry<MitalioOption<?>, List<? super Object>> entry : Preconditions.checkNotNull(builder.valuesMappedByOption, "missing values mapped by options in %s",
				builder).entrySet()) {
			valuesMappedByOptionBuilder.put(entry.getKey(), ImmutableList.copyOf(entry.getValue()));
		}
		this.valuesMappedByOption = valuesMappedByOptionBuilder.build();
	}

	@Override
	public Iterable<String> getParsedWords() {
		return this.words;
	}

	/**
	 * Returns a new array on each call, so a caller can modify it without affecting this result.
	 */
	@Override
	public String[] getParsedWordsArray() {
		return this.words.toArray(new String[this.words.size()]);
	}

	@Override
	public List<String> getParsedWordsList() {
		return this.words;
	}

	@Override
	public boolean hasExceptions() {
		return !this.exceptions.isEmpty();
	}

	@Override
	public Collection<MitalioOptionException> getExceptions() {
		return exceptions;
	}

	@Override
	public MitalioOptionParser getParser() {
		return this.parser;
	}

	@Override
	public Set<MitalioOption<?>> getPresentOptions() {
		return this.valuesMappedByOption.keySet();
	}

	@Override
	public boolean hasOption(final MitalioOption<?> option) {
		Preconditions.checkNotNull(option, "missing option");

		return this.valuesMappedByOption.containsKey(option);
	}

	@Override
	public boolean hasOption(final String identifier) {
		Preconditions.checkNotNull(identifier, "missing identifier");

		boolean found = false;
		final Iterator<MitalioOption<?>> optionIterator = this.valuesMappedByOption.keySet().iterator();
		// Linear scan over the present options, comparing identifiers with equals and stopping at
		// the first match.
		while (!found && optionIterator.hasNext()) {
			final MitalioOption<?> option = optionIterator.next();
			found = identifier.equals(option.getIdentifier());
		}
		return found;
	}

	@Override
	public Set<String> getPresentOptionIdentifiers() {
		return this.optionIdentifierSupplier.get();
	}

	@Override
	public Map<MitalioOption<?>, List<?>> getValuesMappedByOption() {
		return this.valuesMappedByOption;
	}

	@Override
	public Optional<?> getFirstOptionValue(final String identifier) {
		Preconditions.checkNotNull(identifier, "missing identifier");

		final Optional<List<?>> found = this.getOptionValues(identifier);
		if (found.isPresent() && !found.get().isEmpty()) {
			return Optional.of(found.get().get(0));
		}
		return Optional.absent();
	}

	@Override
	public <T> Optional<T> getFirstOptionValue(final MitalioOption<T> option) {
		Preconditions.checkNotNull(option, "missing option");

		if (this.valuesMappedByOption.containsKey(option) && !this.valuesMappedByOption.get(option).isEmpty()) {
			return Optional.of(option.getValueClass().cast(this.valuesMappedByOption.get(option).get(0)));
		}
		return Optional.absent();
	}

	@Override
	public Optional<List<?>> getOptionValues(final String identifier) {
		Preconditions.checkNotNull(identifier, "missing identifier");

		Optional<MitalioOption<?>> foundOption = Optional.absent();
		final Iterator<MitalioOption<?>> optionIterator = this.valuesMappedByOption.keySet().iterator();
		while (!foundOption.isPresent() && optionIterator.hasNext()) {
			final MitalioOption<?> option = optionIterator.next();
			if (identifier.equals(option.getIdentifier())) {
				foundOption = Optional.<MitalioOption<?>> of(option);
			}
		}

		if (foundOption.isPresent()) {
			return Optional.of(valuesMappedByOption.get(foundOption.get()));
		}
		return Optional.absent();
	}

	@Override
	public <T> Optional<List<T>> getOptionValues(final MitalioOption<T> option) {
		Preconditions.checkNotNull(option, "missing option");

		if (this.valuesMappedByOption.containsKey(option)) {
			return Optional.of(ImmutableList.copyOf(Iterables.filter(this.valuesMappedByOption.get(option), option.getValueClass())));
		}
		return Optional.absent();
	}

	@Override
	public Optional<String> getFirstOptionStringValue(final String identifier) {
		Preconditions.checkNotNull(identifier, "missing identifier");

		final Optional<?> value = this.getFirstOptionValue(identifier);
		if (value.isPresent()) {
			return Optional.of(value.get().toString());
		}
		return Optional.absent();
	}

	@Override
	public Optional<List<String>> getOptionStringValues(final String identifier) {
		Preconditions.checkNotNull(identifier, "missing identifier");

		final Optional<List<?>> values = this.getOptionValues(identifier);
		if (values.isPresent()) {
			final ImmutableList.Builder<String> resultBuilder = ImmutableList.builder();
			resultBuilder.addAll(Iterables.transform(values.get(), Functions.toStringFunction()));
			return Optional.<List<String>> of(resultBuilder.build());
		}
		return Optional.absent();
	}

	@Override
	public Optional<String> getFirstOptionStringValue(final MitalioOption<?> option) {
		Preconditions.checkNotNull(option, "missing option");

		return this.getFirstOptionStringValue(option.getIdentifier());
	}

	@Override
	public Optional<List<String>> getOptionStringValues(final MitalioOption<?> option) {
		Preconditions.checkNotNull(option, "missing option");

		return this.getOptionStringValues(option.getIdentifier());
	}

	@Override
	public Optional<Integer> getOptionValueCount(final MitalioOption<?> option) {
		Preconditions.checkNotNull(option, "missing option");

		if (this.valuesMappedByOption.containsKey(option)) {
			return Optional.of(this.valuesMappedByOption.get(option).size());
		}
		return Optional.absent();
	}

	@Override
	public Optional<?> getNthOptionValue(final String identifier, final int n) {
		Preconditions.checkNotNull(identifier, "missing identifier");
		Preconditions.checkArgument(n >= 0, "n=%s has to be >= 0", n);

		final Optional<List<?>> values = this.getOptionValues(identifier);
		if (values.isPresent() && values.get().size() > n) {
			return Optional.of(values.get().get(n));
		}
		return Optional.absent();
	}

	@Override
	public <T> Optional<T> getNthOptionValue(final MitalioOption<T> option, final int n) {
		Preconditions.checkNotNull(option, "missing option");
		Preconditions.checkArgument(n >= 0, "n=%s has to be >= 0", n);

		final Optional<List<T>> values = this.getOptionValues(option);
		if (values.isPresent() && values.get().size() > n) {
			return Optional.of(values.get().get(n));
		}
		return Optional.absent();
	}

	@Override
	public MitalioOptionParseResult createMergedCopy(final MitalioOptionParseResult result2interate) {
		Preconditions.checkNotNull(result2interate, "missing result to integrate");

		final DefaultMitalioOptionParseResult.Builder mergedResultBuilder = new DefaultMitalioOptionParseResult.Builder();
		// Use the parser of this result ...
		mergedResultBuilder.parser(this.getParser());
		// ... and exceptions of both parse results
		for (final MitalioOptionException exception : this.getExceptions()) {
			// Clones go straight into the list, bypassing addException's duplicate check, so an
			// exception present in both results appears twice. The new result's constructor then
			// calls setParseResult on these clones rather than on the exceptions held by the two
			// source results.
			mergedResultBuilder.exceptions.add(exception.clone());
		}
		for (final MitalioOptionException exception : result2interate.getExceptions()) {
			mergedResultBuilder.exceptions.add(exception.clone());
		}

		// Handle values of this parse result (which has precedence) ...
		for (final MitalioOption<?> option : this.getPresentOptions()) {

			// getOptionValues(option) drops values that are not instances of the option's value
			// class, so those values never reach the merged copy. If all of an option's values are
			// dropped, the option is missing after this loop, and the argument's values for it can
			// then be used instead.
			if (this.getOptionValueCount(option).get() == 0) {
				// ... option without any value
				mergedResultBuilder.noValues(option);
			} else if (this.getOptionValueCount(option).get() > 0) {
				// ... use all of the option values
				for (final Object value : this.getOptionValues(option).get()) {
					mergedResultBuilder.optionValue(option, value);
				}
			} else {
				throw new IllegalStateException("Unexpected value count for " + option + " in " + this);
			}
		}
		// Handle values of argument result ...
		for (final MitalioOption<?> option : result2interate.getPresentOptions()) {

			// The values of the other parse result have lower precedence ...
			if (!mergedResultBuilder.valuesMappedByOption.containsKey(option)) {
				// An option already taken from this result keeps only this result's values; the
				// argument's values are ignored rather than appended. For example, if this has
				// o=[1] and the argument has o=[2, 3], the merge gives o=[1].
				if (result2interate.getOptionValueCount(option).get() == 0) {
					// ... option without any value
					mergedResultBuilder.noValues(option);
				} else if (result2interate.getOptionValueCount(option).get() > 0) {
					// ... use all of the option values
					for (final Object value : result2interate.getOptionValues(option).get()) {
						mergedResultBuilder.optionValue(option, value);
					}
				} else {
					throw new IllegalStateException("Unexpected value count for " + option + " in " + this);
				}
			}
		}

		return mergedResultBuilder.build();
	}

	@Override
	public void throwExceptionsIfPresent() throws MitalioInvalidValueCountOptionException, MitalioUnconvertibleValuesOptionException, MitalioMissingRequiredOptionException,
			MitalioUnrecognizedWordsOptionException, MitalioInvalidOptionKeyException {

		// Categories are checked in this fixed order, and only the first one found is thrown, so a
		// missing-required exception hides any unconvertible-values exception. Invalid-values
		// exceptions are not checked in this sequence.
		throwMissingRequiredExceptionIfPresent();
		throwUnconvertableValuesExceptionIfPresent();
		throwInvalidValueCountExceptionIfPresent();

		throwInvalidOptionKeyExceptionIfPresent();
		throwUnrecognizedWordsExceptionIfPresent();
	}

	@Override
	public void throwInvalidValueCountExceptionIfPresent() throws MitalioInvalidValueCountOptionException {
		// Filters by runtime type in list order and throws only the first match; any later matches
		// stay in getExceptions(). The other throw…IfPresent methods follow the same pattern.
		final Iterator<MitalioInvalidValueCountOptionException> invalidValueCountExceptionIterator = Iterables.filter(exceptions,
				MitalioInvalidValueCountOptionException.class).iterator();

		if (invalidValueCountExceptionIterator.hasNext()) {
			final MitalioInvalidValueCountOptionException exception = invalidValueCountExceptionIterator.next();
			throw exception;
		}
	}

	@Override
	public void throwUnconvertableValuesExceptionIfPresent() throws MitalioUnconvertibleValuesOptionException {
		final Iterator<MitalioUnconvertibleValuesOptionException> unconvertableValueExceptionIterator = Iterables.filter(exceptions,
				MitalioUnconvertibleValuesOptionException.class).iterator();

		if (unconvertableValueExceptionIterator.hasNext()) {
			final MitalioUnconvertibleValuesOptionException exception = unconvertableValueExceptionIterator.next();
			throw exception;
		}
	}

	@Override
	public void throwMissingRequiredExceptionIfPresent() throws MitalioMissingRequiredOptionException {
		final Iterator<MitalioMissingRequiredOptionException> missingRequiredOptionExceptionIterator = Iterables.filter(exceptions,
				MitalioMissingRequiredOptionException.class).iterator();

		if (missingRequiredOptionExceptionIterator.hasNext()) {
			final MitalioMissingRequiredOptionException exception = missingRequiredOptionExceptionIterator.next();
			throw exception;
		}
	}

	@Override
	public void throwUnrecognizedWordsExceptionIfPresent() throws MitalioUnrecognizedWordsOptionException {
		final Iterator<MitalioUnrecognizedWordsOptionException> unrecognizedWordsExceptionIterator = Iterables.filter(exceptions,
				MitalioUnrecognizedWordsOptionException.class).iterator();

		if (unrecognizedWordsExceptionIterator.hasNext()) {
			final MitalioUnrecognizedWordsOptionException exception = unrecognizedWordsExceptionIterator.next();
			throw exception;
		}
	}

	@Override
	public void throwInvalidOptionKeyExceptionIfPresent() throws MitalioInvalidOptionKeyException {
		final Iterator<MitalioInvalidOptionKeyException> invalidOptionKeyExceptionIterator = Iterables.filter(exceptions, MitalioInvalidOptionKeyException.class).iterator();

		if (invalidOptionKeyExceptionIterator.hasNext()) {
			final MitalioInvalidOptionKeyException exception = invalidOptionKeyExceptionIterator.next();
			throw exception;
		}
	}

	@Override
	public void throwInvalidValuesExceptionIfPresent() throws MitalioInvalidValuesOptionException {
		final Iterator<MitalioInvalidValuesOptionException> invalidValuesOptionExceptionIterator = Iterables.filter(exceptions, MitalioInvalidValuesOptionException.class).iterator();

		if (invalidValuesOptionExceptionIterator.hasNext()) {
			final MitalioInvalidValuesOptionException exception = invalidValuesOptionExceptionIterator.next();
			throw exception;
		}
	}

	@Override
	public String toString() {
		// Words and parser are left out of the text.
		return MoreObjects.toStringHelper(this).add("exceptions", this.exceptions).add("optionValues", this.valuesMappedByOption).toString();
	}

	@Override
	public Optional<?> getFirstOptionValue(final MitalioOptionDefinition definition) {
		Preconditions.checkNotNull(definition, "missing definition");

		// A definition without an identifier throws MitalioInvalidOptionDefinitionException before
		// the identifier overload is reached. The same rule holds in every definition overload
		// below.
		if (definition.getOptionIdentifier() == null) {
			throw new MitalioInvalidOptionDefinitionException("missing identifier", definition);
		}
		return this.getFirstOptionValue(definition.getOptionIdentifier());
	}

	@Override
	public Optional<?> getNthOptionValue(final MitalioOptionDefinition definition, final int n) {
		Preconditions.checkNotNull(definition, "missing definition");

		if (definition.getOptionIdentifier() == null) {
			throw new MitalioInvalidOptionDefinitionException("missing identifier", definition);
		}
		return this.getNthOptionValue(definition.getOptionIdentifier(), n);
	}

	@Override
	public Optional<List<?>> getOptionValues(final MitalioOptionDefinition definition) {
		Preconditions.checkNotNull(definition, "missing definition");

		if (definition.getOptionIdentifier() == null) {
			throw new MitalioInvalidOptionDefinitionException("missing identifier", definition);
		}
		return this.getOptionValues(definition.getOptionIdentifier());
	}

	@Override
	public Optional<String> getFirstOptionStringValue(final MitalioOptionDefinition definition) {
		Preconditions.checkNotNull(definition, "missing definition");

		if (definition.getOptionIdentifier() == null) {
			throw new MitalioInvalidOptionDefinitionException("missing identifier", definition);
		}
		return this.getFirstOptionStringValue(definition.getOptionIdentifier());
	}

	@Override
	public Optional<List<String>> getOptionStringValues(final MitalioOptionDefinition definition) {
		Preconditions.checkNotNull(definition, "missing definition");

		if (definition.getOptionIdentifier() == null) {
			throw new MitalioInvalidOptionDefinitionException("missing identifier", definition);
		}
		return this.getOptionStringValues(definition.getOptionIdentifier());
	}

	@Override
	public Optional<Integer> getOptionValueCount(final String identifier) {
		Preconditions.checkNotNull(identifier, "missing identifier");

		final Optional<List<?>> optionValues = getOptionValues(identifier);
		if (optionValues.isPresent()) {
			return Optional.of(optionValues.get().size());
		}
		return Optional.absent();
	}

	@Override
	public Optional<Integer> getOptionValueCount(final MitalioOptionDefinition definition) {
		Preconditions.checkNotNull(definition, "missing definition");

		if (definition.getOptionIdentifier() == null) {
			throw new MitalioInvalidOptionDefinitionException("missing identifier", definition);
		}
		return this.getOptionValueCount(definition.getOptionIdentifier());
	}

	@Override
	public boolean hasOption(final MitalioOptionDefinition definition) {
		Preconditions.checkNotNull(definition, "missing definition");

		if (definition.getOptionIdentifier() == null) {
			throw new MitalioInvalidOptionDefinitionException("missing identifier", definition);
		}
		return this.hasOption(definition.getOptionIdentifier());
	}
}
