/*
 * Activity for the suite metadata panel, filled by a single call that takes a SuiteInformation
 * object.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.SuiteMetaPropertiesWidget;
import de.mitalio.updater.utils.SuiteInformation;

public interface SuiteMetaPropertiesWidgetActivity extends Activity<SuiteMetaPropertiesWidget>,
        SuiteMetaPropertiesWidget.Presenter {

    void displaySuiteMetaProperties(SuiteInformation suiteMetaProperties);
}
