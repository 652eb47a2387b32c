/*
 * Delegating data source that also carries a fixed identifier, validated once at construction and
 * exposed through a final getter and in toString output.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import de.mitalio.updater.utils.datasource.DataSource;

public class IdentifiableDelegatingDatasource
        extends DelegatingDatasource {
    private final String identifier;

    protected IdentifiableDelegatingDatasource(final String identifier, final DataSource delegate) {
        super(Preconditions.checkNotNull(delegate, "missing delegate"));
        // Both null and "" are rejected with IllegalArgumentException. The delegate check runs
        // first, inside the super call, so a null delegate fails with NullPointerException before
        // the identifier is examined.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(identifier),
                                    "The identifier must be a non-empty string, was: '%s'",
                                    identifier);
        this.identifier = identifier;

    }

    @Override
    public final String getIdentifier() {
        return identifier;
    }

    @Override
    protected MoreObjects.ToStringHelper toStringHelper() {
        return super.toStringHelper().add("identifier", identifier);
    }

}
