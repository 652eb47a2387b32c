package de.mitalio.utils.options;

import com.google.common.base.Function;

import java.util.regex.Pattern;

/**
 * Factory, which is used to create and obtain all objects necessary to sanely
 * use the option utility.
 * <p>
 * When implementing custom factories you should be able to return an
 * implementation of the {@link MitalioOptionParser} itself, its helper objects
 * and values of types the option utility is able to handle.
 * 
 */
public interface MitalioOptionFactory {

  /**
   * Creates a new and empty option manual utility instance.
   * 
   * @return a new and empty option manual utility instance.
   */
  public MitalioOptionManual newManual();
  
  /**
   * Creates a new and empty option parser without any registered options
   * already added.
   * 
   * @return a new and empty option parser.
   */
  public MitalioOptionParser newOptionParser();
  
  /**
   * Returns the default word splitter to use on parsing.
   * 
   * @return the default word splitter to use on parsing.
   */
  public MitalioOptionWordSplitter getDefaultWordSplitter();
  
  /**
   * Creates and returns a new value validator, that always returns with valid
   * values for value count validation.
   * 
   * @return a new value validator, that always returns with valid values for
   *         value count validation.
   */
  public <T> MitalioOptionValueValidator<T> newAlwaysValidValidator();
  
  /**
   * Creates and returns a value converter for the given value class.
   * <p>
   * Implementations of this method should at least support value conversion for
   * {@link Boolean}, {@link Integer}, {@link Double}, {@link Long} and
   * {@link String}.
   * 
   * @param valueClass
   *          the option value value class
   * @return a value converter for the given value class.
   * @throws NullPointerException
   *           in case <code>null</code> is passed as value class
   */
  public <T> MitalioOptionValueConverter<T> newDefaultValueConverter(final Class<T> valueClass);
  
  /**
   * Creates and returns a value converter, that always returns <code>null</code>
   * as option value.
   * 
   * @return a value converter, that always returns <code>null</code> as option
   *         value.
   */
  public <T> MitalioOptionValueConverter<T> newNullValueConverter();
  
  /**
   * Creates and returns a value converter for {@link Boolean} types. It should
   * return success for the following case insensitive strings:
   * <ul>
   * <li>"1"
   * <li>"true" (in any case combination)
   * <li>"yes" (in any case combination)
   * <li>"y" (in any case combination)
   * <li>"on" (in any case combination)
   * </ul>
   * and for an empty string, so the a {@link Boolean} exists as trigger.
   * <p>
   * For all other values it returns failure.
   * 
   * @return a value converter for {@link Boolean} types.
   */
  public MitalioOptionValueConverter<Boolean> newBooleanValueConverter();
  
  /**
   * Creates and returns a value converter for {@link Integer} types.
   * 
   * @return a value converter for {@link Integer} types.
   */
  public MitalioOptionValueConverter<Integer> newIntegerValueConverter();
  
  /**
   * Creates and returns a value converter for {@link Double} types.
   * 
   * @return a value converter for {@link Double} types.
   */
  public MitalioOptionValueConverter<Double> newDoubleValueConverter();
  
  /**
   * Creates and returns a value converter for {@link Long} types.
   * 
   * @return a value converter for {@link Long} types.
   */
  public MitalioOptionValueConverter<Long> newLongValueConverter();

  /**
   * Creates and returns a value converter for {@link String} types that
   * converts any given string value.
   * <p>
   * For more complex values, see the
   * {@link MitalioOptionFactory#newStringValueConverter(Pattern)} and
   * {@link MitalioOptionFactory#newFunctionValueConverter(Function)} method.
   * 
   * @return a value converter for {@link String} types that converts any given
   *         string value.
   */
  public MitalioOptionValueConverter<String> newStringValueConverter();
    
