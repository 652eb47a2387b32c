package de.mitalio.utils;

import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import de.mitalio.utils.checksum.Checksum;
import de.mitalio.utils.checksum.Checksums;
import de.mitalio.utils.checksum.FileChecksum;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Convenience functions to work with checksums. */
public final class ChecksumUtils {

    /**
     * Shared instances built once at class load, reused by the MD5 overloads.
     */
    private static final FileChecksum legacyFileMD5Checksum = Checksums.legacyFileChecksum(Hashing.md5());
    private static final Checksum<String> stringMD5Checksum = Checksums.defaultStringChecksum(Hashing.md5());

    /** Common file suffix for checksum files. */
    public static final String CHECKSUM_FILE_SUFFIX = ".chk";

    /**
     * Throwing also blocks instantiation through reflection.
     */
    private ChecksumUtils() {
        throw new AssertionError("Cannot be instantiated");
    }

    /**
     * Convenience method to calculate a checksum of a file's contents using an arbitrary hash function.
     *
     * <p>Delegate to {@link Checksum} and {@link Checksums}
     *
     * @param file whose contents are to be read
     * @param hashFunction hash function to use (static instances provided by Google's {@link Hashing})
     * @return check sum
     * @throws IOException
     * @deprecated use {@link Checksum} and {@link Checksums}
     */
    @Deprecated
    public static String checksum(final File file, final HashFunction hashFunction) throws IOException {
        Preconditions.checkNotNull(file, "missing file to calculate checksum for");
        Preconditions.checkNotNull(hashFunction, "missing hashfunction to use");

        // Converted through the URI so the File overload shares the Path overload's exception
        // wrapping.
        return checksum(Paths.get(file.toURI()), hashFunction);
    }
    
    
 
  /**
   * Convenience method to calculate a checksum of a file's contents using an arbitrary hash function.
   *
   * <p>This uses {@link FileChecksum#checksum(Path)} of {@link Checksums#legacyFileChecksum(HashFunction)} returning the hex encoded
   * hashcode. 
   *
   * @param file path whose contents are to be read
   * @param hashFunction hash function to use (static instances provided by Google's {@link Hashing})
   * @return check sum
   * @throws IOException 
   * @deprecated use {@link Checksum} and {@link Checksums}
   */
  @Deprecated
  public static String checksum(final Path file, final HashFunction hashFunction) throws IOException {
      Preconditions.checkNotNull(file, "missing file to calculate checksum for");
      Preconditions.checkNotNull(hashFunction, "missing hashfunction to use");

      // Built anew on each call for the given hash function, unlike the MD5 overloads, which reuse
      // the static instance.
      final FileChecksum legacyFileChecksum = Checksums.legacyFileChecksum(hashFunction);
      try {
          return legacyFileChecksum.checksum(file);
      } catch (Exception e) {
          throw new IOException(e);
      }
  }
  
  
    /*
     * Convenience method to generate a MD5 checksum.
     * 
     * @param file Given file to be checksumed.
     * @return created MD5 checksum
     * @throws IOException
     */
    @Deprecated
    public static String md5Checksum(final File file) throws IOException {
    	Preconditions.checkNotNull(file, "missing file to calculate checksum for");
    	// Same wrapping as the Path overload: every failure surfaces as IOException.
    	try {
    		return legacyFileMD5Checksum.checksum(Paths.get(file.toURI()));
    	} catch (Exception e) {
    		throw new IOException(e);
    	}
    }
    
    /*
     * Convenience method to generate a MD5 checksum.
     * 
     * @param file Given file to be checksumed.
     * @return created MD5 checksum
     * @throws IOException 
     */
    @Deprecated
    public static String md5Checksum(final Path file) throws IOException {
    	Preconditions.checkNotNull(file, "missing file to calculate checksum for");
    	try {
    		return legacyFileMD5Checksum.checksum(file);
    	} catch (Exception e) {
    		throw new IOException(e);
    	}
    }

    /**
     * Convenience method to calculate a checksum of a string using an arbitrary hash function.
     *
     * <p>Delegate to {@link Checksum} and {@link Checksums}
     *
     * @param string whose contents are to be read
     * @param hashFunction hash function to use (static instances provided by Google's {@link Hashing})
     * @return check sum
     */
    public static String checksum(final String string, final HashFunction hashFunction) {
        Preconditions.checkNotNull(string, "missing string to calculate checksum for");
        Preconditions.checkNotNull(hashFunction, "missing hashfunction to use");

        // Unlike the file variants, exceptions are not wrapped here and propagate unchanged.
        final Checksum<String> stringChecksum = Checksums.defaultStringChecksum(hashFunction);
        return stringChecksum.checksum(string);
    }

    /*
     * Convenience method to generate a MD5 checksum.
     * 
     * @param string to be checksumed.
     * @return created MD5 checksum
     */
    public static String md5Checksum(final String string) {
        Preconditions.checkNotNull(string, "missing string to calculate checksum for");
        return stringMD5Checksum.checksum(string);
    }
}
