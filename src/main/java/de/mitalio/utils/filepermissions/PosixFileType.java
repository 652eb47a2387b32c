package de.mitalio.utils.filepermissions;

/**
 * Enum which holds the possible types of filesystem entries for unix systems.
 */
public enum PosixFileType
{
	/**
	 * Enum literal used for file types denoting a directory.
	 */
	DIRECTORY,

	/**
	 * Enum literal used for file types denoting a symbolic link.
	 */
	SYMBOLIC_LINK,

	/**
	 * Enum literal used for file types which are not directories, symbolic links or regular files.
	 */
	OTHER,

	/**
	 * Enum literal used for file types denoting a regular file.
	 */
	REGULAR_FILE;
}
