/*
 * Base for builders that wrap another LocalDataSourceBuilder: path settings are forwarded to the
 * wrapped builder, while fluent calls return the wrapper itself.
 */
package de.mitalio.updater.utils.datasource.local.impl;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.datasource.impl.AbstractDelegatingDataSourceBuilder;
import de.mitalio.updater.utils.datasource.local.LocalDataSourceBuilder;

import java.nio.file.Path;

abstract class DelegatingLocalDataSourceBuilder
        extends AbstractDelegatingDataSourceBuilder<LocalDataSourceBuilder>
        implements LocalDataSourceBuilder {

    public DelegatingLocalDataSourceBuilder(final LocalDataSourceBuilder delegate) {
        super(Preconditions.checkNotNull(delegate, "missing delegate"));
    }

    @Override
    public LocalDataSourceBuilder path(final Path path) {
        getDelegate().path(path);
        // Returns this wrapper rather than the delegate's result so that a fluent chain keeps
        // going through the wrapper.
        return self();
    }

    @Override
    public final LocalDataSourceBuilder self() {
        return this;
    }

}
