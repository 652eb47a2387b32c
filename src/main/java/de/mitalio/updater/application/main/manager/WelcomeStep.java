/*
 * A manager step that asks the manager's UI manager to display the welcome screen and then calls
 * waitForContinue, always reporting success.
 */
package de.mitalio.updater.application.main.manager;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays welcome screen.
 * 
 *         Waits for user input.
 * 
 */
final class WelcomeStep extends AbstractManagerStep implements ManagerStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(WelcomeStep.class);

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.WELCOMESTEP_LABEL);
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected final boolean executeSubclass() {
		getManager().getUiManager().displayWelcome();
		waitForContinue();
		// The result never depends on what was shown or how waitForContinue returned.
		return true;
	}

	@Override
	public final boolean hasIndividualErrors() {
		// Unlike UpdaterParameterStep, this step reports no individual errors.
		return false;
	}
}
