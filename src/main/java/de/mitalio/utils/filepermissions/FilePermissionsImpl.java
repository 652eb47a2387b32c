/*
 * Holds three nullable Booleans in which null means don't care. The values are fixed at
 * construction.
 */
package de.mitalio.utils.filepermissions;

final class FilePermissionsImpl implements FilePermissions {
  private final Boolean readable;
  private final Boolean writable;
  private final Boolean executable;
  
  @Override
  public String toString() {
    return "FilePermissions [readable=" + readable + ", writable=" + writable + ", executable=" + executable + "]";
  }

  /**
   * The argument order is readable, writable, executable, as used by FilePermissionsFactory.
   */
  public FilePermissionsImpl(final Boolean readable, final Boolean writable, final Boolean executable) {
    this.readable = readable;
    this.writable = writable;
    this.executable = executable;
  }
  @Override
  public Boolean isReadable() {
    return this.readable;
  }
  @Override
  public Boolean isWritable() {
    return this.writable;
  }
  @Override
  public Boolean isExecutable() {
    return this.executable;
  }
}
