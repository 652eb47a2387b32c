package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.HTMLViewerWidget;

import java.net.URL;

public interface HTMLViewerWidgetActivity extends Activity<HTMLViewerWidget>, HTMLViewerWidget.Presenter {

    /**
     * Shows one document loaded from a URL, together with its title and affirm text.
     */
    void displayDocument(String title, URL url, String affirmText);
}
