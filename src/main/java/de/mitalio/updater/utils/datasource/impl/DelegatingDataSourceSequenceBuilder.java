/*
 * Base for wrappers around a sequence builder. datasource and datasources forward to the delegate
 * but return this wrapper, so chained calls stay on the wrapper and a build overridden in a
 * subclass still runs.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.datasource.DataSource;

abstract class DelegatingDataSourceSequenceBuilder extends AbstractDelegatingDataSourceBuilder<DataSourceSequenceBuilder>
        implements DataSourceSequenceBuilder {

    public DelegatingDataSourceSequenceBuilder(DataSourceSequenceBuilder delegate) {
        super(Preconditions.checkNotNull(delegate, "missing delegate"));
    }

    @Override
    public DataSourceSequenceBuilder datasources(Iterable<DataSource> sources) {
        this.getDelegate().datasources(sources);
        return this;
    }

    @Override
    public DataSourceSequenceBuilder datasource(DataSource source) {
        this.getDelegate().datasource(source);
        return this;
    }

    @Override
    protected DataSourceSequenceBuilder self() {
        return this;
    }

}
