package de.mitalio.updater.application.main.manager;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prompts user to enter updater configuration parameters.
 * 
 *         Displays the updater parameters form for the current OS and waits for the user to continue.
 * 
 */
final class UpdaterParameterStep extends AbstractManagerStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(UpdaterParameterStep.class);

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.UPDATERPARAMETERSTEP_LABEL);
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected final boolean executeSubclass() {
		this.getManager().getUiManager().displayUpdaterParametersForm(getManager().getCurrentOS());
		this.waitForContinue(false);
		return true;
	}

	@Override
	public final boolean hasIndividualErrors() {
		return true;
	}
}
