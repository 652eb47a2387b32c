package de.mitalio.utils.filepermissions;

import javax.annotation.Nullable;

/**
 * To define which possible attributes should be set.
 */
@Deprecated
public interface FilePermissions {

  /**
   * null indicates don't care.
   * 
   * @return if the directory should be executable.
   */
  @Nullable
  Boolean isExecutable();

  /**
   * null indicates don't care.
   * 
   * @return if the directory should be writable.
   */
  @Nullable
  Boolean isWritable();

  /**
   * null indicates don't care.
   * 
   * @return if the directory should be readable.
   */
  @Nullable
  Boolean isReadable();
}
