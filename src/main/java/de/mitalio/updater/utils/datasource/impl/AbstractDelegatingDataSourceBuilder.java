/*
 * Base for builders that wrap another builder. identifier is forwarded to the wrapped builder but
 * returns this wrapper's self(), so chaining stays on the wrapper. build returns whatever the
 * wrapped builder builds unless a subclass overrides it.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.DataSourceBuilder;

import java.io.IOException;

public abstract class AbstractDelegatingDataSourceBuilder<B extends DataSourceBuilder<?>> implements DataSourceBuilder<B> {

    private final B delegate;

    public AbstractDelegatingDataSourceBuilder(final B delegate) {
        super();
        // A null delegate fails here with NullPointerException instead of at the first forwarded
        // call.
        this.delegate = Preconditions.checkNotNull(delegate, "missing delegate");
    }

    protected final B getDelegate() {
        return this.delegate;
    }

    protected abstract B self();

    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this).addValue(this.delegate);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }

    @Override
    public B identifier(final String identifier) {
        this.delegate.identifier(identifier);
        return self();
    }

    @Override
    public DataSource build() throws IOException {
        return this.delegate.build();
    }
}
