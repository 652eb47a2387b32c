/*
 * Checked exception thrown when a node lacks a checksum of the requested type.
 */
package de.mitalio.updater.utils.dataobject;

public class NoSuchChecksumException extends Exception {

	private static final long serialVersionUID = -3111240568262460619L;

}
