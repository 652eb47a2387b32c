/*
 * Manager step that re-applies the manager's current environment by running an external
 * switch-environment command, then reads the environment again and sends an advice message when it
 * is not RELEASE. The step always reports success, and since hasIndividualErrors returns true, no
 * generic failure error is raised for it.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.utils.messaging.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CheckEnvironment extends AbstractManagerStep implements ManagerStep {

	public final static Logger LOGGER = LoggerFactory.getLogger(CheckEnvironment.class);

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	@Override
	public String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.CHECKENV_LABEL);
	}

	@Override
	public boolean hasIndividualErrors() {
		return true;
	}

	@Override
	protected boolean executeSubclass() {
		Preconditions.checkNotNull(getManager(), "missing manager");

		checkEnvironment();

		return true;
	}

	/**
	 * Switches to the current environment and informs the user if it's not 'release'
	 */
	private void checkEnvironment() {
		Preconditions.checkNotNull(getManager(), "missing manager");
		final UpdateManager manager = getManager();
		if (null == manager) {
			throw new IllegalStateException("Manager is null after null check. This should not happen.");
		}

		EnvironmentOption currentEnvironment = manager.getEnvironment();
		LOGGER.info("Current environment: {}", currentEnvironment);
		// switch to the current environment before reading it again
		final String switchEnvCommandLine = "charly-server manage switch-environment -environment " + currentEnvironment.name().toLowerCase();
		// A failed command ends the check with no second read and no message, while
		// executeSubclass still returns true.
		if (!CommandlineUtils.executeCommand(switchEnvCommandLine, "switch-environment")) {
			return;
		}
		// Read again after the switch so the message and the RELEASE test use the value the
		// manager reports now.
		currentEnvironment = manager.getEnvironment();
		LOGGER.info("Current environment: {}", currentEnvironment);

		final String message = String.format(I18N.getLocalizedString(ApplicationI18NKeyType.CHECKENV_MESSAGE), currentEnvironment);
		final String caption = I18N.getLocalizedString(ApplicationI18NKeyType.CHECKENV_CAPTION);
		if (currentEnvironment != EnvironmentOption.RELEASE) {
			getManager().getMessageManager()
			.createMessage()
			.withType(MessageType.ADVICE)
			.withCaption(caption)
			.withHTMLContent(message)

			.send();
		}
	}

}
