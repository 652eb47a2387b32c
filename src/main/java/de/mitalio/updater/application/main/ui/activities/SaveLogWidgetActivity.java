/*
 * Activity for the save-log widget, with no methods of its own.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.SaveLogWidget;

public interface SaveLogWidgetActivity extends Activity<SaveLogWidget>, SaveLogWidget.Presenter {

}
