/*
 * Window activity for the main window, with one extra switch that stretches the center content.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.MainWindow;

public interface MainWindowActivity extends WindowActivity<MainWindow>, MainWindow.Presenter{

    void stretchCenterContent(boolean stretch);
}
