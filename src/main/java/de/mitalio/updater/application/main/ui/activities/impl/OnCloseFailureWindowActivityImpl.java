/*
 * Presenter for the window shown when closing fails. It creates the window through the UI factory
 * and registers itself as presenter. Closing the window runs the base close handling and then
 * reports a continue-button press to the UI manager, so dismissing it moves the flow on the same
 * way the continue button does.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.OnCloseFailureWindowActivity;
import de.mitalio.updater.application.main.ui.view.OnCloseFailureWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class OnCloseFailureWindowActivityImpl extends AbstractWindowActivity<OnCloseFailureWindow>
		implements OnCloseFailureWindowActivity {
	
	public static final Logger LOGGER = LoggerFactory.getLogger(OnCloseFailureWindowActivityImpl.class);
	
	
	public OnCloseFailureWindowActivityImpl(UIManager uimanager) {
		super(uimanager);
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
	protected final OnCloseFailureWindow createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		return getUIManager().getUIFactory().createOnCloseFailureWindow();
	}
	
	@Override
	protected final void connectPresenter() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().setPresenter(this);
	}
	
	@Override
	public final void onClosingWindow() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// The base close handling runs first; only then is the continue press sent to the UI
		// manager.
		super.onClosingWindow();
		
		getUIManager().continueButtonPressed();
	}
	
}
