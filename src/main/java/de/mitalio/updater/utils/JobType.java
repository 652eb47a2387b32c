/*
 * Distinguishes the two kinds of job, JAR and SCRIPT.
 */
package de.mitalio.updater.utils;

public enum JobType {

	JAR, SCRIPT;

}
