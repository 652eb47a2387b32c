/*
 * Single shared factory that null-checks the data directory, the data source manager and the suite
 * identifier, then builds a DefaultDataProvisionManager; suiteversion may be null.
 */
package de.mitalio.updater.utils.dataprovisioning.impl;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.dataprovisioning.DataProvisionManager;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionManagerFactory;
import de.mitalio.updater.utils.datasource.DataSourceManager;

import java.nio.file.Path;

public enum DefaultDataProvisionManagerFactory implements DataProvisionManagerFactory {
	INSTANCE;

	@Override
	public DataProvisionManager newDataProvisionManager(final Path dataDirectory,
			final DataSourceManager dataSourceManager, final String suiteIdentifier, final Integer suiteversion) {
		Preconditions.checkNotNull(dataDirectory);
		Preconditions.checkNotNull(dataSourceManager);
		// Stricter than the constructor, which accepts a null suite identifier.
		Preconditions.checkNotNull(suiteIdentifier);
		
		return new DefaultDataProvisionManager(dataDirectory, dataSourceManager, suiteIdentifier, suiteversion);
	}
}
