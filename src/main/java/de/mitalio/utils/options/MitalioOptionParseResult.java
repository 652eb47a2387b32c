package de.mitalio.utils.options;

import com.google.common.base.Optional;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read-only view of one parse run. Each query comes in three forms, keyed by option, by identifier
 * or by definition, and all three resolve against the parser returned by getParser. A key unknown
 * to that parser fails with IllegalArgumentException instead of reporting absence, so "not
 * registered" and "not given" stay distinct. Parse errors are collected here rather than thrown by
 * parse; getExceptions and the throw methods decide when a caller sees them.
 */
public interface MitalioOptionParseResult {

  /**
   * Creates and returns a new copy of this parse result but merges it with the
   * options, values and exceptions found in the given parse result.
   * <p>
   * Note: the resulting object may be weird if the list of parsed words or the
   * used option parser differs between this instance and the given one.
   * <p>
   * For convenience, the newly created parse result is returned.
   * 
   * @param other
   *          the other parse result to merge it's stuff with this one.
   * @return a new instance, that merges this and the given parse result's
   *         parsed objects and exceptions.
   */
  public MitalioOptionParseResult createMergedCopy(final MitalioOptionParseResult other);
  
  /**
   * Returns the words parsed to create this parse result.
   * 
   * @return the words parsed to create this parse result.
   */
  public Iterable<String> getParsedWords();

  /**
   * Returns the words parsed to create this parse result.
   * 
   * @return the words parsed to create this parse result.
   */
  public String[] getParsedWordsArray();
  
  /**
   * Returns the a list of parsed words used to run a parser to create this
   * parse result.
   * 
   * @return a list of parsed words used to run a parser to create this parse
   *         result.
   */
  public List<String> getParsedWordsList();
  
  /**
   * Indicates whether or not exceptions occurred while parsing.
   * 
   * @return <code>true</code> if exceptions occurred while parsing. Else:
   *         <code>false</code>.
   */
  public boolean hasExceptions();
  
  /**
   * Returns an iterable object, which allows iteration over all exceptions,
   * which occurred during parsing.
   * 
   * @return an iterable object, which allows iteration over all exceptions,
   *         which occurred during parsing or an empty list.
   * @see #hasExceptions()
   */
  public Collection<MitalioOptionException> getExceptions();
  
  /**
   * Returns the {@link MitalioOptionParser} used to create this parse result.
   * 
   * @return the {@link MitalioOptionParser} used to create this parse result.
   */
  public MitalioOptionParser getParser();
  
  /**
   * Indicates whether or not the given option was present on parsing the words.
   * <p>
   * The result is the same as
   * <code>getOptionValues(option) == Optional.absent()</code>
   * 
   * @param option
   *          the option to check the presence.
   * 
   * @return <code>true</code> if the given option was present on parsing.
   *         Else: <code>false</code>
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as option.
   * @throws IllegalArgumentException
   *           in case the option is not present in the used parser.
   */
  public boolean hasOption(final MitalioOption<?> option);
  
  /**
   * Indicates whether or not an option with the given identifier was present on
   * parsing the words.
   * 
   * @param optionIdentifier
   *          the identifier of the option to check the presence.
   * 
   * @return <code>true</code> if the given option was present on parsing.
   *         Else: <code>false</code>
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as identifier.
   * @throws IllegalArgumentException
   *           in case the given identifier does not match any option used.
   */
  public boolean hasOption(final String optionIdentifier);

  /**
   * Indicates whether or not the given regular option was present on parsing
   * the words.
   * 
   * @param optionDefinition
   *          the regular option to check the presence.
   * 
   * @return <code>true</code> if the given regular option was present. Else:
   *         <code>false</code>
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as option.
   * @throws IllegalArgumentException
   *           in case the option definition doesn't match an option in the
   *           parser used to create this instance.
   */
  public boolean hasOption(final MitalioOptionDefinition optionDefinition);

  /**
   * Returns a set of all {@link MitalioOption} instances that have been present
   * in the current words parsed to create this instance.
   * 
   * @return a set of all {@link MitalioOption} instances that have been present
   *         in the current words parsed to create this instance. May be empty
   *         but not <code>null</code>.
   */
  public Set<MitalioOption<?>> getPresentOptions();
  
