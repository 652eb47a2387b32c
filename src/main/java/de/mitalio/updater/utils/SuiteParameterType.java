/*
 * Kinds of suite parameter; TEXT and SELECTION are the types passed up by the text and selection
 * parameter classes.
 */
package de.mitalio.updater.utils;

public enum SuiteParameterType {

	ACTIVATE,
	TEXT,
	SELECTION;

}
