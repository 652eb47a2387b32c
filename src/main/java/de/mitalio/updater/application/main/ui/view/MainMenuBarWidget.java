package de.mitalio.updater.application.main.ui.view;

/**
 * Stellt bestimmte Men&uuml;-Eintr&auml;ge im Hauptfenster.
 */
public interface MainMenuBarWidget extends Widget<MainMenuBarWidget.Presenter> {

	/**
	 * The menu bar forwards only the about entry to its presenter.
	 */
	public interface Presenter extends Widget.Presenter<MainMenuBarWidget> {

		/**
		 * Startet den "about" Informationsdialog.
		 */
		void displayAbout();

	}

}
