package de.mitalio.updater.application.main.manager;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.utils.OSType;
import de.mitalio.utils.OSUtils;
import de.mitalio.utils.Terminals;
import de.mitalio.utils.nio.Files;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This manager step detects and logs as much information about the currently used
 * system as possible. Having this data in charlys log can be very useful when
 * trying to identify machine-dependent issues later on.
 */
final class SystemInformationStep extends AbstractManagerStep implements ManagerStep {
	
	/** Name of the system info log file */
	private static final String SYSTEM_INFO_LOG = "systemInfo.log";

	/** The logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(SystemInformationStep.class);

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.SYSTEMINFORMATIONSTEP_LABEL);
	}
	
	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}
	
	/**
	 * Writes all the data that is included in the passed strings to a log file.
	 * The resulting log file will be located within the manager's meta directory.
	 * 
	 * @param javaInfo the java info to include in log file
	 * @param systemInfo the system info to include in log file
	 * @param networkInfo the network info to include in log file
	 * @return true iff writing the log file succeeded.
	 */
	private boolean writeSystemInformationLogFile(final String javaInfo, final String systemInfo, final String networkInfo) {
		boolean sucess = true;
		// The file is always rewritten from scratch. If the old one cannot be deleted, nothing is
		// written and false is returned.
		final Path systemInfoFile = getManager().getMetaDirectory().resolve(SYSTEM_INFO_LOG);
		
		try {
			// delete old system info file if it exists
			Files.deleteAnyway(systemInfoFile);
		} catch(IOException e) {
			LOGGER.error("Failed to delete old system info file at {}", systemInfoFile, e);
			return false;
		}
				
		try {
			final Set<Map.Entry<Object, Object>> set = System.getProperties().entrySet();
			final List<String> content = Lists.newArrayList();
			content.add("----- systemProperties - START: -----------------------------------------------------------------------" + "\n\n");
			for (Map.Entry<Object, Object> entry : set) {
				content.add(entry.getKey() + " = \"" + entry.getValue() + "\"" + "\n");
			}
			content.add("\n\n----- systemProperties - END: -------------------------------------------------------------------------" + "\n\n\n");
			content.add("----- javaInfo - START: -----------------------------------------------------------------------" + "\n\n");
			content.add(javaInfo);
			content.add("\n\n----- javaInfo - END: -------------------------------------------------------------------------" + "\n\n\n");
			content.add("----- systemInfo - START: -----------------------------------------------------------------------" + "\n\n");
			content.add(systemInfo);
			content.add("\n\n----- systemInfo - END: -------------------------------------------------------------------------" + "\n\n\n");
			content.add("----- networkInfo - START: -----------------------------------------------------------------------" + "\n\n");
			content.add(networkInfo);
			content.add("\n\n----- networkInfo - END: -------------------------------------------------------------------------" + "\n\n\n");
			// Files.write adds a line separator after every element. Elements that already end in
			// "\n" therefore gain an extra line break.
			java.nio.file.Files.write(systemInfoFile, content, Charsets.UTF_8);
		} catch (IOException e) {
			LOGGER.error("Failed to write to file {}, because an I/O operation has failed.", systemInfoFile, e);
			sucess = false;
		}
		return sucess;
	}

