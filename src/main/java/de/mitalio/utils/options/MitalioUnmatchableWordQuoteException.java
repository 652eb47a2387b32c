package de.mitalio.utils.options;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

/**
 * Exception, which indicates unmatchable quotes in a words string.
 */
public final class MitalioUnmatchableWordQuoteException extends Exception {

  private static final long serialVersionUID = -7096997248627725868L;

  private final String wordsString;

  public MitalioUnmatchableWordQuoteException(
    final String wordsString,
    final Throwable throwable) {
    // The message is built before the null check, so a null string still ends in a
    // NullPointerException from checkNotNull.
    super("Unmatchable quotes in word string: " + wordsString, throwable);
    // Never null afterwards, so getWordsString always returns a string.
    this.wordsString = Preconditions.checkNotNull(wordsString, "missing words string");
  }
  
  public MitalioUnmatchableWordQuoteException(
    final String wordsString) {
    super("Unmatchable quotes in word string: " + wordsString);
    this.wordsString = Preconditions.checkNotNull(wordsString, "missing words string");
  }

  /**
   * Returns the words string, on which this exception indicates invalid quotes.
   * 
   * @return the words string, on which this exception indicates invalid quotes.
   */
  public String getWordsString() {
    return wordsString;
  }
  
  @Override
  public String toString() {
    // Shows only the words string; message and cause are left out.
    return MoreObjects.toStringHelper(this).
      add("wordsString", wordsString).
      toString();
  }
}
