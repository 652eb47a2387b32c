/*
 * Stores one permission rule. The required read, write and execute flags come from a
 * FilePermissions value and are exposed as Optionals, while the other settings are returned as
 * given.
 */
package de.mitalio.utils.filepermissions;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.regex.Pattern;

final class FilePermissionDefinitionImpl extends AbstractFilePermissionDefinitionImpl implements FilePermissionDefinition {

  /**
   * Returned by isAdjustFilePermissions.
   */
  private final boolean adjustAccessRightsIfNeeded;
  private final FilePermissions has2BePermissions;
  private final Path root;
  private final Pattern fileFilterRegExp;
  private final boolean checkFiles;
  private final boolean checkDirectories;

  public FilePermissionDefinitionImpl(
      final boolean adjustAccessRightsIfNeeded,
      final FilePermissions has2BePermissions,
      final Path root, final Pattern fileFilterRegExp,
      final boolean checkFiles,
      final boolean checkDirectories) {
    // Only the permissions and the pattern are checked here. The root is not checked, so a null
    // root can only come from constructing this directly, because the factory rejects it.
    Preconditions.checkNotNull(has2BePermissions);
    Preconditions.checkNotNull(fileFilterRegExp);
    this.adjustAccessRightsIfNeeded = adjustAccessRightsIfNeeded;
    this.has2BePermissions = has2BePermissions;
    this.root = root;
    this.fileFilterRegExp = fileFilterRegExp;
    this.checkFiles = checkFiles;
    this.checkDirectories = checkDirectories;
  }

  @Override
  public boolean isAdjustFilePermissions() {
    return adjustAccessRightsIfNeeded;
  }

  @Override
  public Optional<Boolean> has2BeWritable() {
    // Optional.fromNullable turns the FilePermissions null ("don't care") into absent, which the
    // inherited toString prints as "__".
    return Optional.fromNullable(has2BePermissions.isWritable());
  }

  @Override
  public Optional<Boolean> has2BeReadable() {
    return Optional.fromNullable(has2BePermissions.isReadable());
  }

  @Override
  public Optional<Boolean> has2BeExecutable() {
    return Optional.fromNullable(has2BePermissions.isExecutable());
  }

  @Override
  public Pattern getFileFilterRegExp() {
    return fileFilterRegExp;
  }

  @Override
  public Path getRoot() {
    return root;
  }

  @Override
  public boolean checkDirectories() {
    return checkDirectories;
  }

  @Override
  public boolean checkFiles() {
    return checkFiles;
  }
}
