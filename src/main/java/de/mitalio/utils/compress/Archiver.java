package de.mitalio.utils.compress;

import com.google.common.base.Predicate;

import java.io.IOException;
import java.nio.file.Path;

import javax.annotation.Nullable;

/**
 * Writes files and directories into one archive. Each given path becomes a top-level entry by its
 * name; directories are archived recursively.
 */
public interface Archiver {

  void archive(Iterable<? extends Path> files, Path archive) throws IOException;

  /**
   * @param include only paths it accepts are archived; null archives all
   */
  void archive(Path[] files, Path archive, @Nullable Predicate<Path> include) throws IOException;
}
