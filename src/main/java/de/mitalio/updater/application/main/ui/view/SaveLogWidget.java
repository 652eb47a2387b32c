package de.mitalio.updater.application.main.ui.view;

import java.io.File;
import java.io.IOException;

public interface SaveLogWidget extends Widget<SaveLogWidget.Presenter> {

	/**
	 * The presenter, not the view, writes the log file and closes the window. saveLog may throw
	 * IOException.
	 */
	public interface Presenter extends Widget.Presenter<SaveLogWidget> {

		/**
		 * Schließt das Fenster.
		 */
		void closeWindow();

		/**
		 * Schreibt das LOG in die angegebene Datei.
		 * @param file die Datei wo das LOG gespeichert werden soll.
		 * @throws IOException
		 */
		void saveLog(File file) throws IOException;

	}

}
