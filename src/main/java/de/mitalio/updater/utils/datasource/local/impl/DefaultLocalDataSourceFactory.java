/*
 * Enum singleton factory; each call returns a new builder from LocalNIODataSource, so callers do
 * not share builder state.
 */
package de.mitalio.updater.utils.datasource.local.impl;

import de.mitalio.updater.utils.datasource.local.LocalDataSourceBuilder;
import de.mitalio.updater.utils.datasource.local.LocalDataSourceFactory;

public enum DefaultLocalDataSourceFactory
        implements LocalDataSourceFactory {

    INSTANCE;

    @Override
    public LocalDataSourceBuilder newLocalDataSourceBuilder() {

        return LocalNIODataSource.builder();
    }
}
