/*
 * Stateless singleton that hands out builders from FilteredDataSource.builder() and
 * DataSourceSequence.builder(); it gives outside code a way to build the package-private sequence.
 */
package de.mitalio.updater.utils.datasource.impl;

import de.mitalio.updater.utils.datasource.DataSourceFactory;
import de.mitalio.updater.utils.datasource.FilteredDataSourceBuilder;

public enum DefaultDataSourceFactory implements DataSourceFactory {
    INSTANCE;

    @Override
    public FilteredDataSourceBuilder newFilteredDataSourceBuilder() {
        return FilteredDataSource.builder();
    }

    @Override
    public DataSourceSequenceBuilder newDataSourceSequenceBuilder() {
        return DataSourceSequence.builder();
    }
}
