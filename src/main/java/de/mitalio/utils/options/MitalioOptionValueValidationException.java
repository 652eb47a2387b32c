package de.mitalio.utils.options;

/**
 * Exception thrown by an option values validator, whenever a converted value is
 * not valid.
 */
public final class MitalioOptionValueValidationException extends Exception {

  private static final long serialVersionUID = 6094517268130291476L;

  public MitalioOptionValueValidationException(final String pValue, final Throwable pParent) {
    super("Invalid option value: " + pValue, pParent);
  }
}
