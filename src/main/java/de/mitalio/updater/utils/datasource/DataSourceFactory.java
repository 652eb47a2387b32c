/*
 * Declares how to obtain builders for filtered data sources and for data source sequences.
 */
package de.mitalio.updater.utils.datasource;

import de.mitalio.updater.utils.datasource.impl.DataSourceSequenceBuilder;

public interface DataSourceFactory {

    public FilteredDataSourceBuilder newFilteredDataSourceBuilder();

    public DataSourceSequenceBuilder newDataSourceSequenceBuilder();
}
