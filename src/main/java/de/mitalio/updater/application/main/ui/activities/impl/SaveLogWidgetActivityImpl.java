/*
 * Presenter for the save-log widget. It creates the widget through the UI factory, registers
 * itself as presenter, and forwards save and close requests to the UI manager.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.SaveLogWidgetActivity;
import de.mitalio.updater.application.main.ui.view.SaveLogWidget;

import java.io.File;
import java.io.IOException;

final class SaveLogWidgetActivityImpl extends AbstractWidgetActivity<SaveLogWidget>
		implements SaveLogWidgetActivity {
	
	/**
	 * Holds the same widget that createViewInSubclass returns; it stays null until that method has
	 * run.
	 */
	private SaveLogWidget saveLogWidget;
	
	
	public SaveLogWidgetActivityImpl(UIManager uimanager) {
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
	protected final SaveLogWidget createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		this.saveLogWidget = getUIManager().getUIFactory().createSaveLogWidget();
		return saveLogWidget;
	}
	
	@Override
	protected final void connectPresenter() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().setPresenter(this);
	}
	
	@Override
	public final void closeWindow() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// Asks the UI manager to close the on-close-failure window, not a window of this widget's
		// own.
		getUIManager().closeOnCloseFailureWindow();
	}
	
	@Override
	public final void saveLog(File location) throws IOException {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// Any IOException from the UI manager is passed on to the caller.
		getUIManager().saveLog(location);
	}

}
