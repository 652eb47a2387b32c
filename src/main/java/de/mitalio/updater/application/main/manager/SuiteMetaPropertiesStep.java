package de.mitalio.updater.application.main.manager;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link SuiteMetaPropertiesStep} represents showing {@link Suite} delivered
 * infos and waits for {@link Manager} being allowed to continue.
 * 
 */
final class SuiteMetaPropertiesStep extends AbstractManagerStep implements ManagerStep {

	/** The logger to use. */
	private static final Logger LOGGER = LoggerFactory.getLogger(SuiteMetaPropertiesStep.class);

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.SUITEMETAPROPERTIESSTEP_LABEL);
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected final boolean executeSubclass() {
		getManager().getUiManager().displaySuiteMetaProperties(getManager().getSuiteInformation());

		// This waits until continuing is allowed. The step then always reports success, since the
		// displayed suite information cannot fail it.
		waitForContinue();

		return true;
	}

	@Override
	public final boolean hasIndividualErrors() {
		return false;
	}
}
