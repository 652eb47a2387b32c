package de.mitalio.updater.application.main.tasks;

import de.mitalio.updater.utils.DocType;

import java.net.URL;

/**
 * A document is something which can be shown to a user.
 */
public interface Doc {

    /**
     * @return the content of this document
     */
    String getContentAsString();

    /**
     * @return the title
     */
    String getTitle();

    /**
     * @return the type
     */
    DocType getType();

    /**
     * @return the affirmText
     */
    String getAffirmText();

    /**
     * @return the document location
     */
    URL getURL();
}
