package de.mitalio.updater.application.main.ui.view;

/**
 * Status area with the progress display and the continue button. The button starts disabled and is
 * enabled by finishMainProcess or enableContinueButton. For the provision steps, progress is given
 * as a percentage together with movingAverageBytesPerSecond and averageBytesPerSecond, and every
 * provision call carries the label of the transfer as a String. The presenter only hears about
 * presses of the continue button.
 */
public interface StatusWidget extends Widget<StatusWidget.Presenter> {

	/**
	 * Aktiviert oder deaktiviert den "Weiter"-Button.
	 * <p>
	 * Dieser wird standardm&auml;&szlig;ig deaktiviert - siehe {@link #finishMainProcess(String)}.
	 * 
	 * @param enabled <code>true</code> f&uuml;r die Aktivierung - ansonsten <code>false</code>.
	 */
	void enableContinueButton(boolean enabled);

	/**
	 * Setzt den Fokus auf den "Weiter"-Button.
	 */
	void focusContinueButton();

	/**
	 * Setzt den (Gesamt)Fortschritt innerhalb des Anwendungsprozesses inkl. Statusanzeige.<br>
	 * Wird normalerweise aus der Gesamtanzeige gerufen, und ist nicht ein Bruchteil dessen (bezieht speziell auf die Fortschrittsanzeige).
	 * 
	 * @param progressValue
	 *            der Fortschritt von <code>0</code> bis zum maximalen Wert.
	 * @param currentStatusValue
	 *            der aktuelle Status des Anwendungsprozesses.
	 */
	void setMainProcessValue(Integer progressValue, String currentStatusValue);

	/**
	 * Beendet den Anwendungsprozess inkl. Statusanzeige und aktiviert den "Weiter"-Button.
	 * 
	 * @param statusMessage
	 *            die Endstatusmeldung.
	 */
	void finishMainProcess(String statusMessage);

	/**
	 * Ändert das Label des "Weiter"-Buttons.
	 * 
	 * @param label
	 *            das neue Label des "Weiter"-Buttons.
	 */
	void changeLabelOfContinueButton(String label);

	/**
	 * Startet den Provisionierungsprozess
	 * @param label die Bezeichnung der &Uuml;bertragung (in der Fortschrittsanzeige)
	 */
	void startProvision(String label);
	
	/**
	 * Setzt den aktuellen Fortschritt des Provisionierungsprozesses.
	 * @param percentage der aktuelle Fortschritt in Prozent (Fortschrittsanzeige).
	 * @param movingAverageBytesPerSecond die aktuelle (gleitend gemittelte) &Uuml;bertragungsrate in Bytes pro Sekunde.
	 * @param label die Bezeichnung der &Uuml;bertragung.
	 */
	void progressProvision(double percentage, double movingAverageBytesPerSecond, double averageBytesPerSecond, String label);

	/**
	 * Beendet den Provisionierungsprozess.
	 * @param label die Bezeichnung der abgeschlossenen &Uuml;bertragung.
	 */
	void completeProvision(double movingAverageBytesPerSecond, double averageBytesPerSecond, String label);

	/**
	 * Beendet den Provisionierungsprozess - bei einem Fehler.
	 * @param statusMessage die Statusmeldung des Failover Provisionierungsprozesses.
	 */
	void failProvision(String statusMessage);

	// -------------------------------------------------------------------------------------------------------------------

	public interface Presenter extends Widget.Presenter<StatusWidget> {

		/**
		 * Angestossene Methode wenn der "Weiter"-Button gedr&uuml;ckt wurde.
		 */
		void continueButtonPressed();

	}

}
