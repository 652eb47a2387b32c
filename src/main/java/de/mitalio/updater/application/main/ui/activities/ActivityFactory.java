/*
 * Creates one activity for each screen element: the content widgets, the busy indicator, the menu
 * bar and the two windows. The factory itself follows the Initializable lifecycle.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.Initializable;
import de.mitalio.updater.application.main.ui.UIManager;

public interface ActivityFactory extends Initializable {

    UIManager getUIManager();
    /**
     * The factory and the UIManager refer to each other: UIManager exposes getActivityFactory,
     * while this setter stores the manager here.
     */
    void setUIManager(UIManager uiManager);

    DocumentIndexWidgetActivity createDocumentIndexWidgetActivity();
    HTMLViewerWidgetActivity createHTMLViewerWidgetActivity();
    JobsStatusBoardWidgetActivity createJobStatusBoardWidgetActivity();
    StatusWidgetActivity createStatusWidgetActivity();
    SuiteMetaPropertiesWidgetActivity createSuiteMetaPropertiesWidgetActivity();
    WelcomeWidgetActivity createWelcomeWidgetActivity();
    UpdaterParameterWidgetActivity createUpdaterParameterWidgetActivity();
    SuiteParameterWidgetActivity createSuiteParameterWidgetActivity();
    SummaryWidgetActivity createSummaryWidgetActivity();
    SaveLogWidgetActivity createSaveLogWidgetActivity();

    BusyIndicatorWidgetActivity createBusyIndicatorWidgetActivity();

    MainMenuBarWidgetActivity createMainMenuBarWidgetActivity();

    MainWindowActivity createMainWindowActivity();

    OnCloseFailureWindowActivity createOnCloseFailureWindowActivity();

}
