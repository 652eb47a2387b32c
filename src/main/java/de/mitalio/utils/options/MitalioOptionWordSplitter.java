package de.mitalio.utils.options;

/**
 * Object used to split word string like command lines in a list of words.
 * Words in command lines and similar use to be spaces or other separators but
 * must be usable for complex values:
 * 
 * <pre>
 * -value &laquo;valueA valueB&raquo; -value valueC
 * </pre>
 * 
 * In the example, a source splitter would return the same but a word splitter
 * would return:
 * 
 * <pre>
 * {"value", "valueA valueB", "value", "valueC"}
 * </pre>
 */
public interface MitalioOptionWordSplitter {

  /**
   * Splits the given word string to usable words usable as command parameter.
   * 
   * @param wordsString
   *          the string to split to words.
   * @return an iterable object for the words found in the given string.
   * @throws MitalioUnmatchableWordQuoteException
   *           in case unclosed quotes are found.  
   */
  public Iterable<String> splitWords(final String wordsString) throws MitalioUnmatchableWordQuoteException;
}
