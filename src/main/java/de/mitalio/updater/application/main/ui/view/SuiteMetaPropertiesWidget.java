package de.mitalio.updater.application.main.ui.view;

import de.mitalio.updater.utils.SuiteInformation;

/**
 * Display of the property values of a SuiteInformation. The presenter has no callbacks, so the
 * widget sends no events back.
 */
public interface SuiteMetaPropertiesWidget extends Widget<SuiteMetaPropertiesWidget.Presenter> {
	
	/**
	 * Stellt Propertie-Werte im SuiteInformation da.
	 * @param suiteInformation die SuiteInformation. Darf nicht <code>null</code> sein.
	 */
	void displaySuiteMetaProperties(SuiteInformation suiteInformation);
	
	// --------------------------------------------------------------------------------------------------

	public interface Presenter extends Widget.Presenter<SuiteMetaPropertiesWidget> {

		// empty
	
	}

}
