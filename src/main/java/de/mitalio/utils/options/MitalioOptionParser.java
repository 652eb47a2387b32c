package de.mitalio.utils.options;

import com.google.common.base.Optional;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Option / parameter parser for commandline or alike applications.
 * <p>
 * For convenience all given options by this instance will register itself as
 * owner of the given option instance(s) to simplify usage. Handing over
 * options bound to one parser instance to another will result in an
 * {@link IllegalArgumentException}.
 * 
 */
public interface MitalioOptionParser {

  /**
   * Returns the factory used to create this instance.
   * 
   * @return the factory used to create this instance.
   */
  public MitalioOptionFactory getFactory();
  
  /**
   * Returns a list of all options known by this parser in order of their
   * registration.
   * <p>
   * The returned list may be unmodifiable but will be up to date (in any case).
   * <p>
   * Better use {@link #parse(Iterable)} to to create and immediately return a
   * {@link MitalioOptionParseResult} instance to use it for sane accessing.
   * 
   * @return a list of all options known by this parser in order of their
   *         registration.
   */
  public List<MitalioOption<?>> getOptions();
  
  /**
   * Sets the {@link Pattern} used on parsing to check words for being an
   * invalid option definition, which may be assumed if its argument number is
   * too low.
   * <p>
   * During parsing the pattern will be applied with
   * {@link java.util.regex.Matcher#lookingAt()}.
   * 
   * @param pattern
   *          pattern to indicate invalid values which indicate invalid / unused
   *          options while parsing.
   * @throws NullPointerException
   *           in case <code>null</code> is given as pattern.
   */
  public void setInvalidOptionPattern(final Pattern pattern);
  
  /**
   * Builds a new option definitions and adds it to the list of known options.
   * Note, that you should be able to reuse a single builder instance but you
   * may not modify the built option after it has been registered their.
   * 
   * @param definition
   *          definition builder to create the new option of.
   * @throws NullPointerException
   *           thrown in case <code>null</code> is given as definition.
   * @throws MitalioInvalidOptionDefinitionException
   *           in case the new option has an invalid option definition that
   *           caused the build creation to fail.
   * @return the added option definition.
   */
  public MitalioOption<?> buildAndAddOption(final MitalioOptionDefinition definition) throws MitalioInvalidOptionDefinitionException;
  
  /**
   * Creates a new builder for every given definition and adds the built
   * definition to the list of known options. Note, that you should be able to
   * reuse a single builder instance but you may not modify the built option
   * after it has been registered their.
   * 
   * @param definitions
   *          definition builders for the options to build.
   * 
   * @return a list of all new added options.
   * 
   * @throws MitalioInvalidOptionDefinitionException
   *           in case the new option has an invalid option definition that
   *           caused the build creation to fail. Already added options in this
   *           operation won't be removed.
   */
  public List<MitalioOption<?>> buildAndAddOptions(final MitalioOptionDefinition... definitions)
  throws MitalioInvalidOptionDefinitionException;
  
  /**
   * Creates a new builder for every given definition within the given iterable
   * object and adds the built definition to the list of known options. Note,
   * that you should be able to reuse the builder but you may not modify the
   * built option after it has been registered their.
   * 
   * @param definitions
   *          definition builders for the options to build.
   * 
   * @return a list of all new added options.
   * 
   * @throws MitalioInvalidOptionDefinitionException
   *           in case the new option has an invalid option definition that
   *           caused the build creation to fail. Already added options in this
   *           operation won't be removed.
   */
  public List<MitalioOption<?>> buildAndAddOptions(final Iterable<MitalioOptionDefinition> definitions)
  throws MitalioInvalidOptionDefinitionException;
  
  /**
   * Adds the given option to the list of known options.
   * 
   * @param option
   *          option to add.
   * @return the just added option.
   * @throws NullPointerException
   *           in case <code>null</code> is given as option.
   */
  public <T> MitalioOption<T> addOption(final MitalioOption<T> option);
  
  /**
   * Adds the given options, by working on their identifiers to the list of
   * known options.
   * 
   * @param options
   *          options to add.
   * @return the just added options, which may be empty but not <code>null</code>.
   * @throws NullPointerException
   *           in case <code>null</code> is given as option.
   */
  public List<MitalioOption<?>> addOptions(final MitalioOption<?>... options);
  
  /**
   * Adds the given options, by working on their identifiers to the list of
   * known options.
   * 
   * @param options
   *          options to add.
   * @return the just added options, which may be empty but not <code>null</code>.
   * @throws NullPointerException
   *           in case <code>null</code> is given as option.
   */
  public List<MitalioOption<?>> addOptions(final Iterable<MitalioOption<?>> options);
  
  /**
   * Checks whether or not the given identifier indicates an option already
   * known by this instance.
   * 
   * @param identifier
   *          the identifier to check for.
   * @return <code>true</code> in case the given identifier indicates an option
   *         already known to this instance. Else: <code>false</code>.
   * @throws NullPointerException
   *           in case <code>null</code> is given as identifier.
   */
  public boolean hasOption(final String identifier);
  
  /**
   * Checks whether or not the given option is already known by this instance.
   * 
   * @param option
   *          the option to check for.
   * @return <code>true</code> in case the given option is already known by this
   *         instance. Else: <code>false</code>.
   * @throws NullPointerException
   *           in case <code>null</code> is given as option.
   */
  public boolean hasOption(final MitalioOption<?> option);

