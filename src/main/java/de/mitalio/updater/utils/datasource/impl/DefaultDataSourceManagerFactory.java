/*
 * Enum singleton that returns a new, independent DefaultDataSourceManager on every call, so
 * managers never share sources or listeners.
 */
package de.mitalio.updater.utils.datasource.impl;

import de.mitalio.updater.utils.datasource.DataSourceManager;
import de.mitalio.updater.utils.datasource.DataSourceManagerFactory;

public enum DefaultDataSourceManagerFactory implements DataSourceManagerFactory {
    INSTANCE;

    @Override
    public DataSourceManager newDataSourceManager() {
        return new DefaultDataSourceManager();
    }

}
