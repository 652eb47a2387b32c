package de.mitalio.updater.application.main.ui.view;

import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.UIManager;

import javax.annotation.Nullable;
import javax.security.auth.Destroyable;

/**
 * Das View Objekt - "passive" darstellendes Objekt (GUI).
 */
public interface View<P extends View.Presenter<?>> extends Destroyable {

	/**
	 * After this call the presenter receives the view's GUI events. The welcome presenter passes
	 * itself here.
	 */
	void setPresenter(P presenter);

	/**
	 * Liefert den Presenter, welches es als Grundlage für dieses View bildet.
	 * @return der zu verwendende {@link Presenter}
	 * @see Presenter
	 */
	P getPresenter();

	Display getDisplay();

	// -------------------------------------------------------------------------------------------------------------------

	public interface Presenter<V extends View<?>> extends Destroyable {

		/**
		 * Liefert den UI Manager zurück, welcher das View realisiert (darstellt).
		 * 
		 * @return der UI Manager, welcher das View realisiert (darstellt).
		 */
		UIManager getUIManager();

		/**
		 * Each presenter holds one UI manager, through which it reaches the factory and the shared
		 * state. getView is nullable, so callers check it before use.
		 */
		void setUIManager(UIManager uiManager);

		/**
		 * Liefert den View zurück, welches es als Darstellung bildet.
		 * 
		 * @return der zu zeigende {@link View}
		 * @see View
		 */
		@Nullable
		V getView();

		/**
		 * Called once the view is displayed. The welcome presenter moves focus to the continue
		 * button here.
		 */
		void initializeOnDisplay();

		/**
		 * Der Presenter schließt seine Objekte ab. Diese Methode wird beim Schließen bzw. nach dem Schließen des Views aufgerufen.
		 */
		void shutdownOnClosingAndClosed();

		/**
		 * Zeigt eine Informationsmeldung.
		 * 
		 * @param title
		 *            die Überschrift der Informationsmeldung.
		 * @param message
		 *            die Informationsmeldung.
		 */
		void displayInformationMessage(String title, String message);

		/**
		 * Warnt vor bestimmten Prozessführungen.
		 * 
		 * @param title
		 *            die Überschrift der Warnung.
		 * @param message
		 *            die Warnung.
		 */
		void displayWarnMessage(String title, String message);

		/**
		 * Zeigt eine Fehlermeldung.
		 * 
		 * @param title
		 *            die Überschrift der Fehlermeldung.
		 * @param message
		 *            die Fehlermeldung.
		 */
		void displayErrorMessage(String title, String message);

	}
}
