package de.mitalio.updater.application.main.ui.view;

import de.mitalio.updater.utils.AbstractSuiteParameterInformation;

import java.util.List;

/**
 * Form for suite parameters. The view pushes each edit to the presenter through setParameterValue
 * and signals validity changes through notfyValidityUpdate.
 */
public interface SuiteParameterWidget extends Widget<SuiteParameterWidget.Presenter> {
	
	/**
	 * Builds the form from the parameter list. This must happen before lockForm or isFormValid can
	 * refer to its fields.
	 */
	void initForm(List<AbstractSuiteParameterInformation<?>> parameters);

	/**
	 * Sperrt den Parameterdialog (macht ihn unver&auml;nderbar).
	 */
	void lockForm();
	
	/**
	 * Liefert den Status auf g&uuml;ltige Formulariergebnisse - dem Inhalt der Propertywerte.
	 * @return <code>true</code> falls sich das Formular im Ergebnis g&uuml;ltiger Werte befindet - ansonsten <code>false</code>.
	 */
	boolean isFormValid();

	// --------------------------------------------------------------------------------------------------

	public interface Presenter extends Widget.Presenter<SuiteParameterWidget> {

		<T> boolean setParameterValue(AbstractSuiteParameterInformation<T> parameter, T value);

		/**
		 * Teilt mit, dass sich die G&uuml;ltigkeit des Formulars ge&auml;ndert hat.
		 */
		void notfyValidityUpdate();

	}

}
