/*
 * Holds a POSIX file's type, permission set, owner and group. All four are required non-null,
 * which lets equals and hashCode use them without null checks. Instances compare by value over all
 * four fields. The set is stored as passed, so later changes to it by the caller show through
 * getFilePermissions.
 */
package de.mitalio.utils.filepermissions;

import com.google.common.base.Preconditions;

import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

public class DefaultPosixFileInformation implements PosixFileInformation {
  private final Set<PosixFilePermission> permissions;
  private final String group;
  private final String owner;
  private final PosixFileType posixFileType;

  /**
   * Parameters come in the order owner then group. Any null argument throws NullPointerException.
   */
  public DefaultPosixFileInformation(final PosixFileType posixFileType, final Set<PosixFilePermission> permissions, final String owner, final String group) {
    this.posixFileType = Preconditions.checkNotNull(posixFileType);
    this.permissions = Preconditions.checkNotNull(permissions);
    this.group = Preconditions.checkNotNull(group);
    this.owner = Preconditions.checkNotNull(owner);
  }

  @Override
  public Set<PosixFilePermission> getFilePermissions() {
    return permissions;
  }

  @Override
  public String getOwner() {
    return owner;
  }

  @Override
  public String getGroup() {
    return group;
  }

  @Override
  public PosixFileType getType() {
    return posixFileType;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact classes means an instance of a subclass is never equal to an instance of
    // this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final DefaultPosixFileInformation that = (DefaultPosixFileInformation) o;

    if (!group.equals(that.group)) {
      return false;
    }
    if (!owner.equals(that.owner)) {
      return false;
    }
    if (!permissions.equals(that.permissions)) {
      return false;
    }
    // The type is compared by identity, not with equals.
    if (posixFileType != that.posixFileType) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Mixes permissions, group, owner and type with the usual multiplier 31. Every field used here
    // is also compared in equals, so equal objects get equal hashes.
    int result = permissions.hashCode();
    result = 31 * result + group.hashCode();
    result = 31 * result + owner.hashCode();
    result = 31 * result + posixFileType.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "DefaultPosixFileInformation{" +
        "permissions=" + this.permissions +
        ", group='" + this.group + '\'' +
        ", owner='" + this.owner + '\'' +
        ", posixFileType=" + this.posixFileType +
        '}';
  }
}
