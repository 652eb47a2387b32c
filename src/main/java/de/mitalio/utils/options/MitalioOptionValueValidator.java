package de.mitalio.utils.options;

/**
 * Simple validator for option values, which are of a known object type. It
 * validates whether a value is reasonable and valid for an option or not.
 */
public interface MitalioOptionValueValidator<T> {

  /**
   * The implementing class tests the supplied parameter value depending on
   * the class implementing a test criteria (e.g. length range, regexp, ..).
   * 
   * @param value
   *          the value to test for the constraint.
   * 
   * @throws MitalioOptionValueValidationException
   *           in case the value does not validate.
   */
  public void validateOptionValue(Object value) throws MitalioOptionValueValidationException;
}
