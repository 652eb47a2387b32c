/*
 * Factory contract handing out fresh builders for local path-based data sources.
 */
package de.mitalio.updater.utils.datasource.local;

public interface LocalDataSourceFactory {

    LocalDataSourceBuilder newLocalDataSourceBuilder();

}
