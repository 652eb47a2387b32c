package de.mitalio.updater.application.main.ui.view;

/**
 * Top-level window. stretchCenterContent switches scaling of the component in the center on or
 * off.
 */
public interface MainWindow extends Window<MainWindow.Presenter> {

	/**
	 * Skaliert die Komponente im Zentrum.
	 * @param stretch <code>true</code> Falls die Komponente skaliert werden soll - ansonsten <code>false</code>.
	 */
	void stretchCenterContent(boolean stretch);

	public interface Presenter extends Window.Presenter<MainWindow> {

		// empty

	}

}
