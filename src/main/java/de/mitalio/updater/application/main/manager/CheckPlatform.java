/*
 * Manager step that warns through an HTML message when the OS is Windows, its architecture string
 * contains 64 and the VM architecture string does not. It never fails, because executeSubclass
 * ignores the check's result and returns true.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.utils.messaging.MessageType;
import de.mitalio.utils.OSType;
import de.mitalio.utils.OSUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CheckPlatform extends AbstractManagerStep implements ManagerStep {

	public final static Logger LOGGER = LoggerFactory.getLogger(CheckPlatform.class);

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	public String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.CHECKPLATFORM_LABEL);
	}

	@Override
	public boolean hasIndividualErrors() {
		return true;
	}

	@Override
	protected boolean executeSubclass() {
		Preconditions.checkNotNull(getManager(), "missing manager");

		checkPlatform();

		return true;
	}

	/**
	 * Warns if a 32 bit VM runs on a 64 bit Windows.
	 */
	private boolean checkPlatform() {
		boolean correctPlatform = true;
		final OSType os = OSUtils.getCurrentOS();

		// Matching is by substring, so any OS architecture text containing 64 counts, and any VM
		// architecture text without it triggers the warning.
		if (os.isWindows() && OSUtils.getOSArch().contains("64") && !OSUtils.getVMArch().contains("64")) {
			correctPlatform = false;
			final String message = I18N.getLocalizedString(ApplicationI18NKeyType.CHECKPLATFORM_MESSAGE);
			final String caption = I18N.getLocalizedString(ApplicationI18NKeyType.CHECKPLATFORM_CAPTION);
			getManager().getMessageManager()
			.createMessage()
			.withType(MessageType.WARN)
			.withCaption(caption)
			.withHTMLContent(message)
			.send();
		}
		// True means no warning was sent; executeSubclass discards this value.
		return correctPlatform;
	}

}
