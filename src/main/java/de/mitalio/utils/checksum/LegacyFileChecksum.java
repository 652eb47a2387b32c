package de.mitalio.utils.checksum;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.List;

@Deprecated
class LegacyFileChecksum implements FileChecksum {

  private final HashFunction hashFunction;

  public LegacyFileChecksum(HashFunction hashFunction) {
    this.hashFunction = Preconditions.checkNotNull(hashFunction, "missing hash function");
  }

  /**
   * @param file {@link Path} to a regular file
   * @return checksum as hexadecimal string of the given file
   * @throws IOException if the file could not be accessed
   * @deprecated legacy checksum calculation
   */

  @Deprecated
  protected String fileChecksum(Path file) throws IOException {
    Preconditions.checkNotNull(file);
    Preconditions.checkArgument(Files.exists(file, LinkOption.NOFOLLOW_LINKS), "%s does not exist", file);
    // NOFOLLOW_LINKS makes a link to a file fail here. checksum routes links elsewhere, so only
    // direct callers hit this.
    Preconditions.checkArgument(Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS), "%s is no regular file", file);
    return com.google.common.io.Files.hash(file.toFile(), this.hashFunction).toString();
  }

  /**
   * Appends the checksums of all children to the directory name and calculates the checksum of the result.
   *
   * @param directory {@link Path} to a directory
   * @return checksum as hexadecimal string of the given directory
   * @throws IOException
   * @deprecated legacy checksum calculation
   */

  @Deprecated
  protected String dirChecksum(Path directory) throws IOException {
    Preconditions.checkNotNull(directory);
    Preconditions.checkArgument(Files.exists(directory, LinkOption.NOFOLLOW_LINKS), "%s does not exist", new Object[]{directory});
    Preconditions.checkArgument(Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS), "%s is no directory", directory);
    Preconditions.checkNotNull(this.hashFunction);
    // Children's checksums are concatenated, which is order-sensitive, so a fixed order is needed
    // for repeatable results.
    List<Path> children = de.mitalio.utils.nio.Files.listFilesInOSIndependentOrder(directory);
    // The directory's own name always counts, so renaming it changes the checksum. A root path has
    // no name and throws NullPointerException.
    StringBuilder buffer = new StringBuilder(directory.getFileName().toString());

    for (Path child : children) {
      // Goes through the overridable checksum, so a caching subclass stores each child too.
      buffer.append(this.checksum(child));
    }

    byte[] bytes = ByteBuffer.wrap(buffer.toString().getBytes()).order(ByteOrder.BIG_ENDIAN).array();
    return this.hashFunction.newHasher().putBytes(bytes).hash().toString();
  }

  /**
   * @param file {@link Path} which point to a file or directory
   * @return checksum as hexadecimal string
   * @throws IOException              in case of a file access problem
   * @deprecated {@link de.mitalio.utils.checksum.DefaultCachedFileChecksum} may be used instead.
   */
  @Deprecated
  @Override
  public String checksum(Path file) throws IOException {
    Preconditions.checkNotNull(file, "missing file to calculate checksum for");
    Preconditions.checkNotNull(this.hashFunction, "missing hashfunction to use");

    // Links are not followed here, so a link to a file or directory falls through to the name-only
    // branch.
    if (Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) {
      return this.fileChecksum(file);
    }

    if (Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS)) {
      return this.dirChecksum(file);
    }

    // Links, other file types and even nonexistent paths hash only their file name; a link target
    // never affects the result.
    return Files.isSymbolicLink(file) ? this.checksum(file.getFileName().toString()) : this.checksum(file.getFileName().toString());
  }

  protected String checksum(String string) {
    Preconditions.checkNotNull(string, "missing string to calculate checksum for");
    Preconditions.checkNotNull(this.hashFunction, "missing hashfunction to use");
    byte[] bytes = ByteBuffer.wrap(string.getBytes()).order(ByteOrder.BIG_ENDIAN).array();
    return this.hashFunction.newHasher().putBytes(bytes).hash().toString();
  }

  protected MoreObjects.ToStringHelper toStringHelper() {
    return MoreObjects.toStringHelper(this).add("hashFunction", this.hashFunction);
  }

  @Override
  public final String toString() {
    return this.toStringHelper().toString();
  }
}
