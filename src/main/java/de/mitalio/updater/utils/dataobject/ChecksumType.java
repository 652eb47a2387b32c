/*
 * Supported checksum algorithms, used as keys of node checksum maps; MD5 is the only constant.
 */
package de.mitalio.updater.utils.dataobject;

public enum ChecksumType {

	MD5

}
