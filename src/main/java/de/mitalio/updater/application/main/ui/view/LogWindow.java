/*
 * Log window view; its presenter adds nothing beyond the window-event callbacks.
 */
package de.mitalio.updater.application.main.ui.view;

public interface LogWindow extends Window<LogWindow.Presenter> {

	public interface Presenter extends Window.Presenter<LogWindow> {

		// empty

	}

}
