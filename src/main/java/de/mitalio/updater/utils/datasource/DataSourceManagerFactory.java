/*
 * Declares creation of a DataSourceManager on each call.
 */
package de.mitalio.updater.utils.datasource;

public interface DataSourceManagerFactory {

    public DataSourceManager newDataSourceManager();
}
