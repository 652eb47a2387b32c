package de.mitalio.utils.checksum;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Checksums are comparable only when produced by the same implementation, hash function and
 * options. The algorithms differ in how names and links count.
 */
public interface FileChecksum {
  /**
   * Calculates the checksum of the given {@link Path}.
   * <p/>
   * In case of {@link java.nio.file.Files#isRegularFile(java.nio.file.Path, java.nio.file.LinkOption...)} the checksum of the file content
   * will be taken.
   * In case of {@link java.nio.file.Files#isDirectory(java.nio.file.Path, java.nio.file.LinkOption...)} the checksum of all childs
   * will be taken and added.
   * In case of {@link java.nio.file.Files#isSymbolicLink(java.nio.file.Path)} the link itself is used instead of its target.
   *
   * @param file {@link Path} object which point to a file or directory
   * @return checksum as hexadecimal string
   * @throws java.io.IOException in case of a file access problem
   */
  String checksum(Path file) throws IOException;
}
