/*
 * Keeps a registry of data sources keyed by identifier, plus an ordered list of identifiers marked
 * as default, and builds from that list one sequence data source that stays cached until a
 * registration, removal or default change invalidates it. Each registered source gets the
 * manager's statistics listener and every listener registered on the manager, and a listener
 * registered later is also attached to all current sources. The statistics listener records each
 * provision between started and done, then folds it into a running total and a list of
 * per-provision throughputs. Builders decorated here register the built source and mark it as
 * default, and close shuts all managed sources once.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.io.Closer;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.DataSourceBuilder;
import de.mitalio.updater.utils.datasource.DataSourceFactory;
import de.mitalio.updater.utils.datasource.DataSourceManager;
import de.mitalio.updater.utils.datasource.ProvisionListener;
import de.mitalio.utils.TransferStatistics;
import de.mitalio.utils.Tuple2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default {@link DataSourceManager} implementation.
 */
final class DefaultDataSourceManager implements DataSourceManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDataSourceManager.class);
    /**
     * Datasource factory
     */
    private final DataSourceFactory dataSourceFactory = DefaultDataSourceFactory.INSTANCE;
    /**
     *  Maps the managed datasources. The key is the identifier of the datasource.
     */
    private final Map<String, DataSource> dataSourceMappedByIdentifier = new HashMap<>();
    /**
     * Identifiers of the default datasources, ordered by priority.
     */
    private final List<String> defaultDataSourceIdentifiersOrderedPriority = new ArrayList<>();

    /**
     * Makes close run only once: getAndSet lets just the first caller see false.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Concurrent set, so a listener can be added while the registration loops iterate over it.
     */
    private final Set<ProvisionListener> listeners = Sets.newConcurrentHashSet();

    /**
     * Feeds getAverageProvidedBytesPerSecond and getTotalProvidedBytes; it lives for the whole
     * manager.
     */
    private final StatisticsProvisionListener statisticsProvisionListener = new StatisticsProvisionListener();

    /**
     * Creates a new datasource manager.
     */
    public DefaultDataSourceManager() {
        // No sources exist yet, so this only puts the statistics listener into listeners, which
        // lets removeDataSources detach it from removed sources.
        this.registerProvisionProgressListener(statisticsProvisionListener);
    }

    @Override
    public DataSourceBuilder<?> decorateDataSourceBuilder(final DataSourceBuilder<?> toDecorate) {
        Preconditions.checkNotNull(toDecorate, "missing toDecorate");
        // The wrapper's build first registers the new source with override enabled and only then
        // marks it as default, because markDataSourceAsDefault rejects a source that is not yet
        // managed.
        return new AbstractDelegatingDataSourceBuilder<DataSourceBuilder<?>>(toDecorate) {
            @Override
            public DataSource build() throws IOException {
                final DataSource ds = super.build();
                DefaultDataSourceManager.this.registerDataSource(ds);
                DefaultDataSourceManager.this.markDataSourceAsDefault(ds);
                return ds;
            }

            @Override
            protected DataSourceBuilder<?> self() {
                return this;
            }
        };
    }

    @Override
    public int getNumberOfManagedSources() {
        return this.dataSourceMappedByIdentifier.size();
    }

    @Override
    public void markDataSourceAsDefault(final DataSource source) {
        checkDataSource(source);
        // Checks by equals over all managed values, so an equal but different instance counts as
        // managed.
        if (!this.dataSourceMappedByIdentifier.values().contains(source)) {
            throw new IllegalArgumentException("Given datasource " + source + " is not managed by " + this);
        }
        // Marking twice only logs; the source keeps its first position in the priority list.
        if (this.defaultDataSourceIdentifiersOrderedPriority.contains(source.getIdentifier())) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("{} is already marked as default. It's current position in the default order is {}", source,
                    this.defaultDataSourceIdentifiersOrderedPriority.indexOf(source.getIdentifier()));
            }
        } else {
            // Appending gives the new default the lowest priority; with defaults [a, b], marking c
            // yields [a, b, c].
            this.defaultDataSourceIdentifiersOrderedPriority.add(source.getIdentifier());
            // Drops the cached sequence so the next getDefaultDataSources rebuilds it with the new
            // order.
            this.defaultDataSourceCache.invalidateAll();
            LOGGER.info("Mark {} as default. It's current position in the default order is {}", source,
                this.defaultDataSourceIdentifiersOrderedPriority.indexOf(source.getIdentifier()));
        }
    }

    @Override
    public void unmarkDataSourceAsDefault(final DataSource source) {
        checkDataSource(source);
        // Unlike markDataSourceAsDefault, this fails through checkArgument, with the source and
        // manager in the IllegalArgumentException message.
        Preconditions.checkArgument(this.dataSourceMappedByIdentifier.values().contains(source),
            "Given datasource %s is not managed by %s", source, this);
        if (this.defaultDataSourceIdentifiersOrderedPriority.contains(source.getIdentifier())) {
            // The argument is a String, so List.remove(Object) runs and removes the identifier,
            // not an index.
            this.defaultDataSourceIdentifiersOrderedPriority.remove(source.getIdentifier());
            this.defaultDataSourceCache.invalidateAll();
            LOGGER.info("Unmarked {} from default.", source);
        } else {
            LOGGER.info("Unable to unmark {} from default, because it wasn't marked.", source);
        }
    }

    @Override
    public boolean registerDataSource(final DataSource source) {
        // Overriding is on, so a source with an identifier already in use replaces the earlier
        // one.
        Preconditions.checkNotNull(source);
        return this.registerDataSource(source, true);
    }

    @Override
    public boolean registerDataSource(final DataSource source, boolean override) {
        checkDataSource(source);
        // register if overriding is allowed or
        // if no source with the same identifier is registered yet.
        if (override || !this.dataSourceMappedByIdentifier.containsKey(source.getIdentifier())
            // if overriding should not be done, but the given source is already registered, with the same identifier,
            // then this should be tolerated and no warning is logged
            || this.dataSourceMappedByIdentifier.get(source.getIdentifier()).equals(source)) {

            // Also reached when override is false but an equal source is registered again. With
            // "a" mapped to X, registering Y returns false, while registering X again returns true
            // and re-attaches the listeners.
            this.dataSourceMappedByIdentifier.put(source.getIdentifier(), source);
            this.defaultDataSourceCache.invalidateAll();
            // The statistics listener is attached separately from the loop below, so every source
            // reports to it.
            source.addProvisionListener(this.statisticsProvisionListener);
            for (ProvisionListener listener : this.listeners) {
                source.addProvisionListener(listener);
            }
            return true;
        } else {
            LOGGER.warn("There is already a source {} managed with the given source identifier {}",
                this.dataSourceMappedByIdentifier.get(source.getIdentifier()), source.getIdentifier());
            return false;
        }
    }

    @Override
    public Set<String> getDataSourceIdentifier() {
        // A read-only live view: it reflects later registrations and removals.
        return Collections.unmodifiableSet(this.dataSourceMappedByIdentifier.keySet());
    }

    @Override
    public DataSource getDefaultDataSources() {
            try {
                // All lookups use the one constant key, so the cache holds at most one sequence. A
                // failure in the loader arrives wrapped in ExecutionException and is rethrown
                // unchecked.
                return this.defaultDataSourceCache.get(CACHE_KEY);
            } catch (ExecutionException e) {
                throw new IllegalStateException("Unable to retrieve default data source from cache", e);
            }
    }

    @Override
    public DataSource getDataSource(final String identifier) {
        Preconditions.checkNotNull(identifier);
        // Unknown identifiers give null rather than an exception.
        if (!this.dataSourceMappedByIdentifier.containsKey(identifier)) {
            return null;
        } else {
            return this.dataSourceMappedByIdentifier.get(identifier);
        }
    }

    private static void checkDataSource(final DataSource source) {
        Preconditions.checkNotNull(source, "missing datasource");
        // A null identifier fails with NullPointerException, and an empty one fails below with
        // IllegalArgumentException.
        Preconditions.checkNotNull(source.getIdentifier(), "Missing datasource identifier: %s", source);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(source.getIdentifier()), "Invalid empty datasource identifier: %s", source);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("default", this.defaultDataSourceIdentifiersOrderedPriority)
            .add("sources", this.dataSourceMappedByIdentifier)
            .toString();
    }

    @Override
    public Iterable<DataSource> getManagedDataSources() {
        // Returns a snapshot, so later registry changes do not show in the result.
        return ImmutableList.copyOf(this.dataSourceMappedByIdentifier.values());
    }

    @Override
    public synchronized void removeDataSources(final Iterable<DataSource> sources) {
        Preconditions.checkNotNull(sources, "missing sources to remove");
        for (DataSource source2remove : sources) {
            // Removal goes by identifier, so whatever source currently holds that identifier is
            // removed, even if it is another instance than the one given. Removed sources are not
            // closed.
            this.defaultDataSourceIdentifiersOrderedPriority.remove(source2remove.getIdentifier());
            this.dataSourceMappedByIdentifier.remove(source2remove.getIdentifier());
            // This also detaches the statistics listener, because the constructor placed it in
            // listeners.
            for (ProvisionListener listener : this.listeners) {
                source2remove.removeProvisionListener(listener);
            }
            LOGGER.debug("Removed {} from {}", source2remove, this);
        }
        LOGGER.info("Removed {} from {}", sources, this);
        // One invalidation after the loop suffices, because the cache is rebuilt lazily.
        this.defaultDataSourceCache.invalidateAll();
    }

    @Override
    public synchronized void removeDataSourcesByPredicate(final Predicate<DataSource> filter) {
        Preconditions.checkNotNull(filter, "missing ds filter");
        // Matches are collected first and removed afterwards, so the map is not changed while its
        // values are iterated. The nested removeDataSources call re-enters the same monitor.
        final ImmutableList.Builder<DataSource> sources2remove = ImmutableList.builder();
        for (DataSource source : this.dataSourceMappedByIdentifier.values()) {
            if (filter.apply(source)) {
                sources2remove.add(source);
                LOGGER.trace("Going to remove {} from {}", source, this);
            }
        }
        this.removeDataSources(sources2remove.build());
    }

    @Override
    public void registerProvisionProgressListener(final ProvisionListener listener2add) {
        Preconditions.checkNotNull(listener2add, "missing listener to add");
        this.listeners.add(listener2add);
        for (DataSource source : this.dataSourceMappedByIdentifier.values()) {
            // Covers sources that exist now; later sources receive the listener in
            // registerDataSource.
            source.addProvisionListener(listener2add);
        }
    }

    @Override
    public void unregisterProvisionProgressListener(final ProvisionListener listener2remove) {
        Preconditions.checkNotNull(listener2remove, "missing listener to remove");
        this.listeners.remove(listener2remove);
        for (DataSource source : this.dataSourceMappedByIdentifier.values()) {
            source.removeProvisionListener(listener2remove);
        }
    }

    @Override
    public long getAverageProvidedBytesPerSecond() {
        // Rounds the mean to the nearest whole number; 150.5 becomes 151.
        return Math.round(this.statisticsProvisionListener.getAverageBytesPerSecond());
    }

    @Override
    public long getTotalProvidedBytes() {
        return this.statisticsProvisionListener.getTotalTransferedBytes();
    }

    @Override
    public void close() throws IOException {
        // Closer closes the sources in reverse order of registration and, once all have been
        // tried, rethrows the first failure. The map is left as it is.
        if (!this.closed.getAndSet(true)) {
            final Closer closer = Closer.create();
            for (DataSource source : this.dataSourceMappedByIdentifier.values()) {
                closer.register(source);
            }
            closer.close();
        }
    }

    /**
     * Caches the sequence datasource built from the default datasources in priority order.
     */
    private final LoadingCache<String, DataSource> defaultDataSourceCache = CacheBuilder
        .newBuilder()
        .maximumSize(1)
        .initialCapacity(1)
        .build(new CacheLoader<String, DataSource>() {
            // Looks up the default identifiers in priority order, so the first marked default
            // comes first in the sequence.
            @Override
            public DataSource load(final String key) throws Exception {
                final DataSourceSequenceBuilder defaultSequenceBuilder = DefaultDataSourceManager.this.dataSourceFactory
                    .newDataSourceSequenceBuilder();
                for (String identifier : DefaultDataSourceManager.this.defaultDataSourceIdentifiersOrderedPriority) {
                    defaultSequenceBuilder.datasource(DefaultDataSourceManager.this.getDataSource(identifier));
                }
                return defaultSequenceBuilder.build();
            }
        });
    /**
     * Cache key for the default data source.
     */
    private static final String CACHE_KEY = "SINGLE_OBJECT_CACHE";

    /**
     * All state is held in concurrent collections and an AtomicLong, so callbacks from several
     * sources may arrive at once.
     */
    @ThreadSafe
    private static class StatisticsProvisionListener implements ProvisionListener {
        /**
         * Holds in-flight provisions: an entry is added on started and removed on done, and
         * failure leaves it untouched.
         */
        private final Map<String, TransferStatistics> statisticsMap = Maps.newConcurrentMap();
        /**
         * One average per finished provision. The mean is not weighted by size: provisions at 100
         * and 300 bytes per second give 200.
         */
        private final List<Double> bytesPerSecondList = Lists.newCopyOnWriteArrayList();
        private final AtomicLong totalTransferedBytes = new AtomicLong(0);

        @Override
        public void failure(final String provisionId, final String label) {
            // nothing to do
        }

        @Override
        public void progress(final String provisionId, final String label, final long bytes) {
            Preconditions.checkNotNull(provisionId, "missing transfer id");
            // Progress for an id with no started event is ignored.
            if (this.statisticsMap.containsKey(provisionId)) {
                final TransferStatistics transferStatistics = this.statisticsMap.get(provisionId);
                transferStatistics.add(Tuple2.of(Long.valueOf(System.currentTimeMillis()), Long.valueOf(bytes)));
            }
        }

        @Override
        public void started(final String provisionId, final String label, final Optional<Long> expectedBytes) {
            Preconditions.checkNotNull(provisionId, "missing transfer id");
            // A second started with the same id replaces the earlier statistics, restarting the
            // measurement.
            this.statisticsMap.put(provisionId, new TransferStatistics(expectedBytes));
        }

        @Override
        public void done(final String provisionId, final String label) {
            Preconditions.checkNotNull(provisionId, "missing transfer id");
            if (this.statisticsMap.containsKey(provisionId)) {
                // Removing first means a repeated done for the same id is counted only once.
                TransferStatistics statistics = this.statisticsMap.remove(provisionId);
                this.bytesPerSecondList.add(Double.valueOf(statistics.average(1, TimeUnit.SECONDS)));
                this.totalTransferedBytes.addAndGet(statistics.transferred());
            }
        }

        public Long getTotalTransferedBytes() {
            return this.totalTransferedBytes.get();
        }

        public double getAverageBytesPerSecond() {
            double sum = 0;
            for (Double bytesPerSecond : this.bytesPerSecondList) {
                sum += bytesPerSecond.doubleValue();
            }
            // With no finished provision it returns 0 instead of dividing by zero; with values 50
            // and 150 it returns 100.
            return this.bytesPerSecondList.isEmpty() ? 0 : sum / this.bytesPerSecondList.size();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                .add("averageBytesPerSecond", this.getAverageBytesPerSecond())
                .add("totalTransferedBytes", this.getTotalTransferedBytes())
                .toString();
        }

    }
}
