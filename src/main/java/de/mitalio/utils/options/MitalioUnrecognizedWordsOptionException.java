/*
 * Reports the words left over after parsing. It keeps them as an immutable list and names them in
 * the message.
 */
package de.mitalio.utils.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Exception, which indicates words that were not recognized on parsing.
 */
public final class MitalioUnrecognizedWordsOptionException extends MitalioOptionException {
  
  private static final long serialVersionUID = 2213237503207906537L;

  private final List<String> unrecognizedWords;
  
  MitalioUnrecognizedWordsOptionException(
    final Iterable<String> unrecognizedWords) {
    // The message relies on the iterable's own toString, so the words appear readably only if that
    // iterable prints its elements.
    super("Unrecognized words: " + Preconditions.checkNotNull(unrecognizedWords, "missing unrecognized words"));
    // ImmutableList.copyOf snapshots the words in order and throws on any null element.
    this.unrecognizedWords = ImmutableList.copyOf(unrecognizedWords);
  }

  public List<String> getUnrecognizedWords() {
    return unrecognizedWords;
  }
  
  @Override
  public String toString() {
    return toStringHelper().
      add("unrecognizedWords", this.unrecognizedWords).
      toString();
  }
}