  /**
   * Returns a set of all identifiers that have been present in the current
   * words parsed to create this instance.
   * <p>
   * The order of the identifiers is equal to the order specified in the parser
   * used to parse the current word list.
   * 
   * @return a set of all identifiers that have been present in the current
   *         words parsed to create this instance. May be empty but not
   *         <code>null</code>.
   */
  public Set<String> getPresentOptionIdentifiers();
  
  /**
   * Returns the first value present for the option, that matches the given
   * {@link MitalioOptionDefinition} within the current parse result or
   * {@link Optional#absent()}.
   * 
   * @param optionDefinition
   *          definition of the option, of which to return the first parsed
   *          value.
   * @return the first value present for the option, that matches the given
   *         {@link MitalioOptionDefinition} within the current parse result or
   *         {@link Optional#absent()}. The optional value object may itself be
   *         <code>null</code>.
   *       
   * @throws NullPointerException
   *           in case <code>null</code> is given as option definition.
   * @throws IllegalArgumentException
   *           in case the option definition doesn't match an option in the
   *           parser used to create this instance.
   */
  public Optional<?> getFirstOptionValue(final MitalioOptionDefinition optionDefinition);
  
  /**
   * Returns the first value present for the option, that corresponds to the
   * given identifier within the current parse result or
   * {@link Optional#absent()}.
   * 
   * @param identifier
   *          identifier of the option, of which to return the first parsed
   *          value.
   * @return the first value present for the option, that corresponds to the
   *         given identifier within the current parse result or
   *         {@link Optional#absent()}. The optional value object may itself be
   *         <code>null</code>.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as identifier.
   * @throws IllegalArgumentException
   *           in case the given identifier does not match any option used.
   */
  public Optional<?> getFirstOptionValue(final String identifier);
  
  /**
   * Returns the first value present for the given option within the current
   * parse result or {@link Optional#absent()}.
   * 
   * @param option
   *          the regular option, of which to return the first parsed value.
   * @return the first value present for the given option within the current
   *         parse result or {@link Optional#absent()}. The optional value
   *         object may itself be <code>null</code>.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as regular option.
   * @throws IllegalArgumentException
   *           in case the option is not present in the used parser.
   */
  public <T> Optional<T> getFirstOptionValue(final MitalioOption<T> option);

  /**
   * Returns the first value present for the option, that matches the given
   * {@link MitalioOptionDefinition} within the current parse result or
   * {@link Optional#absent()}.
   * <p>
   * Will behave like {@link #getFirstOptionValue(MitalioOptionDefinition)} but
   * invokes {@link Object#toString()} on the value before returning it.
   * 
   * @param optionDefinition
   *          definition of the option, of which to return the first parsed
   *          value.
   * @return the first value present for the option, that matches the given
   *         {@link MitalioOptionDefinition} within the current parse result or
   *         {@link Optional#absent()}. The optional string value may itself be
   *         <code>null</code>.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as option definition.
   * @throws IllegalArgumentException
   *           in case the option definition doesn't match an option in the
   *           parser used to create this instance.
   */
  public Optional<String> getFirstOptionStringValue(final MitalioOptionDefinition optionDefinition);

  /**
   * Returns the first value present for the option, that corresponds to the
   * given identifier within the current parse result or
   * {@link Optional#absent()}.
   * <p>
   * Will behave like {@link #getFirstOptionValue(String)} but invokes
   * {@link Object#toString()} on the value before returning it.
   * 
   * @param identifier
   *          identifier of the option, of which to return the first parsed
   *          value.
   * @return the first value present for the option, that corresponds to the
   *         given identifier within the current parse result or
   *         {@link Optional#absent()}. The optional string value may itself be
   *         <code>null</code>.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as identifier.
   * @throws IllegalArgumentException
   *           in case the given identifier does not match any option used.
   */
  public Optional<String> getFirstOptionStringValue(final String identifier);

  /**
   * Returns the first value present for the given regular option within the
   * current parse result or {@link Optional#absent()}.
   * <p>
   * Will behave like {@link #getFirstOptionValue(MitalioOption)} but invokes
   * {@link Object#toString()} on the value before returning it.
   * 
   * @param option
   *          the regular option, of which to return the first parsed value.
   * @return the first value present for the given option within the current
   *         parse result or {@link Optional#absent()}. The optional string
   *         value may itself be <code>null</code>.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as regular option.
   * @throws IllegalArgumentException
   *           in case the option is not present in the used parser.
   */
  public Optional<String> getFirstOptionStringValue(final MitalioOption<?> option);

