/*
 * An Error type carrying no message and no extra state.
 */
package de.mitalio.updater.utils.dataobject;

public class NoOwnerError extends Error {

	private static final long serialVersionUID = 3037667511526941881L;

}
