/*
 * Declares a closeable registry of data sources that can be registered, looked up by identifier,
 * marked or unmarked as default, and removed singly, in groups or by predicate. It also declares
 * listener hooks and overall figures for provided bytes and throughput. Looking up by identifier
 * or asking for the default may return null.
 */
package de.mitalio.updater.utils.datasource;

import com.google.common.base.Predicate;

import java.io.Closeable;
import java.util.Set;

import javax.annotation.Nullable;

public interface DataSourceManager extends Closeable {

    public int getNumberOfManagedSources();

    public void markDataSourceAsDefault(final DataSource dataSource);

    public void unmarkDataSourceAsDefault(final DataSource dataSource);

    /**
     * The result is typed only as DataSourceBuilder<?>, so callers chain on it without knowing its
     * concrete builder type.
     */
    public DataSourceBuilder<?> decorateDataSourceBuilder(final DataSourceBuilder<?> datasourceBuilder);

    public boolean registerDataSource(final DataSource dataSource);

    public boolean registerDataSource(final DataSource dataSource, final boolean makeDefault);

    public Set<String> getDataSourceIdentifier();

    @Nullable
    public DataSource getDefaultDataSources();

    @Nullable
    public DataSource getDataSource(final String identifier);

    public void registerProvisionProgressListener(final ProvisionListener listener2add);

    public void unregisterProvisionProgressListener(final ProvisionListener listener2remove);

    public long getAverageProvidedBytesPerSecond();

    public long getTotalProvidedBytes();

    public void removeDataSourcesByPredicate(final Predicate<DataSource> predicate);

    public Iterable<DataSource> getManagedDataSources();

    public void removeDataSources(final Iterable<DataSource> dataSources2remove);
}
