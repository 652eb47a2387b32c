/*
 * Declares a builder that takes a data source and a predicate over path segments, both nullable,
 * and chains on itself.
 */
package de.mitalio.updater.utils.datasource;

import com.google.common.base.Predicate;

import javax.annotation.Nullable;

public interface FilteredDataSourceBuilder extends DataSourceBuilder<FilteredDataSourceBuilder> {

    public FilteredDataSourceBuilder datasource(final @Nullable DataSource datasource);

    public FilteredDataSourceBuilder filter(final @Nullable Predicate<String[]> filter);
}
