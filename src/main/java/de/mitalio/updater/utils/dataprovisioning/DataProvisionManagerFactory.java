package de.mitalio.updater.utils.dataprovisioning;

import de.mitalio.updater.utils.datasource.DataSourceManager;

import java.nio.file.Path;

public interface DataProvisionManagerFactory {
    /**
     * suiteVersion is a boxed Integer, so null can be passed.
     */
    public DataProvisionManager newDataProvisionManager(Path dataDirectory, DataSourceManager dataSourceManager, String suiteIdentifier, Integer suiteVersion);

}
