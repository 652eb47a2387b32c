package de.mitalio.updater.utils.job.resultproperties;

import java.nio.file.Path;

/** Factory to create instances of {@link JobResultProperties}.
 * 
 */
public interface JobResultPropertiesFactory {
	/**
	 * constructs a new {@link JobResultProperties} instance handling the properties file located in passed <code>workingDirectory</code>
	 * 
	 * @param workingDirectory directory where the properties file is located
	 * @return an {@link JobResultProperties} instance with key access handling for the properties file.
	 */
	public JobResultProperties newJobResultProperties(final Path workingDirectory);
}
