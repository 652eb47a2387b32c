/*
 * Window view whose presenter declares nothing beyond the inherited window-event callbacks.
 */
package de.mitalio.updater.application.main.ui.view;

public interface OnCloseFailureWindow extends Window<OnCloseFailureWindow.Presenter> {

	public interface Presenter extends Window.Presenter<OnCloseFailureWindow> {

		// empty

	}

}
