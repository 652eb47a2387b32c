/*
 * Presenter for the status widget. It creates the widget through the UI factory and registers
 * itself as presenter. It relays continue-button state, main-process progress and provision start,
 * progress, completion and failure updates to the view, and reports continue-button presses to the
 * UI manager. The constructor and every method except destroy check that the activity is alive and
 * on the UI thread.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.StatusWidgetActivity;
import de.mitalio.updater.application.main.ui.view.StatusWidget;

import javax.security.auth.DestroyFailedException;

final class StatusWidgetActivitiyImpl extends AbstractWidgetActivity<StatusWidget>
		implements StatusWidgetActivity {
	
	public StatusWidgetActivitiyImpl(UIManager uimanager) {
		super(uimanager);
		reassureNotDestroyed();
		reassureExecutedInUIThread();
	}
	
	@Override
	protected final StatusWidget createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		return getUIManager().getUIFactory().createStatusWidget();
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
	public final void enableContinueButton(boolean enabled) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().enableContinueButton(enabled);
	}
	
	@Override
	public final void focusContinueButton() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().focusContinueButton();
	}
	
	@Override
	public final void setProcessValue(Integer value, String processName) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// setProcessValue maps to the view's setMainProcessValue. The boxed Integer is passed on
		// as is, so a null value reaches the view unchanged.
		getView().setMainProcessValue(value, processName);
	}
	
	@Override
	public final void finishProcess(String label) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// Likewise, finishProcess maps to finishMainProcess on the view.
		getView().finishMainProcess(label);
	}
	
	@Override
	public final void continueButtonPressed() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getUIManager().continueButtonPressed();
	}
	
	/**
	 * The base destroy is called only while the activity is not yet destroyed, so a second destroy
	 * call does nothing. Because this method skips the lifecycle checks, it may also run off the
	 * UI thread.
	 */
	@Override
	public final void destroy() throws DestroyFailedException {
		if (!isDestroyed()) {
			super.destroy();
		}
	}
	
	@Override
	public final void changeContinueButtonLabel(String newLabel) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().changeLabelOfContinueButton(newLabel);
	}
	
	@Override
	public void startProvision(String label) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// The provision methods skip the update when getView() returns null instead of failing.
		// The other view calls in this class have no such check.
		if (getView() != null) {
			getView().startProvision(label);
		}
	}
	
	@Override
	public void completeProvision(double movingAverageBytesPerSecond, double averageBytesPerSecond, String label) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		if (getView() != null) {
			getView().completeProvision(movingAverageBytesPerSecond, averageBytesPerSecond, label);
		}
	}
	
	@Override
	public void progressProvision(double percentage, double movingAverageBytesPerSecond, double averageBytesPerSecond, String label) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		if (getView() != null) {
			// The percentage is passed on as given; this class does not check its range.
			getView().progressProvision(percentage, movingAverageBytesPerSecond, averageBytesPerSecond, label);
		}
	}
	
	@Override
	public void failProvision(String label) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		if (getView() != null) {
			getView().failProvision(label);
		}
	}
	
}
