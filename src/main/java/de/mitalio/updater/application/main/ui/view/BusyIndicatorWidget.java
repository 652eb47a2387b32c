package de.mitalio.updater.application.main.ui.view;

/**
 * Zeigt Warte-Informationen an.
 */
public interface BusyIndicatorWidget extends Widget<BusyIndicatorWidget.Presenter> {

	/**
	 * Setzt den Anzeige-Text "Warte-Information" der Anwendung.
	 * @param waitCaption der "Warte-Information".
	 */
	void setCaption(String waitCaption);

	/**
	 * Setzt die erweiterte Beschreibung "Warte-Information" der Anwendung.
	 * @param waitDescription die erweiterte Beschreibung "Warte-Information".
	 */
	void setDescription(String waitDescription);

	// --------------------------------------------------------------------------------------------------

	public interface Presenter extends Widget.Presenter<BusyIndicatorWidget> {

		/**
		 * Setzt den Anzeige-Text "Warte-Information" der Anwendung.
		 * @param waitCaption der "Warte-Information".
		 */
		void setCaption(String waitCaption);

		/**
		 * Setzt die erweiterte Beschreibung "Warte-Information" der Anwendung.
		 * @param waitDescription die erweiterte Beschreibung "Warte-Information".
		 */
		void setDescription(String waitDescription);

	}

}
