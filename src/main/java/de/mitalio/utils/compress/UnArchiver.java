package de.mitalio.utils.compress;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Extracts an archive into a directory, keeping its folder structure.
 */
public interface UnArchiver {

  /**
   * @param archive the archive to extract
   * @param directory the target directory, created if missing; existing files are overwritten
   */
  void unarchive(Path archive, Path directory) throws IOException;
}
