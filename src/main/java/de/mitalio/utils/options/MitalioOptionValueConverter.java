package de.mitalio.utils.options;

/**
 * Object used to convert a certain string value representation to an option
 * value.
 * <p>
 * If the string value contains a valid representation, the returned object
 * should be an instance of the value class / type used on creating the value
 * converter.
 * <p>
 * If the string value does not indicate a valid representation, a
 * {@link MitalioOptionValueConversionException} is thrown instead.
 * 
 */
public interface MitalioOptionValueConverter<T> {

  /**
   * A null return can be a real value, as with the null value converter; rejection is signalled
   * only by the exception.
   */
  T convert(final String string) throws MitalioOptionValueConversionException;
}
