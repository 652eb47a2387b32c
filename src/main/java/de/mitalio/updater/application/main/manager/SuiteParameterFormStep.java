/*
 * Shows the suite's parameter form, waits for the user to continue, then locks the form and always
 * returns true. When the suite reports no documents, the continue button is relabeled first, so
 * the user starts the run directly from this form.
 */
package de.mitalio.updater.application.main.manager;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link SuiteParameterFormStep} represents showing a {@link Suite}'s provided
 * parameters for given {@link Manager}.
 * 
 */
final class SuiteParameterFormStep extends AbstractManagerStep implements ManagerStep {

	/** The logger to use. */
	private static final Logger LOGGER = LoggerFactory.getLogger(SuiteParameterFormStep.class);

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.SUITEPARAMETERFORMSTEP_LABEL);
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected final boolean executeSubclass() {
		getManager().getUiManager().displaySuiteParametersForm();

		// An absent document count is treated as zero, so the button is relabeled Start both for a
		// count of 0 and for no count at all.
		if (Integer.valueOf(0).equals(getManager().getSuiteInformation().getDocumentCount().or(0))) {
			getManager().getUiManager().changeContinueButtonLabel("Start");
		}

		// The form is locked only after this wait returns, so the parameters stay editable until
		// the user continues.
		waitForContinue();

		getManager().getUiManager().lockSuiteParametersForm();

		return true;
	}

	@Override
	public final boolean hasIndividualErrors() {
		return false;
	}
}
