/*
 * Lists the keys read from a document's meta properties, each constant carrying its literal key
 * string, returned by getKey.
 */
package de.mitalio.updater.utils;

/**
 * The key types of a propertiesfile.
 *
 */
public enum DocMetaPropertyKeyType {

    TYPE("type"),

    TITLE("title"),

    AFFIRM_TEXT("affirmText"),

    HTML_FILE("htmlfile");

    private String key;

    private DocMetaPropertyKeyType(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
