/*
 * Presenter for the welcome widget: it has the UI manager's factory build the view, registers
 * itself as that view's presenter, focuses the continue button when displayed, and passes the
 * manager's suite bundle to the view on request. Every method except the empty shutdown hook first
 * runs the not-destroyed and UI-thread checks.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.suitebundles.SuiteBundle;
import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.WelcomeWidgetActivity;
import de.mitalio.updater.application.main.ui.view.WelcomeWidget;

final class WelcomeWidgetActivityImpl extends AbstractWidgetActivity<WelcomeWidget> implements WelcomeWidgetActivity {

	/**
	 * Stellt den Willkommensdialog dar, der die Parameter der Installation anzeigt.
	 * @param uiManager der UI Manager, über den ein View Objekt (GUI components) erstellt werden sollen. 
	 */
	public WelcomeWidgetActivityImpl(final UIManager uiManager) {
		super(uiManager);

		reassureNotDestroyed();
		reassureExecutedInUIThread();
	}

	@Override
	protected final WelcomeWidget createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();

		return getUIManager().getUIFactory().createWelcomeWidget();
	}

	@Override
	protected final void connectPresenter() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();

		// Registering itself lets the view call back into this presenter, for example to request
		// focus.
		getView().setPresenter(this);
	}

	@Override
	protected final void initializeOnDisplaySubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();

		focusContinueButton();
	}

	@Override
	protected void shutdownOnClosingSubclass() {
		// empty
	}

	@Override
	public final void focusContinueButton() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();

		// Delegated to the UI manager, since the welcome view offers no button method.
		getUIManager().focusContinueButton();
	}

	/**
	 * The bundle is read at call time, so the view shows whatever the manager holds then.
	 */
	@Override
	public void displayParameters() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();

		// Daten vom SuiteBundle beziehen
		final SuiteBundle suiteBundle = getUIManager().getSuiteBundle();

		// Parameter anzeigen
		getView().displayParameters(suiteBundle);
	}

}
