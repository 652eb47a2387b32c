/*
 * Describes one permission rule: a root, a file name filter, whether files and directories are
 * checked or adjusted, and required read, write and execute flags, where absent means don't care.
 */
package de.mitalio.utils.filepermissions;

import com.google.common.base.Optional;

import java.nio.file.Path;
import java.util.regex.Pattern;

public interface FilePermissionDefinition {

  Pattern getFileFilterRegExp();

  Path getRoot();

  boolean isAdjustFilePermissions();

  boolean checkDirectories();

  boolean checkFiles();

  Optional<Boolean> has2BeWritable();

  Optional<Boolean> has2BeReadable();

  Optional<Boolean> has2BeExecutable();

}
