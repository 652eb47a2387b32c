package de.mitalio.updater.application.main.ui.view;

/**
 * Status area with the progress display and the continue button. The button starts disabled and is
 * enabled by finishMainProcess or enableContinueButton. For the provision steps, progress is given
 * as currentProvisionValue out of maxProvisionValue. startProvision takes its end value as a
 * String, while progressProvision and completeProvision take doubles, so callers convert
 * accordingly. The presenter only hears about presses of the continue button.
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
	 * @param maxProvisionValue der Fortschrittswert wo der Provisionierungsprozess endet (in der Fortschrittsanzeige)
	 */
	void startProvision(String maxProvisionValue);
	
	/**
	 * Setzt den aktuellen Fortschritt des Provisionierungsprozesses.
	 * @param currentProvisionValue der aktuelle Wert (Fortschrittsanzeige).
	 * @param maxProvisionValue der maximale Fortschrittswert wo der Provisionierungsprozess endet (in der Fortschrittsanzeige).
	 * @param statusMessage die aktuelle Statusmeldung des Provisionierungsprozesses.
	 */
	void progressProvision(double currentProvisionValue, double maxProvisionValue, double stepPart, String statusMessage);

	/**
	 * Beendet den Provisionierungsprozess.
	 * @param statusMessage die Endstatusmeldung des Provisionierungsprozesses.
	 */
	void completeProvision(double currentProvisionValue, double maxProvisionValue, String statusMessage);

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
