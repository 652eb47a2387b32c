package de.mitalio.utils.options;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Exception thrown from the option parsing framework. Detailed explanations may
 * be fetched from sub-classes.
 */
public class MitalioOptionException extends Exception implements Cloneable {
  private static final long serialVersionUID = -2793655639025607215L;
  /**
   * Stays null unless set through the result constructor or setParseResult; getMessage and
   * toStringHelper then add no words.
   */
  private MitalioOptionParseResult parseResult = null;

  MitalioOptionException(final MitalioOptionParseResult pResult) {
    super();
    this.parseResult = Preconditions.checkNotNull(pResult, "missing parse result");
  }
  
  MitalioOptionException() {
    super();
  }
  
  /**
   * Creates and initializes a new exception with the given message string.
   * 
   * @param message the exception's message string.
   */
  public MitalioOptionException(final String message) {
    super(message);
  }

  /**
   * Package only constructor. Creates and initializes a new exception with a
   * message string and a throwable that caused the exception.
   * 
   * @param message the exception's message string.
   * @param throwable the parent throwable that caused the exception.
   */
  MitalioOptionException(final String message, final Throwable throwable) {
    super(message, throwable);
  }

  // Package only access. 
  void setParseResult(final MitalioOptionParseResult result) {
    // Replaces any earlier result. Null is rejected, so once set the field never returns to null.
    this.parseResult = Preconditions.checkNotNull(result, "missing result to set");
  }
  
  // Internal method for toString. 
  public MoreObjects.ToStringHelper toStringHelper() {
    // Subclasses chain their own fields onto this helper in toString; the parsed words are added
    // only when a result is attached.
    final MoreObjects.ToStringHelper str = MoreObjects.toStringHelper(this);

    if (this.parseResult != null) {
      str.add("words", Joiner.on(" ").join(this.parseResult.getParsedWords()));
    }
    return str;
  }
  
  public MitalioOptionParseResult getParseResult() {
    return this.parseResult;
  }

  @Override
  public String getMessage() {
    final StringBuilder builder = new StringBuilder(Strings.nullToEmpty(super.getMessage()));
    
    // With a result attached the words follow on a second line, space-joined: message "m" and
    // words {"-a", "1"} give "m\n-a 1".
    if (parseResult != null) {
      builder.append("\n");
      builder.append(Joiner.on(" ").join(parseResult.getParsedWords()));
    }
    
    return builder.toString();
  }
  
  @Override
  public MitalioOptionException clone() {
    try {
      // Shallow copy from Object.clone: the copy shares the same parse result reference.
      return (MitalioOptionException) super.clone(); 
    }
    catch(final CloneNotSupportedException e) {
      // Cannot happen while the class implements Cloneable; wrapping it keeps clone() free of the
      // checked exception.
      throw new IllegalStateException(e);
    }
  }
}
