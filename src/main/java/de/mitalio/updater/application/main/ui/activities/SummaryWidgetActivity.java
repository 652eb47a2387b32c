/*
 * Activity for the final summary, showing a success message or a failure message, each set by its
 * own call, together with the suite parameter descriptions.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.SummaryWidget;
import de.mitalio.updater.utils.AbstractSuiteParameterInformation;

import java.util.List;

public interface SummaryWidgetActivity extends Activity<SummaryWidget>, SummaryWidget.Presenter {

    void setSuccessMessage(String message);
    void setFailMessage(String message);

    void setParameters(List<AbstractSuiteParameterInformation<? extends Object>> suiteParameterInformations);
}
