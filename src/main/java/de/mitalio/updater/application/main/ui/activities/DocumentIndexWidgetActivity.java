/*
 * Activity for the document index: it receives the full list of titles, then is told by index
 * which document is active.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.DocumentIndexWidget;

import java.util.List;

public interface DocumentIndexWidgetActivity extends Activity<DocumentIndexWidget>, DocumentIndexWidget.Presenter {

    void setDocumentTitles(List<String> titles);

    void setActiveDocument(int activeDocument);
}