  /**
   * Creates and returns a value converter for {@link String} types that
   * converts an given string value, if it matches the given pattern.
   * 
   * @param validValuePattern
   *          pattern, which defines the string values, which will be converted
   *          by the newly created converter.
   * @return a value converter for {@link String} types that converts an given
   *         string value, if it matches the given pattern.
   */
  public MitalioOptionValueConverter<String> newStringValueConverter(final Pattern validValuePattern);

  /**
   * Creates and returns a value converter, that uses the given function to
   * create an option value object out of a string.
   * <p>
   * The converter intercepts the
   * {@link IllegalArgumentException#IllegalArgumentException(String)} or
   * {@link NullPointerException#NullPointerException(String)} thrown by the
   * given value constructor to create a
   * {@link MitalioOptionValueConversionException} with it as parent. For
   * all other cases the option value conversion would fail.
   * 
   * @param function
   *          function, that returns options value objects for string values.
   * @return a value converter, that uses the given function to create an option
   *         value object out of a string.
   */
  public <T> MitalioOptionValueConverter<T> newFunctionValueConverter(final Function<String, T> function);  
  
  /**
   * Creates and returns a new option builder with the default value
   * converter for the given class, which has to be explicitly given.
   * <p>
   * For convenience use the methods
   * {@link MitalioOptionFactory#newStringOptionBuilder()},
   * {@link MitalioOptionFactory#newBooleanOptionBuilder()},
   * {@link MitalioOptionFactory#newIntegerOptionBuilder()},
   * {@link MitalioOptionFactory#newDoubleOptionBuilder()},
   * {@link MitalioOptionFactory#newLongOptionBuilder()}.
   * 
   * @param valueClass
   *          the value class of the option too create.
   * 
   * @return a new option builder with the default value converter for the given
   *         class, which has to be explicitly given.
   * @throws NullPointerException
   *           in case <code>null</code> is passed as value class.
   */
  public <T> MitalioOption.Builder<T> newOptionBuilderWithDefaultValueConverter(final Class<T> valueClass);
  
  /**
   * Creates and returns a new option builder understanding the given class
   * for options, that use a concrete value object. The value class has
   * explicitly be defined for later type safety on conversion.
   * 
   * @param valueClass
   *          the value class of the option too create.
   * 
   * @return a new option builder using the given class for options, that use a
   *         concrete value object.
   * @throws NullPointerException
   *           in case <code>null</code> is passed as value class.
   */
  public <T> MitalioOption.Builder<T> newOptionBuilder(final Class<T> valueClass);
  
  /**
   * Creates and returns a new option builder for trigger based options, where no
   * option values are given but the identifier indicates.
   * <p>
   * Those trigger are represented by {@link Boolean} values, which are
   * <code>true</code> as soon as an option trigger identifier has been found on
   * parsing.
   * 
   * @return a new option builder for options have to present or not.
   */
  public MitalioOption.Builder<?> newTriggerOptionBuilder();
  
  /**
   * Creates and returns a new option builder, for {@link String}
   * value types based options.
   * 
   * @return a new option builder, for {@link String}
   *         value types based options.
   */
  public MitalioOption.Builder<String> newStringOptionBuilder();

  /**
   * Creates and returns a new option builder for {@link Integer}
   * value types based options.
   * 
   * @return a new option builder for {@link Integer}
   *         value types based options.
   */
  public MitalioOption.Builder<Integer> newIntegerOptionBuilder();

  /**
   * Creates and returns a new option builder for {@link Double}
   * value types based options.
   * 
   * @return a new option builder for {@link Double}
   *         value types based options.
   */
  public MitalioOption.Builder<Double> newDoubleOptionBuilder();

  /**
   * Creates and returns a new option builder for {@link Long}
   * value types based options.
   * 
   * @return a new option builder  for {@link Long}
   *         value types based options.
   */
  public MitalioOption.Builder<Long> newLongOptionBuilder();

  /**
   * Creates and returns a new option builder for {@link Boolean}
   * value types based options.
   * 
   * @return a new option builder for {@link Boolean} value types based options.
   */
  public MitalioOption.Builder<Boolean> newBooleanOptionBuilder();
}
