/*
 * Declares the builder for a fallback sequence: datasources sets the whole ordered list of
 * children, and datasource adds one more.
 */
package de.mitalio.updater.utils.datasource.impl;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.DataSourceBuilder;

public interface DataSourceSequenceBuilder extends DataSourceBuilder<DataSourceSequenceBuilder> {

    public DataSourceSequenceBuilder datasources(final Iterable<DataSource> datasources);

    public DataSourceSequenceBuilder datasource(final DataSource datasource);
}
