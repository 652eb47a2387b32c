/*
 * Checked exception thrown by DataObjects.findNode when no node matches the DOI.
 */
package de.mitalio.updater.utils.dataobject;

public class NoSuchNodeException extends Exception {

	private static final long serialVersionUID = -5438466017914980057L;

}
