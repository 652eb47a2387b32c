/*
 * Holds the RMI binding name and the lowest port for message servers.
 */
package de.mitalio.updater.utils.messaging;

public final class Constants {
	public final static String LOOKUP_NAME = "de/mitalio/updater/messaging/v1";
	public final static int MIN_PORT = 15500;

	private Constants() {
		throw new AssertionError("no instance");
	}
}
