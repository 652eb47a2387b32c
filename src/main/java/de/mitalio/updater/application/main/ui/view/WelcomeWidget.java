package de.mitalio.updater.application.main.ui.view;

import de.mitalio.updater.application.main.suitebundles.SuiteBundle;

public interface WelcomeWidget extends Widget<WelcomeWidget.Presenter> {

	/**
	 * Setzt alle Parameter der Installation und zeigt alle bereits verfügbaren Information zum Suite-Bundle an
	 * @param suiteBundle das Suite-Bundle, basierend auf den UpdaterParameters.
	 */
	void displayParameters(SuiteBundle suiteBundle);

	// --------------------------------------------------------------------------------------------------

	public interface Presenter extends Widget.Presenter<WelcomeWidget> {

		/**
		 * The view asks for focus here, and the presenter forwards the request to the UI manager.
		 */
		void focusContinueButton();

	}

}
