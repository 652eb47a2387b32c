/*
 * Activity for the welcome view; displayParameters takes no arguments, like the updater parameter
 * activity.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.WelcomeWidget;

public interface WelcomeWidgetActivity extends Activity<WelcomeWidget>, WelcomeWidget.Presenter {

    void displayParameters();
}
