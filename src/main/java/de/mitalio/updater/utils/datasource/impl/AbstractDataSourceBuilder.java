/*
 * Base for self-typed data source builders that holds the identifier, which defaults to a random
 * UUID string so each builder starts with a distinct one. identifier() stores any value, null
 * included, and returns self() so calls chain on the concrete builder type. The value is only
 * validated when AbstractDataSource's constructor reads it.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;

import de.mitalio.updater.utils.datasource.DataSourceBuilder;

import java.util.UUID;

import javax.annotation.Nullable;

public abstract class AbstractDataSourceBuilder<B extends DataSourceBuilder<B>> implements DataSourceBuilder<B> {
    private @Nullable
    String identifier;

    public AbstractDataSourceBuilder() {
        this.identifier = UUID.randomUUID().toString();
    }

    @Override
    public final B identifier(final @Nullable String identifier) {
        this.identifier = identifier;
        return self();
    }

    public final @Nullable
    String getIdentifier() {
        return this.identifier;
    }

    protected abstract B self();

    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this).add("identifier", this.identifier);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }
}