  /**
   * Returns the nth value present for the option, that matches the given
   * {@link MitalioOptionDefinition} within the current parse result or
   * {@link Optional#absent()}.
   * 
   * @param optionDefinition
   *          definition of the option, of which to return the first parsed
   *          value.
   * @param index
   *          index of the value to return.
   * 
   * @return the nth value present for the option, that matches the given
   *         {@link MitalioOptionDefinition} within the current parse result or
   *         {@link Optional#absent()}. The optional value object may itself be
   *         <code>null</code>.
   *       
   * @throws NullPointerException
   *           in case <code>null</code> is given as option definition.
   * @throws IllegalArgumentException
   *           in case the option definition doesn't match an option in the
   *           parser used to create this instance or if the index is out of
   *           bounds (not 0 &lt;= index &lt; number of values).
   */
  public Optional<?> getNthOptionValue(final MitalioOptionDefinition optionDefinition, int index);
  
  /**
   * Returns the nth value present for the option, that corresponds to the given
   * identifier within the current parse result or {@link Optional#absent()}.
   * 
   * @param identifier
   *          identifier of the option, of which to return the first parsed
   *          value.
   * @param index
   *          index of the value to return.
   * 
   * @return the nth value present for the option, that corresponds to the given
   *         identifier within the current parse result or
   *         {@link Optional#absent()}. The optional value object may itself be
   *         <code>null</code>.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as identifier.
   * @throws IllegalArgumentException
   *           in case the given identifier does not match any option used or if
   *           the index is out of bounds (not 0 &lt;= index &lt; number of
   *           values).
   */
  public Optional<?> getNthOptionValue(final String identifier, int index);
  
  /**
   * Returns the nth value present for the given regular option within the
   * current parse result or {@link Optional#absent()}.
   * 
   * @param option
   *          the regular option, of which to return the nth parsed value.
   * @param index
   *          index of the value to return.
   * 
   * @return the nth value present for the given option within the current parse
   *         result or {@link Optional#absent()}. The optional value object may
   *         itself be <code>null</code>.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as regular option.
   * @throws IllegalArgumentException
   *           in case the option is not present in the used parser or if the
   *           index is out of bounds (not 0 &lt;= index &lt; number of
   *           values).
   */
  public <T> Optional<T> getNthOptionValue(final MitalioOption<T> option, int index);

  /**
   * Returns a list of all values present for the option, that matches the given
   * {@link MitalioOptionDefinition} within the current parse result or
   * {@link Optional#absent()}.
   * 
   * @param optionDefinition
   *          definition of the option, of which to return the values of the
   *          current parse result.
   * @return a list of all values present for the option, that matches the given
   *         {@link MitalioOptionDefinition} within the current parse result or
   *         {@link Optional#absent()}. The optional value object may itself be
   *         <code>null</code>. Values are conserved in list order from left to
   *         right as parsed by the parser / splitter.
   *       
   * @throws NullPointerException
   *           in case <code>null</code> is given as option definition.
   * @throws IllegalArgumentException
   *           in case the option definition doesn't match an option in the
   *           parser used to create this instance.
   */
  public Optional<List<?>> getOptionValues(final MitalioOptionDefinition optionDefinition);
  
  /**
   * Returns a list of all values present for the option, that corresponds to
   * the given identifier within the current parse result or
   * {@link Optional#absent()}.
   * 
   * @param identifier
   *          identifier of the option, of which to return the values of the
   *          current parse result.
   * @return a list of all values present for the option, that corresponds to
   *         the given identifier within the current parse result or
   *         {@link Optional#absent()}. The optional value object may itself be
   *         <code>null</code>. Values are conserved in list order from left to
   *         right as parsed by the parser / splitter.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as identifier.
   * @throws IllegalArgumentException
   *           in case the given identifier does not match any option used.
   */
  public Optional<List<?>> getOptionValues(final String identifier);
  
  /**
   * Returns a list of all values present for the given regular option within
   * the current parse result or {@link Optional#absent()}.
   * 
   * @param option
   *          the regular option, of which to return the values of the current
   *          parse result.
   * @return a list of all values present for the given option within the
   *         current parse result or {@link Optional#absent()}. The optional
   *         value object may itself be <code>null</code>. Values are conserved
   *         in list order from left to right as parsed by the parser / splitter.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as regular option.
   * @throws IllegalArgumentException
   *           in case the option is not present in the used parser.
   */
  public <T> Optional<List<T>> getOptionValues(final MitalioOption<T> option);
  
