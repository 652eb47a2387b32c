/*
 * A checksum identified by its algorithm type and given as a hexadecimal string.
 */
package de.mitalio.updater.utils.dataobject;

public interface Checksum {

	public ChecksumType getType();

	public String toHexString();

}
