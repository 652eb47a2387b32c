/*
 * Shared constants: a pair of port bounds and the separator that joins DOI parts, so test and
 * app.exe become test/app.exe.
 */
package de.mitalio.updater.utils.dataobject;

public class DOConstants {

	public static final int MIN_PORT = 15000;
	public static final int MAX_PORT = 49151;

	public static final String DOI_PATH_SEPARATOR = "/";

	private DOConstants() {
		throw new AssertionError("no instance");
	}

}
