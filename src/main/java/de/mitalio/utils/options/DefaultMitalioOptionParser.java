/*
 * Keeps a registry of options and turns a sequence of words into a parse result. Each word becomes
 * an option key, a value of the most recent key, or an entry in a problem bucket. Options live in
 * a copy-on-write list with a parallel set of their identifiers; the add and remove methods keep
 * the two in step, mostly inside synchronized(this) blocks, while lookups scan a snapshot without
 * locking. Parsing first trims and classifies words, then converts and validates each option's
 * values and attaches every kind of problem found as an exception on the built result. The string
 * overloads split their input with a word splitter before delegating to the Iterable overload.
 */
package de.mitalio.utils.options;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Predicates.notNull;
import static com.google.common.collect.FluentIterable.from;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
final class DefaultMitalioOptionParser implements MitalioOptionParser
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultMitalioOptionParser.class);
    /**
     * Quote characters that WORD_TRIM_FUNCTION peels off in matching pairs.
     */
    private static final Set<Character> CHARS2TRIM = ImmutableSet.of( '\'', '"' );
    /**
     * Trims whitespace, then repeatedly strips one matching pair of outer quotes and trims again
     * after each strip. For example `  "'a b'" ` becomes `"'a b'"`, then `'a b'`, then `a b`. A
     * word like `"abc'` is left intact because its first and last characters differ, and a word of
     * length one is never stripped.
     */
    private static final Function<String, String> WORD_TRIM_FUNCTION = new Function<String, String>()
    {
        @Override
        public String apply(String input)
        {
            String trimmedInput = input.trim();
            while (trimmedInput.length() > 1 && CHARS2TRIM.contains(trimmedInput.charAt(0))
                && trimmedInput.charAt(0) == trimmedInput.charAt(trimmedInput.length() - 1)) {
                trimmedInput = trimmedInput.substring(1, trimmedInput.length() - 1).trim();
            }
            return trimmedInput;
        }
    };

    /**
     * Registered options in insertion order; copy-on-write lets parse and the lookup methods
     * iterate a stable snapshot while other threads add or remove.
     */
    private final List<MitalioOption<?>> options = Lists.newCopyOnWriteArrayList();
    /**
     * Identifiers of the registered options, used to reject a second option whose identifier is
     * already in use; it is expected to hold exactly the identifiers of the entries in options, as
     * removeAllOptions checks.
     */
    private final Set<String> identifiers = Sets.newCopyOnWriteArraySet();
    private final MitalioOptionFactory factory;
    /**
     * When set, a word that matches no option key but is found by this pattern is reported as an
     * invalid key instead of being treated as a value or an unrecognized word; absent until
     * setInvalidOptionPattern is called.
     */
    private Optional<Pattern> invalidOptionPattern = Optional.absent();

    public DefaultMitalioOptionParser(MitalioOptionFactory factory)
    {
        this.factory = checkNotNull(factory, "missing factory");
    }

    @Override
    public void setInvalidOptionPattern(Pattern pattern)
    {
        this.invalidOptionPattern = Optional.of(checkNotNull(pattern, "missing pattern"));
    }

    @Override
    public MitalioOptionFactory getFactory()
    {
        return this.factory;
    }

    @Override
    public List<MitalioOption<?>> getOptions()
    {
        // Returns a snapshot, so later adds or removes do not show up in the returned list.
        return ImmutableList.copyOf(this.options);
    }

    @Override
    public <T> MitalioOption<T> addOption(MitalioOption<T> option)
    {
        checkNotNull(option, "missing option to add");
        // Checked once without the lock as a cheap fast path and again inside it, so two threads
        // adding the same option cannot both pass. Re-adding an option already present (by equals)
        // changes nothing and still returns it; a different option with an identifier already
        // registered fails with IllegalArgumentException.
        if (!this.options.contains(option)) {
            synchronized (this) {
                if (!this.options.contains(option)) {
                    checkArgument(!this.identifiers.contains(option.getIdentifier()), "duplicated identifier: %s",
                        option.getIdentifier());
                    this.options.add(option);
                    this.identifiers.add(option.getIdentifier());
                }
            }
        }
        return option;
    }

    @Override
    public List<MitalioOption<?>> addOptions(MitalioOption<?>... options)
    {
        checkNotNull(options, "missing options to add");
        // The whole batch is added under one lock; if an option in the middle has a duplicate
        // identifier, the exception leaves the options before it registered. The returned list
        // echoes every given option, including those that were already present.
        synchronized (this) {
            for (final MitalioOption<?> option : options) {
                if (!this.options.contains(option)) {
                    checkArgument(!this.identifiers.contains(option.getIdentifier()),
                        "duplicated identifier: %s", option.getIdentifier());
                    this.options.add(option);
                    this.identifiers.add(option.getIdentifier());
                }
            }
        }
        return ImmutableList.copyOf(options);
    }

    @Override
    public List<MitalioOption<?>> addOptions(Iterable<MitalioOption<?>> options)
    {
        checkNotNull(options, "missing options to add");
        synchronized (this) {
            // Same rules as the varargs overload; the iterable is walked twice, once here and once
            // for the returned copy.
            for (final MitalioOption<?> option : options) {
                if (!this.options.contains(option)) {
                    checkArgument(!this.identifiers.contains(option.getIdentifier()),
                        "duplicated identifier: %s", option.getIdentifier());
                    this.options.add(option);
                    this.identifiers.add(option.getIdentifier());
                }
            }
        }
        return ImmutableList.copyOf(options);
    }

    @Override
    public Optional<MitalioOption<?>> findOptionByIdentifier(String identifier)
    {
        checkNotNull(identifier, "missing option identifier");
        // Linear scan that stops at the first option with an equal identifier; an empty registry
        // short-circuits to absent.
        if (!this.options.isEmpty()) {
            final Iterator<MitalioOption<?>> iterator = this.options.iterator();
            MitalioOption<?> foundOption = null;
            while (foundOption == null && iterator.hasNext()) {
                final MitalioOption<?> currentOption = iterator.next();
                if (identifier.equals(currentOption.getIdentifier())) {
                    foundOption = currentOption;
                }
            }
            return Optional.fromNullable(foundOption);
        }
        else {
            return Optional.absent();
        }
    }

    @Override
    public Optional<MitalioOption<?>> removeOptionByIdentifier(String identifier)
    {
        checkNotNull(identifier, "missing option identifier");
        // The lookup happens outside the lock, then the list entry and its identifier are removed
        // together inside it.
        final Optional<MitalioOption<?>> found = this.findOptionByIdentifier(identifier);
        if (found.isPresent()) {
            synchronized (this) {
                this.options.remove(found.get());
                this.identifiers.remove(found.get().getIdentifier());
            }
            return found;
        }
        return Optional.absent();
    }

    @Override
    public Set<MitalioOption<?>> removeOptionsByIdentifier(String... identifiers)
    {
        checkNotNull(identifiers, "missing identifiers to remove");
        return this.removeOptionsByIdentifier(Arrays.asList(identifiers));
    }

    @Override
    public Set<MitalioOption<?>> removeOptionsByIdentifier(Iterable<String> identifiers)
    {
        checkNotNull(identifiers, "missing identifiers to remove");
        final ImmutableSet.Builder<MitalioOption<?>> builder = ImmutableSet.builder();
        // Identifiers with no registered option are skipped, so the returned set holds only
        // options actually removed.
        for (final String identifier : identifiers) {
            final Optional<MitalioOption<?>> removed = this.removeOptionByIdentifier(identifier);
            if (removed.isPresent()) {
                builder.add(removed.get());
            }
        }
        return builder.build();
    }

    @Override
    public Optional<MitalioOption<?>> removeOption(MitalioOption<?> option)
    {
        checkNotNull(option, "missing option to remove");
        // Membership is decided by the option's equals, and the identifier dropped is the one
        // reported by the argument.
        if (this.options.contains(option)) {
            this.options.remove(option);
            this.identifiers.remove(option.getIdentifier());
            return Optional.<MitalioOption<?>>of(option);
        }
        return Optional.absent();
    }

    @Override
    public Set<MitalioOption<?>> removeOptions(MitalioOption<?>... options)
    {
        checkNotNull(options, "missing options to remove");
        return this.removeOptions(Arrays.asList(options));
    }

    @Override
    public Set<MitalioOption<?>> removeOptions(Iterable<MitalioOption<?>> options)
    {
        checkNotNull(options, "missing options to remove");
        final ImmutableSet.Builder<MitalioOption<?>> builder = ImmutableSet.builder();
        // Options that are not registered are skipped; the result holds only those actually
        // removed.
        for (final MitalioOption<?> option2remove : options) {
            final Optional<MitalioOption<?>> removed = this.removeOption(option2remove);
            if (removed.isPresent()) {
                builder.add(removed.get());
            }
        }
        return builder.build();
    }


    @Override
    public Set<MitalioOption<?>> removeAllOptions()
    {
        // Unlocked fast path for an empty registry; the check is repeated under the lock because
        // another thread may have emptied it in between.
        if (this.options.isEmpty()) {
            return Collections.emptySet();
        }
        synchronized (this) {
            if (this.options.isEmpty()) {
                // An empty option list with leftover identifiers would mean the two collections
                // drifted apart, which is reported as IllegalStateException.
                checkState(this.identifiers.isEmpty(), "expected identifiers to be empty but was: %s",
                    this.identifiers);
                return Collections.emptySet();
            }
            // The snapshot is taken before clearing so the caller receives the removed options.
            final Set<MitalioOption<?>> removedOptions = ImmutableSet.copyOf(this.options);
            this.identifiers.clear();
            this.options.clear();
            return removedOptions;
        }
    }

    @Override
    public boolean hasOption(String identifier)
    {
        checkNotNull(identifier, "missing identifier to check if there is an option for");
        if (this.options.isEmpty()) {
            return false;
        }
        else {
            boolean found = false;
            final Iterator<MitalioOption<?>> iterator = this.options.iterator();
            // Stops at the first option with an equal identifier; unlike findOptionByIdentifier it
            // only reports presence.
            while (!found && iterator.hasNext()) {
                final MitalioOption<?> option = iterator.next();
                found = identifier.equals(option.getIdentifier());
            }
            return found;
        }
    }

    @Override
    public boolean hasOption(MitalioOption<?> option)
    {
        checkNotNull(option, "missing option to check if contained by parser");
        if (this.options.isEmpty()) {
            return false;
        }
        // Decided by the option's equals, not by its identifier.
        return this.options.contains(option);
    }

    /**
     * Returns the first registered option whose key pattern finds a match in the word, so
     * registration order decides between several matching options. Because find() is used rather
     * than matches(), an unanchored pattern also accepts words that merely contain the key.
     */
    private Optional<MitalioOption<?>> findOptionByKey(String word)
    {
        checkNotNull(word, "missing word to find option by key pattern for");
        Optional<MitalioOption<?>> foundOption = Optional.absent();
        final Iterator<MitalioOption<?>> optionIterator = this.options.iterator();
        while (!foundOption.isPresent() && optionIterator.hasNext()) {
            final MitalioOption<?> option = optionIterator.next();
            if (option.getKeyPattern().matcher(word).find()) {
                foundOption = Optional.<MitalioOption<?>>of(option);
            }
        }
        return foundOption;
    }

    @Override
    public MitalioOptionParseResult parse(String[] strings)
    {
        checkNotNull(strings, "missing strings to parse");
        return this.parse(Arrays.asList(strings));
    }

    @Override
    public synchronized MitalioOptionParseResult parse(Iterable<String> strings)
    {
        checkNotNull(strings, "missing strings to parse");
        // iterate over all word
        // -> remember the list of word not associated to any option
        // -> collect word association by option
        final List<String> words = ImmutableList.copyOf(from(strings)
            .filter(notNull())
            .transform(WORD_TRIM_FUNCTION));
        final List<String> unrecognizedWords = Lists.newArrayList();
        final List<String> invalidOptionKeys = Lists.newArrayList();
        final Map<MitalioOption<?>, List<String>> wordsMappedByOptions = Maps.newHashMap();
        final Iterator<String> wordIterator = words.iterator();
        // The option selected by the most recent key word; following non-key words become its
        // values until another key or an invalid key replaces it.
        Optional<MitalioOption<?>> currentOption = Optional.absent();
        while (wordIterator.hasNext()) {
            final String currentWord = wordIterator.next();
            final Optional<MitalioOption<?>> nextOption = this.findOptionByKey(currentWord);
            // Trace with one option whose key pattern finds -a: for input foo -a 1 2, foo has no
            // current option and goes to unrecognized words, -a selects the option and gets an
            // empty list, and 1 and 2 are appended to it. A repeated key, as in -a 1 -a 2, reuses
            // the same list and gives two values.
            if (nextOption.isPresent()) {
                // we found an option we know about!
                currentOption = nextOption;
                if (!wordsMappedByOptions.containsKey(currentOption.get())) {
                    // we didn't see this option up to now
                    // -> prepare an empty list for the words mapped by this option
                    wordsMappedByOptions.put(currentOption.get(), Lists.<String>newArrayList());
                }
            }
            else if (this.invalidOptionPattern.isPresent()
                && this.invalidOptionPattern.get().matcher(currentWord).find()) {
                // word looks like an option key but matches no known option
                // -> assume it's an invalid key
                currentOption = Optional.absent();
                // Clearing the current option means words after an invalid key, such as 3 in -z 3,
                // land among the unrecognized words rather than under the previously selected
                // option.
                invalidOptionKeys.add(currentWord);
            }
            else {
                // no option for word found
                if (currentOption.isPresent()) {
                    // assume currentWord is a value for the current option
                    wordsMappedByOptions.get(currentOption.get()).add(currentWord);
                }
                else {
                    // nor an option for the word itself, nor do have a selected option
                    // -> seems to be an unrecognized word
                    unrecognizedWords.add(currentWord);
                }
            }
        }
        // process collected results
        final DefaultMitalioOptionParseResult.Builder builder = DefaultMitalioOptionParseResult.builder()
            .parser(this)
            .words(words);
        // Problem collections keyed by option; one option can appear in several of them in the
        // same parse.
        final Map<MitalioOption<?>, Integer> invalidOptionValueCountsByOption = Maps.newHashMap();
        final Map<MitalioOption<?>, List<String>> unconvertableValuesByOption = Maps.newHashMap();
        final Map<MitalioOption<?>, List<String>> invalidValuesByOption = Maps.newHashMap();
        // wordsMappedByOptions is a HashMap, so options are processed in no particular order; each
        // option occurs once in this loop, so the checkState below cannot find an earlier entry.
        for (final Map.Entry<MitalioOption<?>, List<String>> optionValueWords : wordsMappedByOptions.entrySet()) {
            // An option given as a key with no following words is recorded as present without
            // values.
            if (optionValueWords.getValue().isEmpty()) {
                // no values mapped to an option
                builder.noValues(optionValueWords.getKey());
            }
            else {
                // convert values to objects
                for (final String valueWord : optionValueWords.getValue()) {
                    // Each value word is converted and then validated on its own; a word failing
                    // either step is recorded in the matching map and does not stop the remaining
                    // words. Only words passing both steps are added to the result as values.
                    try {
                        final Object optionValue = optionValueWords.getKey()
                            .getValueConverter()
                            .convert(valueWord);
                        optionValueWords.getKey().getValueValidator().validateOptionValue(optionValue);
                        builder.optionValue(optionValueWords.getKey(), optionValue);
                    }
                    catch (MitalioOptionValueConversionException e) {
                        if (!unconvertableValuesByOption.containsKey(optionValueWords.getKey())) {
                            unconvertableValuesByOption.put(optionValueWords.getKey(), Lists.<String>newArrayList());
                        }
                        unconvertableValuesByOption.get(optionValueWords.getKey()).add(valueWord);
                    }
                    catch (MitalioOptionValueValidationException e) {
                        if (!invalidValuesByOption.containsKey(optionValueWords.getKey())) {
                            invalidValuesByOption.put(optionValueWords.getKey(), Lists.<String>newArrayList());
                        }
                        invalidValuesByOption.get(optionValueWords.getKey()).add(valueWord);
                    }
                }
            }
            // The count check uses the number of raw value words, including those that failed
            // conversion or validation. Example: with a range of exactly one value, -a 1 2 records
            // a count of 2; -a alone records 0 unless the range contains 0.
            if (!optionValueWords.getKey().getValidValueCount().contains(optionValueWords.getValue().size())) {
                checkState(!invalidOptionValueCountsByOption.containsKey(optionValueWords.getKey()));
                invalidOptionValueCountsByOption.put(optionValueWords.getKey(), optionValueWords.getValue().size());
            }
        }
        // identify options which were not used but are required
        final Set<MitalioOption<?>> missingRequiredOptions = Sets.newHashSet();
        // A required option counts as present once its key appeared, even with no values or only
        // failing ones.
        for (final MitalioOption<?> option : this.options) {
            if (option.isRequired()
                && !wordsMappedByOptions.keySet().contains(option)) {
                missingRequiredOptions.add(option);
            }
        }
        // Each non-empty problem collection becomes one exception on the result, added in this
        // fixed order; parse itself does not throw for these problems.
        if (!invalidValuesByOption.isEmpty()) {
            builder.addException(new MitalioInvalidValuesOptionException(invalidValuesByOption));
        }
        if (!unconvertableValuesByOption.isEmpty()) {
            builder.addException(new MitalioUnconvertibleValuesOptionException(unconvertableValuesByOption));
        }
        if (!invalidOptionValueCountsByOption.isEmpty()) {
            builder.addException(new MitalioInvalidValueCountOptionException(invalidOptionValueCountsByOption));
        }
        if (!unrecognizedWords.isEmpty()) {
            builder.addException(new MitalioUnrecognizedWordsOptionException(unrecognizedWords));
        }
        if (!missingRequiredOptions.isEmpty()) {
            builder.addException(new MitalioMissingRequiredOptionException(missingRequiredOptions));
        }
        if (!invalidOptionKeys.isEmpty()) {
            builder.addException(new MitalioInvalidOptionKeyException(invalidOptionKeys));
        }
        return builder.build();
    }

    @Override
    public MitalioOptionParseResult parse(String words, MitalioOptionWordSplitter wordSplitter)
        throws MitalioUnmatchableWordQuoteException
    {
        // The given splitter may throw MitalioUnmatchableWordQuoteException; otherwise its words
        // go through the Iterable parse.
        checkNotNull(words, "missing words to split");
        checkNotNull(wordSplitter, "missing words splitter");
        final Iterable<String> splitted = wordSplitter.splitWords(words);
        return this.parse(splitted);
    }

    @Override
    public MitalioOptionParseResult parse(String words)
        throws MitalioUnmatchableWordQuoteException
    {
        checkNotNull(words, "missing word string to parse");
        // The split can throw MitalioUnmatchableWordQuoteException for an unmatched quote.
        final Iterable<String> splitted = this.getFactory().getDefaultWordSplitter().splitWords(words);
        // Trace-level log of the split words, so the split can be inspected without touching
        // normal output.
        LOGGER.trace("Splitted '{}' to:\n {}", words, splitted);
        return this.parse(splitted);
    }

    @Override
    public MitalioOption<?> buildAndAddOption(MitalioOptionDefinition optionDefinition)
        throws MitalioInvalidOptionDefinitionException
    {
        // The single definition is wrapped in a one-element list, so get(0) is the option just
        // built.
        return this.buildAndAddOptions(checkNotNull(optionDefinition)).get(0);
    }

    @Override
    public List<MitalioOption<?>> buildAndAddOptions(MitalioOptionDefinition... optionDefinition)
        throws MitalioInvalidOptionDefinitionException
    {
        // ImmutableList.copyOf rejects a null array or null elements with NullPointerException
        // before any option is built.
        return this.buildAndAddOptions(ImmutableList.copyOf(optionDefinition));
    }

    @Override
    public List<MitalioOption<?>> buildAndAddOptions(Iterable<MitalioOptionDefinition> optionDefinitions)
        throws MitalioInvalidOptionDefinitionException
    {
        final ImmutableList.Builder<MitalioOption<?>> resultBuilder = ImmutableList.builder();
        for (final MitalioOptionDefinition definition : optionDefinitions) {
            // Definitions are checked and built one at a time; a missing field throws on the first
            // bad definition, leaving options built from earlier definitions registered. The
            // checks run in this order, so the message names the first missing field found.
            if (definition.getOptionValueClass() == null) {
                throw new MitalioInvalidOptionDefinitionException("Missing value class", definition);
            }
            if (definition.getOptionExactKeys() == null) {
                throw new MitalioInvalidOptionDefinitionException("Missing exact keys", definition);
            }
            if (definition.getOptionValidValueCount() == null) {
                throw new MitalioInvalidOptionDefinitionException("Missing valid value count range", definition);
            }
            if (definition.getOptionLabel() == null) {
                throw new MitalioInvalidOptionDefinitionException("Missing label", definition);
            }
            if (definition.getOptionDescription() == null) {
                throw new MitalioInvalidOptionDefinitionException("Missing description", definition);
            }
            if (definition.getOptionIdentifier() == null) {
                throw new MitalioInvalidOptionDefinitionException("Missing identifier", definition);
            }
            // Uses the factory's default converter for the value class; an absent description
            // becomes an empty string. addOption can still throw IllegalArgumentException when the
            // identifier is already taken.
            final MitalioOption<?> option = this.getFactory()
                .newOptionBuilderWithDefaultValueConverter(definition.getOptionValueClass())
                .exactKey(definition.getOptionExactKeys())
                .identifier(definition.getOptionIdentifier())
                .required(definition.isOptionRequired())
                .validRange(definition.getOptionValidValueCount())
                .label(definition.getOptionLabel())
                .description(definition.getOptionDescription().or(""))
                .build();
            this.addOption(option);
            resultBuilder.add(option);
        }
        return resultBuilder.build();
    }
}
