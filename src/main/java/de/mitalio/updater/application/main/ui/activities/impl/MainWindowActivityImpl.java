/*
 * Presenter for the main window. It creates the window through the UI factory, registers itself as
 * presenter, and forwards center-content stretching to the view. A close request either aborts the
 * run or is refused with a warning, depending on what the UI manager reports.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.MainWindowActivity;
import de.mitalio.updater.application.main.ui.view.MainWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class MainWindowActivityImpl extends AbstractWindowActivity<MainWindow> implements MainWindowActivity {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(MainWindowActivityImpl.class);
	
	
	public MainWindowActivityImpl(UIManager uimanager) {
		super(uimanager);
	}
	
	
	@Override
	protected final MainWindow createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		return getUIManager().getUIFactory().createMainWindow();
	}
	
	@Override
	protected final void connectPresenter() {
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
	public final void onClosingWindow() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// When aborting is allowed, silent mode is switched on before abort() runs. Otherwise a
		// German warning, built around the localized application name, says the application cannot
		// be closed now, and the window stays open.
		if (getUIManager().isAbortable()) {
			getUIManager().setSilentMode(true);
			getUIManager().abort();
		} else {
			getUIManager().getUIFactory().displayWarnMessage("Beenden nicht möglich", "Der " + Application.I18N.getLocalizedString(ApplicationI18NKeyType.APPLICATION_NAME) + " kann derzeit nicht beendet werden.");
		}
	}
	
	@Override
	public final void stretchCenterContent(boolean yesNo) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().stretchCenterContent(yesNo);
	}
}