  /**
   * Returns a list of all values present for the option, that matches the given
   * {@link MitalioOptionDefinition} within the current parse result or
   * {@link Optional#absent()}.
   * <p>
   * Will behave like {@link #getOptionValues(MitalioOptionDefinition)} but
   * invokes {@link Object#toString()} on each value before returning it.
   * 
   * @param optionDefinition
   *          definition of the option, of which to return the values of the
   *          current parse result.
   * @return a list of all values present for the option, that matches the given
   *         {@link MitalioOptionDefinition} within the current parse result or
   *         {@link Optional#absent()}. The optional value object may itself be
   *         <code>null</code>. Values are conserved in list order from left to
   *         right as parsed by the parser / splitter.
   *       
   * @throws NullPointerException
   *           in case <code>null</code> is given as option definition.
   * @throws IllegalArgumentException
   *           in case the option definition doesn't match an option in the
   *           parser used to create this instance.
   */
  public Optional<List<String>> getOptionStringValues(final MitalioOptionDefinition optionDefinition);
  
  /**
   * Returns a list of all values present for the option, that corresponds to
   * the given identifier within the current parse result or
   * {@link Optional#absent()}.
   * <p>
   * Will behave like {@link #getOptionValues(String)} but invokes
   * {@link Object#toString()} on each value before returning it.
   * 
   * @param identifier
   *          identifier of the option, of which to return the values of the
   *          current parse result.
   * @return a list of all values present for the option, that corresponds to
   *         the given identifier within the current parse result or
   *         {@link Optional#absent()}. The optional value object may itself be
   *         <code>null</code>. Values are conserved in list order from left to
   *         right as parsed by the parser / splitter.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as identifier.
   * @throws IllegalArgumentException
   *           in case the given identifier does not match any option used.
   */
  public Optional<List<String>> getOptionStringValues(final String identifier);
  
  /**
   * Returns a list of all values present for the given regular option within
   * the current parse result or {@link Optional#absent()}.
   * <p>
   * Will behave like {@link #getOptionValues(MitalioOption)} but invokes
   * {@link Object#toString()} on each value before returning it.
   * 
   * @param option
   *          the regular option, of which to return the values of the current
   *          parse result.
   * @return a list of all values present for the given option within the
   *         current parse result or {@link Optional#absent()}. The optional
   *         value object may itself be <code>null</code>. Values are conserved
   *         in list order from left to right as parsed by the parser / splitter.
   * 
   * @throws NullPointerException
   *           in case <code>null</code> is given as regular option.
   * @throws IllegalArgumentException
   *           in case the option is not present in the used parser.
   */
  public Optional<List<String>> getOptionStringValues(final MitalioOption<?> option);
  
  /**
   * Returns the number of values present for the option, that corresponds to
   * the given identifier within the current parse result or
   * {@link Optional#absent()}.
   * 
   * @param identifier
   *          identifier of the option, of which to return the number of values
   *          read from the current parse result.
   * @return the number of values present for the option, that corresponds to
   *         the given identifier within the current parse result or
   *         {@link Optional#absent()}.
   *       
   * @throws NullPointerException
   *           in case <code>null</code> is given as identifier.
   * @throws IllegalArgumentException
   *           in case the given identifier does not match any option used.
   */
  public Optional<Integer> getOptionValueCount(final String identifier);
  
  /**
   * Returns the number of values present for the option, that matches the
   * given {@link MitalioOptionDefinition} within the current parse result or
   * {@link Optional#absent()}.
   * <p>
   * Will behave like {@link #getOptionValueCount(String)}.
   * 
   * @param optionDefinition
   *          definition of the option, of which to return the number of values
   *          read from the current parse result.
   * @return the number of values present for the option, that matches the
   *         given {@link MitalioOptionDefinition} within the current parse
   *         result or {@link Optional#absent()}.
   *       
   * @throws NullPointerException
   *           in case <code>null</code> is given as option definition.
   * @throws IllegalArgumentException
   *           in case the option definition doesn't match an option in the
   *           parser used to create this instance.
   */
  public Optional<Integer> getOptionValueCount(final MitalioOptionDefinition optionDefinition);
  
