/*
 * Holds two fixed, shared, immutable sets of NIO ACL entry permissions: one holds every
 * AclEntryPermission, and the default one leaves out the permissions to write attributes, named
 * attributes, the ACL and the owner, as well as SYNCHRONIZE.
 */
package de.mitalio.utils.nio;

import com.google.common.collect.ImmutableSet;

import java.nio.file.attribute.AclEntryPermission;
import java.util.Set;

public final class AclEntryPermissions {

  /**
   * ADD_FILE and WRITE_DATA are the same enum constant in java.nio, so this set holds nine
   * distinct entries.
   */
  private static final Set<AclEntryPermission> DEFAULT_MITALIO_ACL_PERMISSIONS = ImmutableSet.of(
      AclEntryPermission.ADD_FILE,
      AclEntryPermission.ADD_SUBDIRECTORY,
      AclEntryPermission.DELETE,
      AclEntryPermission.DELETE_CHILD,
      AclEntryPermission.READ_DATA,
      AclEntryPermission.WRITE_DATA,
      AclEntryPermission.READ_ATTRIBUTES,
      AclEntryPermission.READ_NAMED_ATTRS,
      AclEntryPermission.READ_ACL,
      AclEntryPermission.EXECUTE);

  private static final Set<AclEntryPermission> ALL_ACL_PERMISSIONS = ImmutableSet.copyOf(AclEntryPermission.values());

  public static Set<AclEntryPermission> getMitalioDefaultPermissions() {
    return DEFAULT_MITALIO_ACL_PERMISSIONS;
  }

  public static Set<AclEntryPermission> getAllPermissions() {
    return ALL_ACL_PERMISSIONS;
  }

  private AclEntryPermissions() {
  }

}
