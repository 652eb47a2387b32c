/*
 * Base for wrappers around a filtered builder. datasource and filter forward to the delegate and
 * return this wrapper, keeping chained calls on it. A null delegate fails in the constructor with
 * NullPointerException, which has no message.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.FilteredDataSourceBuilder;

abstract class DelegatingFilteredDataSourceBuilder
        extends AbstractDelegatingDataSourceBuilder<FilteredDataSourceBuilder> implements FilteredDataSourceBuilder {

    protected DelegatingFilteredDataSourceBuilder(FilteredDataSourceBuilder delegate) {
        super(Preconditions.checkNotNull(delegate));
    }

    @Override
    public FilteredDataSourceBuilder datasource(DataSource datasource) {
        this.getDelegate().datasource(datasource);
        return this;
    }

    @Override
    public FilteredDataSourceBuilder filter(Predicate<String[]> filter) {
        this.getDelegate().filter(filter);
        return this;
    }

    @Override
    protected FilteredDataSourceBuilder self() {
        return this;
    }
}
