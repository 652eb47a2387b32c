package de.mitalio.updater.application.main.ui.view;

import de.mitalio.updater.utils.AbstractSuiteParameterInformation;

import java.util.List;

/**
 * Shows the installation result. Call setSuccess first; only the matching message is meant to be
 * shown, setSuccessMessage for true and setFailMessage for false.
 */
public interface SummaryWidget extends Widget<SummaryWidget.Presenter> {

	/**
	 * Setzt das Ergebnis der Installation.
	 * @param success wenn das Ergebnis der Installation ok ist ansonsten <code>false</code>.
	 */
	void setSuccess(boolean success);

	/**
	 * Setzt die Erfolgsmeldung. Nur wenn {@link #setSuccess(boolean) success} <code>true</code> ist.
	 * @param message die Erfolgsmeldung für die Installation.
	 */
	void setSuccessMessage(String message);

	/**
	 * Setzt die Fehlermeldung. Nur wenn {@link #setSuccess(boolean) success} <code>false</code> ist.
	 * @param message die Fehlermeldung.
	 */
	void setFailMessage(String message);

	/**
	 * Lists the given suite parameters alongside the result.
	 */
	void setParameters(List<AbstractSuiteParameterInformation<?>> parameters);

	// --------------------------------------------------------------------------------------------------

	public interface Presenter extends Widget.Presenter<SummaryWidget> {

		// empty

	}

}
