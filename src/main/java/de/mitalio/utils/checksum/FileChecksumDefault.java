package de.mitalio.utils.checksum;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * The default checksum calculation for {@link Path}s is following the idea of nested checksums.
 * Any entry of a {@link Path} in a directory structure will have a mapped hash value.
 * For any regular file the mapped value is the checksum of the content.
 * For any symbolic link the mapped value is the checksum of the <b>relative</b> link path.
 * For any directory the mapped value is the checksum of the summation of the contained elements.
 * For this implementation {@link #concatenateChecksums(HashCode, HashCode)} is used to sum up the checksums.
 * <p/>
 * Any {@link Path} has a mapped checksum calculation which has the following schema:
 * <pre>checksum(&lt;filename&gt;) + checksum(&lt;content&gt;)</pre>
 * e.g. the {@link Path} of a directory with only one child (in relative path)
 * <pre>checksum(dirname) + (checksum(filename + checksum(content)))</pre>
 * <p/>
 * </p>
 */
class FileChecksumDefault implements FileChecksum {
  /**
   * The string between two link names
   */
  @VisibleForTesting
  static final String SYMLINK_SEPARATOR = "->";

  private static final Logger LOGGER = LoggerFactory.getLogger(FileChecksumDefault.class);

  /**
   * The binary length of a byte value
   */
  private static final int BITS_IN_BYTE = 8;

  /**
   * The byte order in which hash bytes are summed, independent of the host
   */
  private static final ByteOrder SUM_BYTE_ORDER = ByteOrder.BIG_ENDIAN;

  /**
   * The value will be used to create a basic checksum at the beginning of any checksum calculation.
   */
  @VisibleForTesting
  static final int RANDOM_SEED_INT = 478398317;

  @VisibleForTesting
  final HashFunction hashFunction;

  private final boolean significantFilenames;
  private final boolean significantFilenameCase;

  public FileChecksumDefault(HashFunction hashFunction, FileChecksumCalculationOption... calculationOptions) {
    Preconditions.checkNotNull(hashFunction);
    this.hashFunction = hashFunction;
    Set<FileChecksumCalculationOption> calculationOptionsSet = Sets.newHashSet(calculationOptions);
    // If both values of a pair are given, the INSIGNIFICANT one wins; duplicates count once.
    this.significantFilenames = !calculationOptionsSet.contains(FileChecksumCalculationOption.FILENAME_INSIGNIFICANT);
    this.significantFilenameCase = !calculationOptionsSet.contains(FileChecksumCalculationOption.FILENAME_CASE_INSIGNIFICANT);
  }

  @VisibleForTesting
  HashCode stringChecksum(String string) {
    assert string != null;
    // Bytes use the platform default charset, so non-ASCII names can hash differently under
    // another default.
    byte[] bytes = ByteBuffer.wrap(string.getBytes()).order(ByteOrder.BIG_ENDIAN).array();
    return hashFunction.newHasher().putBytes(bytes).hash();
  }

  /**
   * The method is using {@link com.google.common.io.Files#hash(java.io.File, com.google.common.hash.HashFunction)} to calculate the checksum of the content of a file.
   *
   * @param file {@link Path} which points to a regular file
   * @return hash value which maps the content of the file
   * @throws IOException           if the file could not be accessed
   * @throws AssertionError in case of a wrong file type
   */
  private HashCode fileContentChecksum(Path file) throws IOException {
    assert file != null;
    assert Files.isRegularFile(file);
    return com.google.common.io.Files.hash(file.toFile(), hashFunction);
  }

  /**
   * <p/>
   * Concatenate and calculate the sum of two hashes
   * The method is using asBytes() to create a byte[] object like following:
   * <p/>
   * First the bytes of the first {@link HashCode} will be processed and written into the result at the same possition.
   * After that all bytes of the second {@link HashCode} will be added in the same way, but will take into account, that a carry can be included.
   * When all bytes are added, the changed byte[] array object will be converted to a new resulting {@link HashCode} object.
   *
   * @param first  {@link HashCode} to be used as first parameter in the sum
   * @param second {@link HashCode} to be used as second parameter in the sum
   * @return concatenate sum of the bytes
   */
  HashCode concatenateChecksums(HashCode first, HashCode second) {
    // Adds the two hashes as 128-bit unsigned integers with carry. The final carry is dropped, so
    // the sum wraps modulo 2^128. Because this is commutative and associative, the order of the
    // summed parts does not change the result.
    byte[] firstBytes = first.asBytes();
    byte[] secondBytes = second.asBytes();
    int length = firstBytes.length;
    byte result[] = new byte[length];
    Preconditions.checkState(length * BITS_IN_BYTE == first.bits(), "missmatch of array length=%s and bit count=%s in first hash", length, first.bits());
    Preconditions.checkState(length * BITS_IN_BYTE == second.bits(), "missmatch of array length=%s and bit count=%s in second hash", length, second.bits());
    // Any width other than 128 bits, e.g. SHA-256 with 256, fails here.
    Preconditions.checkState(first.bits() == 128); // At this check the hash function must be set properly to the used hash function!
    Preconditions.checkState(length == secondBytes.length, "hash length is not the same: first=%s, second=%s", length, secondBytes.length);
    int carry = 0x00;
    // Which end counts as least significant follows SUM_BYTE_ORDER, so the same inputs give the
    // same bytes on every host.
    if (SUM_BYTE_ORDER.equals(ByteOrder.LITTLE_ENDIAN)) {
      for (int i = 0; i < length; i++) { // lower low values come first
        int sum = (firstBytes[i] & 0xFF) + (secondBytes[i] & 0XFF) + carry;
        // The sum is at most 0xFF + 0xFF + 1 = 0x1FF, so the cast keeps the low byte and the shift
        // yields a carry of 0 or 1. E.g. 0xFF + 0x01 stores 0x00 and carries 1.
        result[i] = (byte) sum;
        carry = sum >> BITS_IN_BYTE;
      }
    }
    else {
      for (int i = length - 1; i >= 0; i--) { // higher low values come first
        int sum = (firstBytes[i] & 0xFF) + (secondBytes[i] & 0XFF) + carry;
        result[i] = (byte) sum;
        carry = sum >> BITS_IN_BYTE;
      }
    }
    return HashCode.fromBytes(result);
  }

  /**
   * Sums up the checksums of all children of the given directory.
   *
   * @param directory {@link Path} to a directory
   * @return hash value which maps the content of the directory
   * @throws AssertionError
   * @throws IOException
   */
  private HashCode processDirectory(Path directory) throws IOException {
    assert Files.isDirectory(directory);
    // An empty directory gets just this seed hash.
    HashCode hashCode = hashFunction.newHasher().putInt(RANDOM_SEED_INT).hash();
    // listFiles gives no defined order, which the commutative sum makes irrelevant. It returns
    // null on an I/O error, which surfaces as NullPointerException.
    for(File f: directory.toFile().listFiles()) {
      // Dispatches to the overridable fileChecksum, so a caching subclass serves children from its
      // cache.
      HashCode current = fileChecksum(f.toPath());
      hashCode = concatenateChecksums(hashCode, current);
    }
    LOGGER.trace("Checksum for {} is {}", directory, hashCode.toString());
    return hashCode;
  }

  protected HashCode fileChecksum(Path file) throws IOException {
    assert file != null;
    assert Files.exists(file, LinkOption.NOFOLLOW_LINKS);
    HashCode hashCode = hashFunction.newHasher().putInt(RANDOM_SEED_INT).hash();
    if (this.significantFilenames) { //// Checksum for the filename
      // A root path has no file name, so getFileName returns null and this throws
      // NullPointerException.
      String name = file.getFileName().toString();
      if (!this.significantFilenameCase) {
        name = name.toLowerCase();
      }
      HashCode nameChecksum = stringChecksum(name);
      hashCode = concatenateChecksums(hashCode, nameChecksum);
    }
    // Tested first because isRegularFile and isDirectory follow links. The link's name enters this
    // string even with FILENAME_INSIGNIFICANT.
    if (Files.isSymbolicLink(file)) { //// Checksum for the symbol link target
      String string = file.getFileName().toString() + SYMLINK_SEPARATOR + de.mitalio.utils.nio.Files.calculateRelativeSymlinkPath(file); // In difference to the legacy implementation
      hashCode = concatenateChecksums(hashCode, stringChecksum(string));
    }
    else if (Files.isRegularFile(file)) { //// Checksum the file content
      HashCode current = fileContentChecksum(file);
      hashCode = concatenateChecksums(hashCode, current);
    }
    else if (Files.isDirectory(file)) {
      HashCode current = processDirectory(file);
      hashCode = concatenateChecksums(hashCode, current);
    }
    else {
      throw new IllegalStateException("unknown file type of '" + file + "'");
    }

    return hashCode;
  }

  @Override
  public String checksum(Path file) throws IOException {
    Preconditions.checkNotNull(file, "missing file to calculate checksum for");
    // exists follows links, so a dangling link is rejected at the top level, although one inside a
    // directory is hashed as a link.
    if (!Files.exists(file)) {
      throw new NoSuchFileException("File does not exist: " + file);
    }
    return fileChecksum(file).toString();
  }

  protected MoreObjects.ToStringHelper toStringHelper() {
    return MoreObjects.toStringHelper(this).add("hashFunction", this.hashFunction);
  }

  @Override
  public final String toString() {
    return toStringHelper().toString();
  }

}
