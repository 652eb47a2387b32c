/*
 * Activity for the suite parameter form: initForm builds it from parameter descriptions of any
 * value type, and lockForm locks it afterwards.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.SuiteParameterWidget;
import de.mitalio.updater.utils.AbstractSuiteParameterInformation;

import java.util.List;

public interface SuiteParameterWidgetActivity extends Activity<SuiteParameterWidget>, SuiteParameterWidget.Presenter {

    void initForm(List<AbstractSuiteParameterInformation<? extends Object>> suiteParameterInformations);

    void lockForm();
}
