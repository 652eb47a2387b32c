/*
 * Enum singleton factory: each call returns a new, unconfigured zipped builder, so no two callers
 * share builder state.
 */
package de.mitalio.updater.utils.datasource.zipped.impl;

import de.mitalio.updater.utils.datasource.zipped.ZippedDataSourceBuilder;
import de.mitalio.updater.utils.datasource.zipped.ZippedDataSourceFactory;

/**
 * Default implementation for {@linkplain ZippedDataSourceFactory}.
 *
 *
 */
public enum DefaultZippedDataSourceFactory implements ZippedDataSourceFactory {

    INSTANCE;

    @Override
    public ZippedDataSourceBuilder newZippedDataSourceBuilder() {
        return ZippedDataSource.builder();
    }
}