	/** 
	 * Detects system settings. There is always the risk of unexpected exceptions or failing terminals.
	 * Even an OutOfMemoryError is imaginable. But in order to avoid complex and far-reaching code (including printing
	 * many lines of errors) a rather simple error handling was chosen which should fit very well for most problems
	 * that might occur.
	 */
	private void logSystemInformation() {
		final OSType currentOS  = OSUtils.getOSType();

		// Sections start empty, so a failed command or an unsupported OS still yields a file with
		// empty sections.
		String systemInfo = "";
		String javaInfo = "";
		String networkInfo = "";
		
		//
		// check java version
		//
		try {
			// Runs "-version" with the manager's configured Java executable, not necessarily the
			// JVM running this updater.
			javaInfo = Terminals
					.getDefault()
						.prepare()
							.command(getManager().getJavaJarExecutionExecutable().toAbsolutePath().toString())
							.argument("-version")
						.execute().getMessage();
		} catch (IOException e) {
			LOGGER.error("Failed to collect java information.", e);
			systemInfo = "";
		}

		//
		// Collect detailed system information
		//
		if (currentOS.equals(OSType.WINDOWS)) {
			// system
			try {
				systemInfo = Terminals
					.getDefault()
						.prepare()
							.command("cmd")
							.argument("/c")
							.argument("systeminfo")
						.execute().getMessage();
			} catch (IOException e) {
				LOGGER.error("Failed to collect system information.", e);
				systemInfo = "";
			}
			// network
			try {
				// Both commands share one try. If netstat fails, the ipconfig output is dropped as
				// well.
				networkInfo = Terminals
					.getDefault()
						.prepare()
							.command("cmd")
							.argument("/c")
							.argument("ipconfig")
						.execute().getMessage()
					+ "\n"
					+ Terminals
						.getDefault()
							.prepare()
								.command("cmd")
								.argument("/c")
								.argument("netstat")
								.argument("-s")
								.argument("-e")
								.argument("-r")
							.execute().getMessage();
			} catch (IOException e) {
				LOGGER.error("Failed to collect network information.", e);
				networkInfo = "";
			}
		} else if (currentOS.equals(OSType.MACOSX)) {
			// system
			try {
				// bash -c lets the whole string be parsed as one command line.
				systemInfo = Terminals
					.getDefault()
						.prepare()
							.command("bash")
							.argument("-c")
							.argument("system_profiler -detailLevel basic")
						.execute().getMessage();
			} catch (IOException e) {
				LOGGER.error("Failed to collect system information.", e);
				systemInfo = "";
			}
			// network
			try {
				networkInfo = Terminals
					.getDefault()
						.prepare()
							.command("bash")
							.argument("-c")
							.argument("ifconfig")
						.execute().getMessage();
			} catch (IOException e) {
				LOGGER.error("Failed to collect network information.", e);
				networkInfo = "";
			}
		} else if (currentOS.equals(OSType.LINUX)) {
			// Nothing is collected on Linux and no warning is logged.
			systemInfo = "";
			networkInfo = "";
		} else {
			LOGGER.warn("Unable to collect data for current os: {}", currentOS);
		}
		
		final Set<Map.Entry<Object, Object>> set = System.getProperties().entrySet();
		for (Map.Entry<Object, Object> entry : set) {
			LOGGER.trace("'{}' = '{}'", entry.getKey(), entry.getValue());
		}
		LOGGER.trace("Detected java information:\n{}", javaInfo);
		LOGGER.trace("Detected system information:\n{}", systemInfo);
		LOGGER.trace("Detected network information:\n{}", networkInfo);
				
		// A failed write is only logged and does not fail the step.
		if (writeSystemInformationLogFile(javaInfo, systemInfo, networkInfo)) {
			LOGGER.info("Successfully written system information to {} file.", SYSTEM_INFO_LOG);
		} else {
			LOGGER.error("Failed to write system information to {} file.", SYSTEM_INFO_LOG);
		}
		
	}
	
	@Override
	protected final boolean executeSubclass() {
		getManager().getUiManager().displayBusyIndicator(
				"Analyse der Systemumgebung",
				"Bitte haben Sie einen Augenblick Geduld, "
						+ "w\u00e4hrend der charly-Updater Ihre Systemumgebung analysiert.");
		// Only Exceptions are caught; Errors still propagate. The step returns true whatever the
		// collection produced.
		try {
			logSystemInformation();
		} catch (Exception e) {
			LOGGER.warn("Exception thrown while collecting data about current machine. This won't cause the updater to abort it's execution.");
		}
		return true;
	}

	@Override
	public final boolean hasIndividualErrors() {
		return false;
	}

}
