/*
 * Signals that a converter rejected a string value and keeps that string, which may be null, for
 * callers. One constructor puts the value into its message; the other takes a cause instead.
 */
package de.mitalio.utils.options;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

/**
 * Exception thrown by an option values converter, whenever converted is
 * prohibited for a value string.
 */
public final class MitalioOptionValueConversionException extends Exception {

  private static final long serialVersionUID = 3612248923572503327L;

  @Nullable
  private final String value;
  
  public MitalioOptionValueConversionException(@Nullable final String pValue) {
    super("Unable to convert option value: " + pValue);
    this.value = pValue;
  }
  
  public MitalioOptionValueConversionException(@Nullable final String pValue, final Throwable pParent) {
    // Throwable(Throwable) takes the message from the cause's toString, so with this constructor
    // the value shows only through getValue and toString.
    super(pParent);
    this.value = pValue;
  }
  
  @Nullable
  public String getValue() {
    return this.value;
  }
  
  @Override
  public String toString() {
    // The text carries only the value, not the message or the cause.
    return MoreObjects.toStringHelper(this).add("value", this.value).toString();
  }
}
