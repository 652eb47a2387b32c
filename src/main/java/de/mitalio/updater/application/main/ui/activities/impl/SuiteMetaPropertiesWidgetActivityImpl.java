/*
 * Presenter for the widget that shows a suite's meta properties. It creates the widget through the
 * UI factory, registers itself as presenter, and hands the SuiteInformation to the view for
 * display. The constructor and each method first check that the activity is not destroyed and runs
 * on the UI thread.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.SuiteMetaPropertiesWidgetActivity;
import de.mitalio.updater.application.main.ui.view.SuiteMetaPropertiesWidget;
import de.mitalio.updater.utils.SuiteInformation;

final class SuiteMetaPropertiesWidgetActivityImpl extends AbstractWidgetActivity<SuiteMetaPropertiesWidget>
		implements SuiteMetaPropertiesWidgetActivity {
	
	public SuiteMetaPropertiesWidgetActivityImpl(UIManager uimanager) {
		super(uimanager);
		reassureNotDestroyed();
		reassureExecutedInUIThread();
	}


	@Override
	protected final SuiteMetaPropertiesWidget createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		return getUIManager().getUIFactory().createSuiteMetaPropertiesWidget();
	}

	@Override
	protected final void connectPresenter() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().setPresenter(this);
	}
	
	@Override
	protected void initializeOnDisplaySubclass() {
		// Nothing to do here...
	}
	
	@Override
	protected void shutdownOnClosingSubclass() {
		// Nothing to do here...
	}
	
	@Override
	public final void displaySuiteMetaProperties(SuiteInformation suite) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// The suite object goes to the view unchanged; it is not checked for null here.
		getView().displaySuiteMetaProperties(suite);
	}
	
}
