/*
 * Composite data source that tries a fixed, ordered list of child sources and falls back to the
 * next child when one cannot serve the request. isProvidable and provide walk the list from the
 * start and stop at the first child that succeeds. A FilteredDataSourceException from a child only
 * moves on to the next one, while other IOExceptions are collected per child and feed the final
 * error. Listeners go to every child instead of this instance's bus, and close closes every child.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.FilteredDataSourceException;
import de.mitalio.updater.utils.datasource.ProvisionListener;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DataSourceSequence extends AbstractDataSource {

    /**
     * Fallback steps are logged at trace with stack traces, or otherwise at info without them.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(DataSourceSequence.class);
    /**
     * Collects children in order: datasources replaces the whole list, with null just clearing it,
     * and datasource appends one child and ignores null.
     */
    private static final class DefaultDataSourceSequenceBuilder extends AbstractDataSourceBuilder<DataSourceSequenceBuilder> implements DataSourceSequenceBuilder {

        private final List<DataSource> sources = Lists.newArrayList();

        @Override
        public DataSourceSequenceBuilder datasources(final @Nullable Iterable<DataSource> datasources) {
            this.sources.clear();
            if (datasources != null) {
                Iterables.addAll(this.sources, datasources);
            }

            return self();
        }

        @Override
        public DataSourceSequenceBuilder datasource(final @Nullable DataSource datasource) {
            if (datasource != null) {
                this.sources.add(datasource);
            }

            return self();
        }

        @Override
        public DataSource build() throws IOException {
            // The constructor copies the list, so later builder changes don't affect a built
            // sequence. A null element passed through datasources makes ImmutableList.copyOf throw
            // NullPointerException.
            return new DataSourceSequence(this);
        }

        @Override
        protected DataSourceSequenceBuilder self() {
            return this;
        }
    }

    private final List<DataSource> sources;

    private DataSourceSequence(final DefaultDataSourceSequenceBuilder builder) {
        super(Preconditions.checkNotNull(builder, "missing builder"));

        this.sources = ImmutableList.copyOf(Preconditions.checkNotNull(builder.sources, "missing sources in %s", builder));
    }

    /**
     * Renders each failed child as its toString, a colon and its full stack trace, in the order
     * the failures were recorded; an empty map gives an empty builder.
     */
    private StringBuilder buildExceptionLogMessageForDatasources(final Map<DataSource, ? extends Throwable> throwablesByDatasource) {
        Preconditions.checkNotNull(throwablesByDatasource, "missing throwables by datasource");

        final StringBuilder dsExceptionStackTracesBuilder = new StringBuilder();
        DataSource ds;
        for (final Iterator<DataSource> dsIterator = throwablesByDatasource.keySet().iterator(); dsIterator.hasNext();) {
            ds = dsIterator.next();
            dsExceptionStackTracesBuilder.append("\n") //
                    .append(ds) //
                    .append(":") //
                    .append("\n") //
                    .append(Throwables.getStackTraceAsString(throwablesByDatasource.get(ds))) //
                    .append("\n");
        }

        return dsExceptionStackTracesBuilder;
    }

    /**
     * Example: child A is filtered, B throws an IOException and C returns false, so B's exception
     * is rethrown. If C returned true instead, the result is true and B's failure is only logged.
     */
    @Override
    public synchronized boolean isProvidable(final String[] pathSegments) throws IOException {
        Preconditions.checkNotNull(pathSegments, "missing pathSegments");

        Optional<Boolean> providable = Optional.absent();
        final ImmutableMap.Builder<DataSource, IOException> dsExceptionsBuilder = ImmutableMap.builder();
        Optional<IOException> lastException = Optional.absent();

        // The loop ends on the first true, so later children are never asked, and a later false
        // simply overwrites an earlier false.
        for (int index = 0; (!providable.isPresent() || !providable.get()) && index < this.sources.size(); index++) {
            try {
                providable = Optional.of(this.sources.get(index).isProvidable(pathSegments));
            } catch (final FilteredDataSourceException e) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("{} is unable to check if {} is providable due to it's filter. Try to fallback to next datasource.",
                            this.sources.get(index), Arrays.deepToString(pathSegments));
                }
            } catch (final IOException e) {
                dsExceptionsBuilder.put(this.sources.get(index), e);
                lastException = Optional.of(e);
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("{} failed to check if {} is providable. Try to fallback to next datasource.", this.sources.get(index),
                            Arrays.deepToString(pathSegments), e);
                } else if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("{} failed to check if {} is providable. Try to fallback to next datasource.", this.sources.get(index),
                            Arrays.deepToString(pathSegments));
                }
            }
        }

        final Map<DataSource, IOException> dsExceptions = dsExceptionsBuilder.build();

        // A true from any child wins even if earlier children failed.
        if (providable.or(false)) {
            return true;
        }

        // Any recorded failure outranks false answers, and the last failure is rethrown as is,
        // without the collected messages.
        if (lastException.isPresent()) {
            throw lastException.get();
        }

        // This branch is reached only when no child gave an answer and none failed in another way,
        // for example with no children at all or with every child filtered.
        if (!providable.isPresent()) {
            final StringBuilder dsExceptionStackTracesBuilder = buildExceptionLogMessageForDatasources(dsExceptions);
            throw new IOException("Failed to check if " + Arrays.deepToString(pathSegments) + " is providable:\n" + dsExceptionStackTracesBuilder, lastException.orNull());
        }

        return false;
    }

    @Override
    public MoreObjects.ToStringHelper toStringHelper() {
        return super.toStringHelper().add("sources", this.sources);
    }

    @Override
    public boolean isRemote() {
        throw new UnsupportedOperationException();
    }

    /**
     * Events posted by the children reach the listener, and removal likewise goes to every child.
     */
    @Override
    public void addProvisionListener(final ProvisionListener listener2add) {
        Preconditions.checkNotNull(listener2add, "missing listener to add");
        for (final DataSource child : this.sources) {
            child.addProvisionListener(listener2add);
        }
    }

    @Override
    public void removeProvisionListener(final ProvisionListener listener2remove) {
        Preconditions.checkNotNull(listener2remove, "missing listener to remove");
        for (final DataSource child : this.sources) {
            child.removeProvisionListener(listener2remove);
        }
    }

    /**
     * Returns true as soon as one child is available and false for an empty list. An IOException
     * from a child ends the scan and propagates without trying later children.
     */
    @Override
    public synchronized boolean isAvailable() throws IOException {
        boolean available = false;
        for (int index = 0; !available && index < this.sources.size(); index++) {
            available = this.sources.get(index).isAvailable();
        }

        return available;
    }

    /**
     * Asks each child isProvidable and calls provide only on true, stopping after the first
     * provide that returns normally. Example: A throws during provide and B is providable and
     * succeeds, so the call returns normally and A's failure stays only in the log.
     */
    @Override
    public synchronized void provide(final String[] pathSegments, final Path target,
            final Predicate<? super String[]> selector, String label) throws IOException {
        Preconditions.checkNotNull(pathSegments, "missing path segments");
        Preconditions.checkNotNull(target, "missing target");
        Preconditions.checkNotNull(selector, "missing selector");
        Preconditions.checkNotNull(label, "missing label");

        boolean provided = false;
        final ImmutableMap.Builder<DataSource, IOException> dsExceptionsBuilder = ImmutableMap.builder();
        Optional<IOException> lastException = Optional.absent();

        for (int index = 0; !provided && index < this.sources.size(); index++) {
            try {
                if (this.sources.get(index).isProvidable(pathSegments)) {
                    this.sources.get(index).provide(pathSegments, target, selector, label);
                    provided = true;
                } else {
                    provided = false;
                }
            } catch (final FilteredDataSourceException e) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("{} is unable to provide {} due to it's filter. Try to fallback to next datasource.",
                            this.sources.get(index), Arrays.deepToString(pathSegments));
                }
            } catch (final IOException e) {
                dsExceptionsBuilder.put(this.sources.get(index), e);
                lastException = Optional.of(e);
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("{} failed to provide {} to {}. Try to fallback to next datasource.", this.sources.get(index),
                            Arrays.deepToString(pathSegments), target, e);
                } else if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("{} failed to provide {} to {}. Try to fallback to next datasource.", this.sources.get(index),
                            Arrays.deepToString(pathSegments), target);
                }

                provided = false;
            }
        }

        final Map<DataSource, IOException> dsExceptions = dsExceptionsBuilder.build();

        // The error is logged and thrown with every recorded failure in the message and the last
        // one as cause, which is null when children only answered false or were filtered.
        if (!provided) {
            final StringBuilder dsExceptionStackTracesBuilder = buildExceptionLogMessageForDatasources(dsExceptions);
            LOGGER.error("{} failed to provide {} to {}.\n{}", this, Arrays.deepToString(pathSegments), target, dsExceptionStackTracesBuilder, lastException.orNull());
            throw new IOException(this + " failed to provide " + Arrays.deepToString(pathSegments) + " to " + target + "\n" + dsExceptionStackTracesBuilder,
                    lastException.orNull());
        }
    }

    /**
     * An IOException from one child is logged at warn and not rethrown, so the remaining children
     * still get closed; RuntimeExceptions are not caught.
     */
    @Override
    public void close() throws IOException {
        for (final DataSource child : this.sources) {
            try {
                child.close();
            } catch (final IOException e) {
                LOGGER.warn("Failed to close {}", child, e);
            }
        }
    }

    /**
     * Returns a new builder on each call; the builder class is private, so this is how sequences
     * get created.
     */
    public static final DataSourceSequenceBuilder builder() {
        return new DefaultDataSourceSequenceBuilder();
    }
}
