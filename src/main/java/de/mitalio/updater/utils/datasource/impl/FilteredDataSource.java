/*
 * Wraps another data source and lets a request through only when a predicate accepts its relative
 * path segments. Each provide overload checks the filter first. Accepted requests go to the same
 * overload on the wrapped source through the delegating base class, and rejected ones throw
 * FilteredDataSourceException. isProvidable answers false instead of throwing. Instances come only
 * from the nested builder, which gathers the identifier, the wrapped source and the filter; the
 * private constructor validates them. The filter sees only the requested path, while any selector
 * passed to provide reaches the wrapped source unchanged.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.FilteredDataSourceBuilder;
import de.mitalio.updater.utils.datasource.FilteredDataSourceException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * A {@link FilteredDataSource} only provides resources that are accepted by a predicate.
 */
final class FilteredDataSource
        extends IdentifiableDelegatingDatasource
        implements DataSource {

    /**
     * Gate applied to the whole requested path array, e.g. {"lib", "a.jar"}; it is non-null after
     * construction.
     */
    private final Predicate<String[]> filter;

    /**
     * Returns a new, unvalidated builder on each call; missing settings only surface when build()
     * runs the constructor checks.
     */
    public static FilteredDataSourceBuilder builder() {
        return new DefaultFilteredDataSourceBuilder();
    }

    /**
     * Mutable holder for the settings. The fields stay null until set, and build() may be called
     * with any of them unset, which leaves rejection to the constructor.
     */
    private static final class DefaultFilteredDataSourceBuilder
            extends AbstractDataSourceBuilder<FilteredDataSourceBuilder>
            implements FilteredDataSourceBuilder {

        @Nullable
        private DataSource datasource = null;

        @Nullable
        private Predicate<String[]> filter = null;

        @Override
        public DataSource build() throws IOException {
            return new FilteredDataSource(this);
        }

        @Override
        protected FilteredDataSourceBuilder self() {
            return this;
        }

        @Override
        public FilteredDataSourceBuilder datasource(@Nullable final DataSource datasource) {
            this.datasource = datasource;
            return this;
        }

        @Override
        public FilteredDataSourceBuilder filter(final Predicate<String[]> filter) {
            this.filter = filter;
            return this;
        }

        @Override
        protected MoreObjects.ToStringHelper toStringHelper() {
            return super.toStringHelper()
                    .add("datasource", datasource)
                    .add("filter", filter);
        }
    }

    private FilteredDataSource(final DefaultFilteredDataSourceBuilder builder) {
        // The inner checkNotNull on the builder is evaluated first, while the argument is
        // computed, so a null builder fails with "missing builder" before the identifier or
        // datasource is read. The base constructor additionally rejects an empty identifier.
        super(Preconditions.checkNotNull(Preconditions.checkNotNull(builder, "missing builder").getIdentifier(),
                                         "missing identifier in %s", builder),
              Preconditions.checkNotNull(builder.datasource, "missing datasource in %s", builder));
        this.filter = Preconditions.checkNotNull(builder.filter, "missing filter in %s", builder);
    }

    @Override
    public void provide(final String[] relativePath, final Path target)
            throws IOException, FilteredDataSourceException {

        Preconditions.checkNotNull(relativePath, "missing pathSegments");
        if (filter.apply(relativePath)) {
            super.provide(relativePath, target);
        } else {
            // The message names this source and the path, e.g. "[lib, a.jar]" from
            // Arrays.deepToString; the wrapped source is not called for a rejected path.
            throw new FilteredDataSourceException(this + " filtered provision request for "
                                                  + Arrays.deepToString(relativePath) + " to " + target);

        }
    }

    @Override
    public void provide(final String[] relativePath, final Path target, final String label)
            throws IOException, FilteredDataSourceException {
        Preconditions.checkNotNull(relativePath, "missing pathSegments");
        if (filter.apply(relativePath)) {
            super.provide(relativePath, target, label);
        } else {
            throw new FilteredDataSourceException(this + " filtered provision request for "
                                                  + Arrays.deepToString(relativePath) + " to " + target);

        }
    }

    @Override
    public void provide(final String[] relativePath, final Path target, final Predicate<? super String[]> selector)
            throws IOException, FilteredDataSourceException {

        Preconditions.checkNotNull(relativePath, "missing pathSegments");
        if (filter.apply(relativePath)) {
            super.provide(relativePath, target, selector);
        } else {
            throw new FilteredDataSourceException(this + " filtered provision request for "
                                                  + Arrays.deepToString(relativePath) + " to " + target);

        }
    }

    @Override
    public void provide(final String[] relativePath, final Path target, final Predicate<? super String[]> selector,
                        final String label) throws IOException, FilteredDataSourceException {

        Preconditions.checkNotNull(relativePath, "missing pathSegments");
        if (filter.apply(relativePath)) {
            super.provide(relativePath, target, selector, label);
        } else {
            throw new FilteredDataSourceException(this + " filtered provision request for "
                                                  + Arrays.deepToString(relativePath) + " to " + target);

        }
    }

    @Override
    public boolean isProvidable(final String[] relativePath) throws IOException {
        Preconditions.checkNotNull(relativePath, "missing pathSegments");
        if (filter.apply(relativePath)) {
            return super.isProvidable(relativePath);
        } else {
            // A filtered path is reported as unavailable rather than as an error, and the wrapped
            // source is not asked.
            return false;
        }
    }

    /**
     * Public override so the description used in the exception messages above shows both the
     * filter and the wrapped source.
     */
    @Override
    public MoreObjects.ToStringHelper toStringHelper() {
        return super.toStringHelper()
                .add("filter", filter)
                .add("wrapped", super.getDelegate());
    }

}
