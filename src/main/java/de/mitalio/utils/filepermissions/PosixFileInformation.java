package de.mitalio.utils.filepermissions;

import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/**
 * Interface which describes a single posix file.<br/>
 * The following elements are required:<br/>
 * - owner<br/>
 * - group<br/>
 * - the {@link de.mitalio.utils.filepermissions.PosixFileType} of the file<br/>
 * - the assigned file permissions<br/>
 */
public interface PosixFileInformation
{
	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	/**
	 * @return the file permissions.
	 */
	Set<PosixFilePermission> getFilePermissions();

	/**
	 * @return the file owner.
	 */
	String getOwner();

	/**
	 * @return the file group.
	 */
	String getGroup();

	/**
	 * @return the type of the file.
	 */
	PosixFileType getType();
}
