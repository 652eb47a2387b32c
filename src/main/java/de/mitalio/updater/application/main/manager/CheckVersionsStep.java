/*
 * Checks whether the running operating system is new enough for the updater. The step first shows
 * a busy indicator with a welcome text. It then compares the reported version against fixed
 * minimums for Windows and Mac OS, major part first and then minor. A failed comparison is logged
 * and raised through the application's error manager with the raw version and an OS name. Linux
 * and unknown systems pass without any comparison, and an empty version fails.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.utils.OSType;
import de.mitalio.utils.OSUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Step to check whether the current OS version is supported.
 */
final class CheckVersionsStep extends AbstractManagerStep implements ManagerStep {
	
	/**
	 * Minimum as {major, minor}, and only these two entries are compared. {5, 1} accepts 5.1, 5.2
	 * and 6.0 but rejects 5.0.
	 */
	public static final int[] MIN_WIN_VERSION = { 5, 1 };
	public static final int[] MIN_MAC_VERSION = { 10, 6 };
	
	@Override
	protected final boolean executeSubclass() {
		Preconditions.checkNotNull(getManager(), "missing manager");
		Preconditions.checkNotNull(getManager().getUiManager(), "missing UI-manager");
				getManager().getUiManager().displayBusyIndicator("Willkommen beim charly-Updater",
				"Bitte haben Sie einen Moment Geduld, während der charly-Updater die Update-Inhalte vorbereitet...");
		
		return checkOSVersion();
	}
	
	/**
	 * Only accepts Windows versions >= {@link #MIN_WIN_VERSION} and Mac OS versions >= {@link #MIN_MAC_VERSION}.
	 * Linux versions are not evaluated.
	 *
	 * @return whether the current os version is supported or not
	 */
	private boolean checkOSVersion() {
		boolean correctVersion = true;
		final String[] osVersion = OSUtils.getOSVersion();
		final OSType os = OSUtils.getCurrentOS();
		
		String myOSVersion = "";
		
		// An empty version fails the step but is only logged, with no error raised through the
		// error manager on this path.
		if (osVersion.length == 0) {
			LOGGER.error("OS version can not be found. You need at least version " + Arrays.toString(MIN_WIN_VERSION)
					+ "(Windows) or " + Arrays.toString(MIN_MAC_VERSION) + " (Mac OS).");
			correctVersion = false;
		} else if (os.equals(OSType.LINUX)) {
			LOGGER.warn("OS version " + Arrays.deepToString(osVersion) + " (" + OSType.LINUX
					+ ") can not be evaluated, it is not supported.");
		} else {
			
			// at least major and minor part, missing parts count as 0
			final int[] ints = new int[Math.max(osVersion.length, 2)];
			ints[0] = 0;
			ints[1] = 0;
			// Parts that cannot be parsed stay 0. Example: Mac OS reporting {"10","5","8"} gives
			// {10,5,8}; the major part equals 10 and minor 5 < 6, so it fails. A single part
			// {"10"} is read as 10.0 and fails too.
			for (int i = 0; i < osVersion.length; i++) {
				try {
					ints[i] = Integer.parseInt(osVersion[i]);
				} catch (final NumberFormatException e) {
					LOGGER.warn("String " + osVersion[i] + " cannot be parsed as an integer.", e);
				}
			}
			if (os.equals(OSType.WINDOWS)) {
				if (ints[0] < MIN_WIN_VERSION[0]) {
					correctVersion = false;
				} else if ((ints[0] == MIN_WIN_VERSION[0]) && (ints[1] < MIN_WIN_VERSION[1])) {
					correctVersion = false;
				}
				myOSVersion = "Windows";
			} else if (os.equals(OSType.MACOSX)) {
				if (ints[0] < MIN_MAC_VERSION[0]) {
					correctVersion = false;
				} else if ((ints[0] == MIN_MAC_VERSION[0]) && (ints[1] < MIN_MAC_VERSION[1])) {
					correctVersion = false;
				}
				myOSVersion = "Mac OSX";
			} else {
				// Any other OS gets no comparison and stays supported; the name only feeds the
				// error arguments below.
				myOSVersion = "<Unbekannt>";
			}
			if (correctVersion) {
				LOGGER.info("The os version " + Arrays.deepToString(osVersion) + " is compatible.");
			} else {
				LOGGER.error("The os version " + Arrays.deepToString(osVersion)
						+ " is not supported. You need at least version " + Arrays.toString(MIN_WIN_VERSION)
						+ "(Windows) or " + Arrays.toString(MIN_MAC_VERSION) + " (Mac OS).");
				// The error carries the version string and the OS name as its two arguments, in
				// that order.
				Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_CHECKVERSIONSSTEP_FAILED)
				.addArgument(Arrays.deepToString(osVersion)).addArgument(myOSVersion).now().build();
			}
		}
		return correctVersion;
	}
	
	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.CHECKVERSIONSSTEP_LABEL);
	}
	
	@Override
	public final boolean hasIndividualErrors() {
		return false;
	}
	
	public static final Logger LOGGER = LoggerFactory.getLogger(CheckVersionsStep.class);
	
	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}
	
}
