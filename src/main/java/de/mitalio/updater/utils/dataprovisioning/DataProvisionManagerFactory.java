package de.mitalio.updater.utils.dataprovisioning;

import de.mitalio.updater.utils.datasource.DataSourceManager;

import java.nio.file.Path;

public interface DataProvisionManagerFactory {
    /**
     * cacheLimit is a boxed Integer, so null can be passed.
     */
    public DataProvisionManager newDataProvisionManager(Path archivePath, DataSourceManager dataSourceManager, String doiPrefix, Integer cacheLimit);

}
