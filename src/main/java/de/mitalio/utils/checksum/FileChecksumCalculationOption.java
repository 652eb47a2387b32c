package de.mitalio.utils.checksum;

/**
 * Passing a SIGNIFICANT value has no effect in FileChecksumDefault, which only tests for the
 * INSIGNIFICANT ones.
 */
public enum FileChecksumCalculationOption {
  /**
   * Enable the significance of the filename
   */
  FILENAME_SIGNIFICANT, // Default
  /**
   * Disable the calculation for a used filename, e.g. the different checksums of a.txt and b.txt will be ignored and follows in same checksum
   */
  FILENAME_INSIGNIFICANT,
  /**
   * Enable the significance of the filename case
   */
  FILENAME_CASE_SIGNIFICANT, // Default
  /**
   * Disable the calculation of the filename case, e.g. a.txt vs. A.TXT; the {@link String#toLowerCase()} of the filename will be used.
   */
  FILENAME_CASE_INSIGNIFICANT
}
