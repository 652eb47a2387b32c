/*
 * Activity for the updater parameter view; displayParameters shows them and takes no arguments.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.UpdaterParameterWidget;

public interface UpdaterParameterWidgetActivity extends Activity<UpdaterParameterWidget>, UpdaterParameterWidget.Presenter {

    void displayParameters();
}