  /**
   * Returns the number of values present for the given option within the
   * current parse result or {@link Optional#absent()}.
   * 
   * @param option
   *          the option, of which to return the number of values read from
   *          the current parse result.
   * @return the number of values present for the given option within the
   *         current parse result or {@link Optional#absent()}.
   *       
   * @throws NullPointerException
   *           in case <code>null</code> is given as option.
   * @throws IllegalArgumentException
   *           in case the option is not present in the used parser.
   */
  public Optional<Integer> getOptionValueCount(final MitalioOption<?> option);

  /**
   * Returns a sorted {@link Map} that maps every option to the values of the
   * current {@link MitalioOptionParseResult}.
   * <p>
   * If no option values were set for an option, the mapping points to an empty
   * list. In any case the map will contain each option, even if no option was
   * present on the current parse result.
   * <p>
   * The iteration order of the returned option keys will be alphabetical by the
   * options identifiers.
   * 
   * @return a sorted map that maps every option to the values of the current
   *         {@link MitalioOptionParseResult}.
   */
  public Map<MitalioOption<?>, List<?>> getValuesMappedByOption();
  
  /**
   * Throws a pre-existing exception of this parse result instance on this
   * method call if an error occurred while parsing.
   * <p>
   * Exceptions are thrown in the following order:
   * <ul>
   * <li>{@link #throwInvalidValueCountExceptionIfPresent()}
   * <li>{@link #throwUnconvertableValuesExceptionIfPresent()}
   * <li>{@link #throwMissingRequiredExceptionIfPresent()}
   * <li>{@link #throwUnrecognizedWordsExceptionIfPresent()}
   * <li>{@link #throwInvalidOptionKeyExceptionIfPresent()}
   * </ul>
   * 
   * @throws MitalioOptionException
   *           in case of an parse exception to throw.
   */
  public void throwExceptionsIfPresent() 
  throws
    MitalioInvalidValueCountOptionException,
    MitalioUnconvertibleValuesOptionException,
    MitalioMissingRequiredOptionException,
    MitalioUnrecognizedWordsOptionException,
    MitalioInvalidOptionKeyException,
    MitalioInvalidValuesOptionException;

  /**
   * Throws a pre-existing exception of this parse result instance on this
   * method call if a {@link MitalioInvalidValueCountOptionException} occurred.
   * 
   * @throws MitalioInvalidValueCountOptionException
   *           in case of an invalid value count exception to throw.
   */
  public void throwInvalidValueCountExceptionIfPresent() throws MitalioInvalidValueCountOptionException;

  /**
   * Throws a pre-existing exception of this parse result instance on this
   * method call if a {@link MitalioUnconvertibleValuesOptionException}
   * occurred.
   * 
   * @throws MitalioUnconvertibleValuesOptionException
   *           in case of an unconvertible values exception to throw.
   */
  public void throwUnconvertableValuesExceptionIfPresent() throws MitalioUnconvertibleValuesOptionException;

  /**
   * Throws a pre-existing exception of this parse result instance on this
   * method call if a {@link MitalioInvalidValuesOptionException}
   * occurred.
   * 
   * @throws MitalioInvalidValuesOptionException
   *           in case of an invalid values exception to throw.
   */
  public void throwInvalidValuesExceptionIfPresent() throws MitalioInvalidValuesOptionException;
  
  /**
   * Throws a pre-existing exception of this parse result instance on this
   * method call if a {@link MitalioMissingRequiredOptionException} occurred.
   * 
   * @throws MitalioMissingRequiredOptionException
   *           in case of a missing required exception to throw.
   */
  public void throwMissingRequiredExceptionIfPresent() throws MitalioMissingRequiredOptionException;
  
  /**
   * Throws a pre-existing exception of this parse result instance on this
   * method call if a {@link MitalioUnrecognizedWordsOptionException} occurred.
   * 
   * @throws MitalioUnrecognizedWordsOptionException
   *           in case of an unrecognized words exception to throw.
   */
  public void throwUnrecognizedWordsExceptionIfPresent() throws MitalioUnrecognizedWordsOptionException;

  /**
   * Throws a pre-existing exception of this parse result instance on this
   * method call if a {@link MitalioInvalidOptionKeyException} occurred.
   * 
   * @throws MitalioInvalidOptionKeyException
   *           in case of an invalid option key exception to throw.
   */
  public void throwInvalidOptionKeyExceptionIfPresent() throws MitalioInvalidOptionKeyException;
}
