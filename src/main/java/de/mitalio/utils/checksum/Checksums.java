package de.mitalio.utils.checksum;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.io.IOException;

/**
 * The legacy and default calculations use different algorithms, so checksums from one are not
 * interchangeable with the other.
 */
public class Checksums {

  /**
   * Throwing also blocks instantiation through reflection.
   */
  private Checksums() {
    throw new UnsupportedOperationException("no instantiation");
  }

  @Deprecated
  public static FileChecksum legacyFileChecksumMD5() {
    return new LegacyFileChecksum(Hashing.md5());
  }

  /**
   * @param hashFunction which use for the calculation
   * @return {@link FileChecksum} object to calculate the checksum of files and directories
   * @deprecated legacy method to calculate the file checksums. It's recommended to use the default implementation {@link #defaultFileChecksumMD5(FileChecksumCalculationOption...)}
   */
  @Deprecated
  public static FileChecksum legacyFileChecksum(HashFunction hashFunction) {
    return new LegacyFileChecksum(hashFunction);
  }

  /**
   * @return {@link FileChecksum} object which will calculate a MD5 checksum
   * @deprecated legacy method to calculate the file checksums. It's recommended to use the default implementation {@link #defaultFileChecksumMD5(FileChecksumCalculationOption...)}
   */
  @Deprecated
  public static CachedFileChecksum legacyCachedFileChecksumMD5() {
    return legacyCachedFileChecksum(Hashing.md5());
  }

  /**
   * @param hashFunction which use for the calculation
   * @return {@link CachedFileChecksum} which uses a cache for the calculated checksums
   * @deprecated legacy method to calculate the file checksums. It's recommended to use the default implementation {@link #defaultCachedFileChecksum(com.google.common.hash.HashFunction, FileChecksumCalculationOption...)}
   */
  @Deprecated
  public static CachedFileChecksum legacyCachedFileChecksum(HashFunction hashFunction) {
    // Results are cached per path; evict a changed path to get a fresh calculation.
    return new CachedLegacyFileChecksum(hashFunction);
  }

  /**
   * @return String checksum calculated by MD5 function
   */
  public static Checksum<String> defaultStringChecksumMD5() {
    return defaultStringChecksum(Hashing.md5());
  }

  public static Checksum<String> defaultStringChecksum(HashFunction hashFunction) {
    return new StringChecksum(hashFunction);
  }

  /**
   * @return {@link FileChecksum} object which will calculate a MD5 checksum
   */
  public static FileChecksum defaultFileChecksumMD5(FileChecksumCalculationOption... calculationOptions) {
    // Without options, both the filename and its case count.
    return defaultFileChecksum(Hashing.md5(), calculationOptions);
  }

  /**
   * @param hashFunction which use for the calculation
   * @return {@link FileChecksum} object to calculate the checksum of files and directories
   */
  public static FileChecksum defaultFileChecksum(HashFunction hashFunction, FileChecksumCalculationOption... calculationOptions) {
    // Only 128-bit hash functions such as MD5 work. Others fail with IllegalStateException when
    // the first checksum is summed.
    return new FileChecksumDefault(hashFunction, calculationOptions);
  }

  /**
   * @return {@link CachedFileChecksum} with MD5
   * @throws IOException
   */
  public static CachedFileChecksum defaultCachedFileChecksumMD5() throws IOException {
    return defaultCachedFileChecksum(Hashing.md5());
  }

  /**
   * @param hashFunction which use for the calculation
   * @return {@link CachedFileChecksum} with the given hash function
   * @throws IOException
   */
  public static CachedFileChecksum defaultCachedFileChecksum(HashFunction hashFunction, FileChecksumCalculationOption... calculationOptions) throws IOException {
    // The same 128-bit restriction as defaultFileChecksum applies. Options are applied
    // identically, so cached and uncached results match.
    return new DefaultCachedFileChecksum(hashFunction, calculationOptions);
  }
}
