/*
 * Severity levels in ascending order; ErrorImpl.compareTo ranks errors by this ordinal.
 */
package de.mitalio.updater.application.main.errors;

public enum ErrorSeverityType {

	TRIVIAL, MINOR, DEFAULT, MAJOR, CRITICAL, BLOCKER;

}
