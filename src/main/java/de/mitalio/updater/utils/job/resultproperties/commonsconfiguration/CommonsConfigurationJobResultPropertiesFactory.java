/*
 * Creates job result property stores for a working directory, each backed by that directory's
 * result.properties file through Commons Configuration; the single enum constant serves as the
 * shared factory.
 */
package de.mitalio.updater.utils.job.resultproperties.commonsconfiguration;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.job.resultproperties.JobResultProperties;
import de.mitalio.updater.utils.job.resultproperties.JobResultPropertiesConstants;
import de.mitalio.updater.utils.job.resultproperties.JobResultPropertiesFactory;

import java.io.IOError;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.configuration.ConfigurationException;

public enum CommonsConfigurationJobResultPropertiesFactory implements JobResultPropertiesFactory {
	INSTANCE;

	@Override
	public JobResultProperties newJobResultProperties(final Path workingDirectory) {
		Preconditions.checkNotNull(workingDirectory, "missing workingDirectory");
		// The directory must exist, and the file inside it must already exist too, because the
		// store's constructor rejects anything that is not a regular file.
		Preconditions.checkArgument(Files.isDirectory(workingDirectory), "missing workingDirectory");
		try {
			return new CommonsConfigurationJobResultProperties(workingDirectory.resolve(JobResultPropertiesConstants.RESULTPROPERTIES_FILENAME));
		} catch (final ConfigurationException e) {
			// The interface method declares no checked exception, so a load failure is rethrown as
			// the unchecked IOError.
			throw new IOError(e);
		}
	}

}