  /**
   * Returns the first (and normally only) option with one of the given
   * identifier(s) or {@link Optional#absent()}.
   * 
   * @param identifier
   *          identifier of the option to find.
   *          
   * @return the first option with one of the given identifier(s) or
   *         {@link Optional#absent()}.
   */
  public Optional<MitalioOption<?>> findOptionByIdentifier(final String identifier);

  /**
   * Removes and returns the first (and normally only) option with one
   * of the given identifier(s) or {@link Optional#absent()}.
   * 
   * @param identifier
   *          identifier(s) of the option(s) to remove.
   * @return the removed option with one of the given identifier(s) or
   *         {@link Optional#absent()}.
   */
  public Optional<MitalioOption<?>> removeOptionByIdentifier(final String identifier);

  /**
   * Removes all options indicated by one of the given identifiers.
   * 
   * @param identifiers
   *          identifier(s) of the option(s) to remove.
   * @return the removed options, which may be empty but not <code>null</code>.
   * @see #removeOptionByIdentifier(String)
   */
  public Set<MitalioOption<?>> removeOptionsByIdentifier(final String... identifiers);
  
  /**
   * Removes all options indicated by one of the given identifiers within the
   * iterable object.
   * 
   * @param identifiers
   *          identifier(s) of the option(s) to remove.
   * @return the removed options, which may be empty but not <code>null</code>.
   * @see #removeOptionByIdentifier(String)
   */
  public Set<MitalioOption<?>> removeOptionsByIdentifier(final Iterable<String> identifiers);

  /**
   * Removes the given option from the list if known options and returns it.
   * 
   * @param option
   *          option to remove.
   * 
   * @return the removed option or {@link Optional#absent()} if no option was
   *         removed.
   * @see #removeOptionByIdentifier(String)
   */
  public Optional<MitalioOption<?>> removeOption(final MitalioOption<?> option);

  /**
   * Removes the given options from the list if known options and returns
   * them.
   * 
   * @param options
   *          options to remove.
   * 
   * @return the removed options, which may be empty but not <code>null</code>.
   * @see #removeOptionByIdentifier(String)
   */
  public Set<MitalioOption<?>> removeOptions(final MitalioOption<?>... options);

  /**
   * Removes the given options from the list if known options and returns
   * them.
   * 
   * @param options
   *          options to remove.
   * 
   * @return the removed options, which may be empty but not <code>null</code>.
   * @see #removeOptionByIdentifier(String)
   */
  public Set<MitalioOption<?>> removeOptions(final Iterable<MitalioOption<?>> options);
  
  /**
   * Removes all currently known options from the list of already known options.
   * 
   * @return a set of all removed options.
   */
  public Set<MitalioOption<?>> removeAllOptions();

  /**
   * Parses the given words, returns a parse result objects and validates the
   * parsed words / options by the following criteria:
   * <ol>
   * <li>each option has parsed the set minimum and maximum value count
   * <li>for all values given: each value is convertible with the given option's
   * value converter
   * <li>each parsed option is known by the parser
   * <li>each required option is present in the given words array
   * <li>all words were parsed
   * </ol>
   * 
   * @param words
   *          the parameter list to parse.
   * @return the parse result for further analysis. Will not be <code>null</code>.
   */
  public MitalioOptionParseResult parse(final String[] words);
  
  /**
   * Parses the given words, returns a parse result objects and validates the
   * parsed words / options by the following criteria:
   * <ol>
   * <li>each option has parsed the set minimum and maximum value count
   * <li>for all values given: each value is convertible with the given option's
   * value converter
   * <li>each parsed option is known by the parser
   * <li>each required option is present in the given words array
   * <li>all words were parsed
   * </ol>
   * 
   * @param words
   *          the parameter list to parse.
   * @return the parse result for further analysis. Will not be <code>null</code>.
   */
  public MitalioOptionParseResult parse(final Iterable<String> words);
  
  /**
   * Parses the given word string, returns a parse result objects and validates the
   * parsed words / options by the following criteria:
   * <ol>
   * <li>each option has parsed the set minimum and maximum value count
   * <li>for all values given: each value is convertible with the given option's
   * value converter
   * <li>each parsed option is known by the parser
   * <li>each required option is present in the given words array
   * <li>all words were parsed
   * </ol>
   * 
   * @param words
   *          the parameter string to parse.
   * @return the parse result for further analysis. Will not be <code>null</code>.
   * @throws MitalioUnmatchableWordQuoteException
   *           in case unclosed quotes are found on splitting the word string
   *           into words
   */
  public MitalioOptionParseResult parse(final String words) throws MitalioUnmatchableWordQuoteException;
  
  /**
   * Parses the given words, returns a parse result objects and validates the
   * parsed words / options by the following criteria:
   * <ol>
   * <li>each option has parsed the set minimum and maximum value count
   * <li>for all values given: each value is convertible with the given option's
   * value converter
   * <li>each parsed option is known by the parser
   * <li>each required option is present in the given words array
   * <li>all words were parsed
   * </ol>
   * 
   * @param words
   *          the parameter list to parse.
   * @param splitter
   *          the splitter to use to create the word list.
   * 
   * @return the parse result for further analysis. Will not be <code>null</code>.
   * 
   * @throws MitalioUnmatchableWordQuoteException
   *           in case unclosed quotes are found on splitting the word string
   *           into words
   */
  public MitalioOptionParseResult parse(
    final String words,
    final MitalioOptionWordSplitter splitter)
  throws MitalioUnmatchableWordQuoteException;

}
