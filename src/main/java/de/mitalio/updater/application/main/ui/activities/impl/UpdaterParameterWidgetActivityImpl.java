/*
 * Presenter for the updater parameter widget. It creates the widget through the UI factory for the
 * current operating system, registers itself as presenter, and moves data both ways between the
 * view and the UI manager. The view's choices (upload-agreement decline, selected suite bundle
 * element, continue-button state) go to the UI manager. displayParameters reads the suite bundle
 * and the decline flag back and hands them to the view.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.suitebundles.SuiteBundle;
import de.mitalio.updater.application.main.suitebundles.SuiteBundleElement;
import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.UpdaterParameterWidgetActivity;
import de.mitalio.updater.application.main.ui.view.UpdaterParameterWidget;
import de.mitalio.utils.OSUtils;
import de.mitalio.utils.annotations.NonFinalForMocking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike the sibling activities, this class is not final; its annotation marks it as open for
 * mocking.
 */
@NonFinalForMocking
class UpdaterParameterWidgetActivityImpl extends AbstractWidgetActivity<UpdaterParameterWidget>
		implements UpdaterParameterWidgetActivity {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(UpdaterParameterWidgetActivityImpl.class);
	
	
	public UpdaterParameterWidgetActivityImpl(UIManager uimanager) {
		super(uimanager);
		reassureNotDestroyed();
		reassureExecutedInUIThread();
	}
	
	
	@Override
	protected final UpdaterParameterWidget createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// The factory receives the operating system reported by OSUtils, so the widget created
		// depends on the platform the updater runs on.
		return getUIManager().getUIFactory().createParameterWidget(OSUtils.getCurrentOS());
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
	public final void changeUploadAgreementDecline(boolean uaDecline) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		LOGGER.trace("New upload agreement decline: {}", uaDecline);
		getUIManager().changeUploadAgreementDecline(uaDecline);
	}
	
	@Override
	public void selectSuiteBundleElement(SuiteBundleElement sbe) {
		// The null check runs before the lifecycle checks, so a null element fails with
		// NullPointerException even on a destroyed activity or a non-UI thread.
		Preconditions.checkNotNull(sbe, "SuiteBundleElement must not be null");
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getUIManager().selectSuiteBundleElement(sbe);
	}
	
	@Override
	public void setContinueButtonEnabled(boolean enable) {
		// Maps one boolean onto the UI manager's separate enable and disable calls. Unlike the
		// other methods, it runs no destroyed or thread check.
		if (enable) {
			getUIManager().enableContinueButton();
		} else {
			getUIManager().disableContinueButton();
		}
	}
	
	@Override
	public final void displayParameters() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// Both values are read from the UI manager at call time, so calling this again after a
		// selection or decline change shows the view the current values.
		SuiteBundle suiteBundle = getUIManager().getSuiteBundle();
		boolean uaDecline = getUIManager().getUploadAgreementDecline();
		
		getView().displayParameters(uaDecline, suiteBundle);
	}
	
}
