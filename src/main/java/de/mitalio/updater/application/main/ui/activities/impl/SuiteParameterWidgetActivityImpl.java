/*
 * Presenter for the suite parameter form. It creates the widget through the UI factory, registers
 * itself as presenter, fills and locks the form through the view, and validates values as they are
 * entered. Whether a value is accepted, and whether the whole form is valid, decides the continue
 * button's state through the UI manager.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.SuiteParameterWidgetActivity;
import de.mitalio.updater.application.main.ui.view.SuiteParameterWidget;
import de.mitalio.updater.utils.AbstractSuiteParameterInformation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SuiteParameterWidgetActivityImpl extends AbstractWidgetActivity<SuiteParameterWidget>
		implements SuiteParameterWidgetActivity {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SuiteParameterWidgetActivityImpl.class);
	
	
	public SuiteParameterWidgetActivityImpl(UIManager uimanager) {
		super(uimanager);
		reassureNotDestroyed();
		reassureExecutedInUIThread();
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
	protected final SuiteParameterWidget createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		return getUIManager().getUIFactory().createSuiteParameterWidget();
	}
	
	@Override
	protected final void connectPresenter() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().setPresenter(this);
	}
	
	@Override
	public final <T> boolean setParameterValue(AbstractSuiteParameterInformation<T> parameter,
			T suggestedValue) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// The value is logged before validation, so rejected values also appear in the debug log.
		LOGGER.debug("Going to set current value for {}: {}", parameter, suggestedValue);
		
		// The parameter object itself decides whether to accept the value through setCurrentValue.
		// On rejection the continue button is disabled and false is returned. On acceptance the
		// button is left as it is; it is enabled again only through notfyValidityUpdate.
		if (parameter.setCurrentValue(suggestedValue)) {
			LOGGER.info("Set new value for {}", parameter);
			return true;
		} else {
			LOGGER.info("Rejected new value for {}", parameter);
			getUIManager().disableContinueButton();
			return false;
		}
	}
	
	@Override
	public final void lockForm() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().lockForm();
	}
	
	@Override
	public final void initForm(List<AbstractSuiteParameterInformation<?>> params) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().initForm(params);
	}
	
	@Override
	public void notfyValidityUpdate() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// This only ever enables the button. When the form is invalid nothing happens here, so
		// disabling depends on setParameterValue rejecting a value.
		if (getView().isFormValid()) {
			getUIManager().enableContinueButton();
		}
	}
	
}
