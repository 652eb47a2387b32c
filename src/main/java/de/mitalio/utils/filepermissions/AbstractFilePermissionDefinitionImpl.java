/*
 * Gives every permission definition a readable toString built only from the interface's getters,
 * so subclasses just supply the values.
 */
package de.mitalio.utils.filepermissions;

import com.google.common.base.MoreObjects;

abstract class AbstractFilePermissionDefinitionImpl implements FilePermissionDefinition {

  @Override
  public String toString() {

    // Each of readable, writable and executable becomes two characters: "__" when absent (don't
    // care), "+r" when required, "-r" when it must be missing. For example, readable true,
    // writable absent and executable false gives "+r__-x".
    final StringBuilder buffer = new StringBuilder();

    if (!has2BeReadable().isPresent()) {
      buffer.append("__");
    }
    else if (has2BeReadable().get()) {
      buffer.append("+r");
    }
    else {
      buffer.append("-r");
    }

    if (!has2BeWritable().isPresent()) {
      buffer.append("__");
    }
    else if (has2BeWritable().get()) {
      buffer.append("+w");
    }
    else {
      buffer.append("-w");
    }

    if (!has2BeExecutable().isPresent()) {
      buffer.append("__");
    }
    else if (has2BeExecutable().get()) {
      buffer.append("+x");
    }
    else {
      buffer.append("-x");
    }

    return MoreObjects.toStringHelper(this)
        .add("root", getRoot())
        .addValue(buffer)
        .add("directories", checkDirectories())
        .add("files", checkFiles())
        .add("modify", isAdjustFilePermissions()).toString();
  }
}
