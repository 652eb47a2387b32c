/*
 * Presenter for the main menu bar. It builds the bar through the UI factory, registers itself as
 * presenter, and forwards the about action to the UI manager. The constructor and the methods
 * check that the activity is not destroyed and runs on the UI thread.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.MainMenuBarWidgetActivity;
import de.mitalio.updater.application.main.ui.view.MainMenuBarWidget;

final class MainMenuBarWidgetActivityImpl extends AbstractWidgetActivity<MainMenuBarWidget>
		implements MainMenuBarWidgetActivity {
	
	public MainMenuBarWidgetActivityImpl(UIManager uimanager) {
		super(uimanager);
		reassureNotDestroyed();
		reassureExecutedInUIThread();
	}
	
	@Override
	protected final MainMenuBarWidget createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		return getUIManager().getUIFactory().createMainMenuBarWidget();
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
	public final void displayAbout() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// If no UI manager is present, Guava throws NullPointerException with "Missing ui
		// manager." before displayAbout is delegated.
		Preconditions.checkNotNull(getUIManager(), "Missing ui manager.");
		
		getUIManager().displayAbout();
	}
	
}
