/*
 * Base presenter contract tied to a view type: every activity can show information, warning and
 * error messages with a title.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.View;

public interface Activity<V extends View<?>> {

    void displayInformationMessage(String title, String message);
    void displayWarnMessage(String title, String message);
    void displayErrorMessage(String title, String message);
}
