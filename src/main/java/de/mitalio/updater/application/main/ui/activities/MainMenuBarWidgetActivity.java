/*
 * Activity for the main menu bar; it adds nothing to the inherited message and presenter calls.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.MainMenuBarWidget;

public interface MainMenuBarWidgetActivity extends Activity<MainMenuBarWidget>, MainMenuBarWidget.Presenter {
}
