/*
 * Factory for the UI: it creates the widget and window views, shows plain, information, warning,
 * error and about dialogs, exposes the display, and builds a platform object for a given UI
 * manager. Activities reach it through the UI manager, as the welcome activity does when creating
 * its view.
 */
package de.mitalio.updater.application.main.ui.view;

import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.Initializable;
import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.utils.OSType;

public interface UIFactory extends Initializable {

	Display getDisplay();

	DocumentIndexWidget createDocumentIndexWidget();

	HTMLViewerWidget createHTMLViewerWidget();

	JobsStatusBoardWidget createJobsStatusBoardWidget();

	StatusWidget createStatusWidget();

	/**
	 * The only creator that takes the operating system type.
	 */
	UpdaterParameterWidget createParameterWidget(OSType osType);

	SuiteMetaPropertiesWidget createSuiteMetaPropertiesWidget();

	WelcomeWidget createWelcomeWidget();

	MainMenuBarWidget createMainMenuBarWidget();

	SummaryWidget createSummaryWidget();

	SuiteParameterWidget createSuiteParameterWidget();

	BusyIndicatorWidget createBusyIndicatorWidget();

	SaveLogWidget createSaveLogWidget();

	OnCloseFailureWindow createOnCloseFailureWindow();

	MainWindow createMainWindow();

	void displayPlainMessage(String title, String message);

	void displayInformationMessage(String title, String message);

	void displayWarnMessage(String title, String message);

	void displayErrorMessage(String title, String message);

	void displayAboutDialog();

	/**
	 * The platform receives the UI manager so it can work with the rest of the UI.
	 */
	Platform createPlatform(UIManager uiManager);

}
