package de.mitalio.updater.utils;

/**
 * The type of a document in a suite.
 *
 */
public enum DocType {

    /**
     * Declaration order fixes ordinal() and values(), so add new kinds at the end.
     */
    READ,
    AFFIRM;
}
