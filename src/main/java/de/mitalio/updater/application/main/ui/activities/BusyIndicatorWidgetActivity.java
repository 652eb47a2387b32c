/*
 * Activity for the busy indicator, joining the base message calls with the widget's presenter
 * contract; it adds nothing else.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.BusyIndicatorWidget;

public interface BusyIndicatorWidgetActivity extends Activity<BusyIndicatorWidget>, BusyIndicatorWidget.Presenter {

}
