package de.mitalio.updater.application.main.manager;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link SummarizeStep} is showing all relevant {@link IError}s within
 * {@link Application}'s {@link IErrorManager} without waiting for being
 * allowed to continue.
 * 
 */
final class SummarizeStep extends AbstractManagerStep implements ManagerStep {

	/** The logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(SummarizeStep.class);

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.SUMMARIZESTEP_LABEL);
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected final boolean executeSubclass() {
		// Unlike the other display steps this does not wait for continue. It returns right after
		// showing the summary and publishing all errors.
		getManager().getUiManager().displaySummary();
		Application.ERROR_MANAGER.publishAll();
		return true;
	}

	@Override
	public final boolean hasIndividualErrors() {
		return false;
	}
}
