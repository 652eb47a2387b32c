package de.mitalio.utils.nio;

import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public final class PosixFilePermissions {
	
	/**
	 * Mode 775 is every permission except OTHERS_WRITE.
	 */
	private static final Set<PosixFilePermission> MODE_775 = EnumSet
		.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_EXECUTE);
	/**
	 * allOf yields all nine constants, which equals mode 777.
	 */
	private static final Set<PosixFilePermission> MODE_777 = EnumSet.allOf(PosixFilePermission.class);
	/**
	 * READ, WRITE and EXECUTE each hold one permission for owner, group and others, which suits
	 * the add and remove methods in Files. For example, removing WRITE from 775 leaves 555.
	 */
	private static final Set<PosixFilePermission> READ = EnumSet
		.of(PosixFilePermission.OWNER_READ, PosixFilePermission.GROUP_READ, PosixFilePermission.OTHERS_READ);
	private static final Set<PosixFilePermission> WRITE = EnumSet
		.of(PosixFilePermission.OWNER_WRITE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.OTHERS_WRITE);
	private static final Set<PosixFilePermission> EXECUTE = EnumSet
		.of(PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.OTHERS_EXECUTE);
	
	/**
	 * Returns the set of all read permissions.
	 * 
	 * @return set of all read permissions
	 */
	public static final Set<PosixFilePermission> getAllRead () {
		return READ;
	}
	
	/**
	 * Returns the set of all write permissions.
	 * 
	 * @return set of all write permissions
	 */
	public static final Set<PosixFilePermission> getAllWrite () {
		return WRITE;
	}
	
	/**
	 * Returns the set of all execute permissions.
	 * 
	 * @return set of all execute permissions
	 */
	public static final Set<PosixFilePermission> getAllExecute () {
		return EXECUTE;
	}
	
	/**
	 * Returns the set of all file permissions according to mode 775.
	 * 
	 * @return set of all file permissions according to mode 775
	 */
	public static final Set<PosixFilePermission> getMode775 () {
		return MODE_775;
	}
	
	/**
	 * Returns the set of all file permissions according to mode 777.
	 * 
	 * @return set of all file permissions according to mode 777
	 */
	public static final Set<PosixFilePermission> getMode777 () {
		return MODE_777;
	}
	
	/**
	 * Don't use. This is just a convenience class that does not make sense to instantiate.
	 */
	private PosixFilePermissions () {}
	
}
