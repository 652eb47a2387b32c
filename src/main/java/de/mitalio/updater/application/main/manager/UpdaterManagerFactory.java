package de.mitalio.updater.application.main.manager;

import de.mitalio.utils.OSType;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

public enum UpdaterManagerFactory {

	INSTANCE;

	/**
	 * Creates instance of an updater manager.
	 * 
	 * @param applicationDirectory
	 *            Existing Path to user directory
	 * @param currentOS
	 *            Nonnull os type of current OS
	 * @param javaJarExecutionExecutable
	 *            Path to executable machine
	 * @param currentVMArgs
	 *            List of arguments given to the current JVM
	 * @param launcherFile
	 *            Path to launcher file
	 * @return new {@link UpdateManager}
	 */
	public UpdateManager newUpdaterManager(Path applicationDirectory, OSType currentOS, Path javaJarExecutionExecutable,
			List<String> currentVMArgs, @Nullable Path launcherFile) {
		return new DefaultUpdateManager(applicationDirectory, currentOS, javaJarExecutionExecutable, currentVMArgs, launcherFile);
	}

}
