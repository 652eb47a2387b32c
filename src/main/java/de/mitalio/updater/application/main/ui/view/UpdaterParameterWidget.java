package de.mitalio.updater.application.main.ui.view;

import de.mitalio.updater.application.main.suitebundles.SuiteBundle;
import de.mitalio.updater.application.main.suitebundles.SuiteBundleElement;

/**
 * Parameter page of the updater. displayParameters receives the current decline state and the
 * bundle. The presenter is told when the upload agreement is toggled or a bundle element is
 * chosen, and it decides whether the continue button is enabled. The chosen element may be null,
 * so handlers must accept null.
 */
public interface UpdaterParameterWidget extends Widget<UpdaterParameterWidget.Presenter> {

	/**
	 * Zeigt die Parameter an.
	 * @param uploadDocumentsDeclined <code>true</code> Falls die Uploaddokumente nicht akzeptiert wurden - ansonsten <code>false</code>.
	 * @param suiteBundle das Suite-Bundle, dessen Parameter angezeigt werden.
	 */
	void displayParameters(boolean uploadDocumentsDeclined, SuiteBundle suiteBundle);


	// --------------------------------------------------------------------------------------------------
	
	public interface Presenter extends Widget.Presenter<UpdaterParameterWidget> {

		/**
		 * Angestossene Methode wenn sich die Zustimmung zu den Uploaddokumenten geändert hat.
		 * @param uploadDocumentsDeclined <code>true</code> Falls die Uploaddokumente nicht akzeptiert wurden - ansonsten <code>false</code>.
		 */
		void changeUploadAgreementDecline(boolean uploadDocumentsDeclined);

		/**
		 * Angestossene Methode wenn sich das gewählte Suite-Bundle-Element geändert hat. 
		 * @param suiteBundleElement das gewählte SuiteBundleElement. Kann <code>null</code> sein.
		 */
		void selectSuiteBundleElement(SuiteBundleElement suiteBundleElement);

		/**
		 * Setzt den Status vom Weiterknopf. 
		 * @param enabled <code>true</code> Falls der Weiterknopf aktiv ist - ansonsten <code>false</code>.
		 */
		void setContinueButtonEnabled(boolean enabled);

	}

}
