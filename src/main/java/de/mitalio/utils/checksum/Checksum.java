package de.mitalio.utils.checksum;

/**
 * Calculate the checksum of the given input and return it as String
 *
 * @param <INPUT> type of the input for the checksum calculation
 */
public interface Checksum<INPUT> {

  /**
   * @param input value to calculate a checksum for
   * @return checksum for the given value
   */
  String checksum(INPUT input);
}
