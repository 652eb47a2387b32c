/*
 * Holds the result properties file name; the private constructor forbids instantiation.
 */
package de.mitalio.updater.utils.job.resultproperties;

public final class JobResultPropertiesConstants {
	public final static String RESULTPROPERTIES_FILENAME = "result.properties";
	
	private JobResultPropertiesConstants() {
		throw new AssertionError("no instance");
	}
}
