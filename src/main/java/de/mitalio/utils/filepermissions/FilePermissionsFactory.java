/*
 * A single enum instance acts as the factory. It creates updaters, permission values and
 * definitions, and keeps four preset permission values that are built once and shared.
 */
package de.mitalio.utils.filepermissions;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public enum FilePermissionsFactory {

  INSTANCE;

  /**
   * The presets go readable, writable, executable. readOnly requires readable and leaves write
   * unset. readWrite requires both, and all requires all three.
   */
  private final FilePermissions dontCarePermissions = newFilePermissions(null, null, null);
  private final FilePermissions readOnlyPermissions = newFilePermissions(true, null, null);
  private final FilePermissions readWritePermissions = newFilePermissions(true, true, null);
  private final FilePermissions allPermissions = newFilePermissions(true, true, true);

  /**
   * A new updater is returned on each call.
   */
  public FilePermissionsUpdater newFilePermissionUpdater() {
    return new FilePermissionsUpdaterImpl();
  }
  /**
   * Arguments are in the order readable, writable, executable, and null means don't care for that
   * flag.
   */
  public FilePermissions newFilePermissions(final Boolean readable, final Boolean writable, final Boolean executable) {
    return new FilePermissionsImpl(readable, writable, executable);
  }

  public FilePermissions dontCarePermissions() {
    return dontCarePermissions;
  }

  public FilePermissions readOnlyPermissions() {
    return readOnlyPermissions;
  }

  public FilePermissions readWritePermissions() {
    return readWritePermissions;
  }

  public FilePermissions allPermissions() {
    return allPermissions;
  }

  /**
   * The root, permissions and pattern must all be non-null, or NullPointerException is thrown
   * before anything is built.
   */
  public FilePermissionDefinition newFilePermissionDefinition(
      final boolean adjustAccessRightsIfNeeded, final FilePermissions has2bePermissions, @Nullable final Path root,
      final Pattern fileFilterRegExp,
      final boolean checkFiles,
      final boolean checkDirectories) {
    Preconditions.checkNotNull(has2bePermissions);
    Preconditions.checkNotNull(root);
    Preconditions.checkNotNull(fileFilterRegExp);
    return new FilePermissionDefinitionImpl(adjustAccessRightsIfNeeded, has2bePermissions, root, fileFilterRegExp, checkFiles, checkDirectories);
  }
}
