/*
 * Base for data sources that fixes the identifier and notifies listeners through a Guava EventBus
 * named after it. Subclasses supply the four-argument provide, isProvidable, isAvailable, isRemote
 * and close. The shorter provide overloads are final and route into the four-argument one, using
 * an always-true selector and, when no label is given, the target's file name. Listeners are
 * wrapped in adapters registered on the bus, and the notify methods post begin, progress, done and
 * failure events that the bus delivers to those adapters on the posting thread.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.ProvisionListener;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract implementation of {@link DataSource} regarding identifying and event notification mechanism.
 * 
 */
public abstract class AbstractDataSource implements DataSource {

    /**
     * It is checked to be non-empty in the constructor and never changes; it also names the event
     * bus and starts every toString.
     */
    private final String identifier;
    private final EventBus eventbus;

    /**
     * Each listener maps to exactly one adapter, so removal unregisters the same adapter instance
     * that was registered; keys compare by the listener's equals and hashCode.
     */
    private final Map<ProvisionListener, ProvisionListenerEventBusAdapter> listenerAdapterMappedByListener =
            new ConcurrentHashMap<ProvisionListener, ProvisionListenerEventBusAdapter>();

    /**
     * A null builder fails with NullPointerException, and a null or empty identifier fails with
     * IllegalArgumentException whose message includes the builder's toString.
     */
    protected AbstractDataSource(final AbstractDataSourceBuilder<?> builder) {
        Preconditions.checkNotNull(builder, "missing builder");
        Preconditions
                .checkArgument(!Strings.isNullOrEmpty(builder.getIdentifier()),
                        "The identifier must be a non-empty string, was '%s' in %s", builder.getIdentifier(), builder);

        this.identifier = builder.getIdentifier();
        this.eventbus = new EventBus(this.identifier);
    }

    @Override
    public final String getIdentifier() {
        return this.identifier;
    }

    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this).addValue(this.identifier);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }

    /**
     * The label is the target's file name, so /tmp/x/app.jar gives app.jar. A path with no file
     * name, such as a root, makes getFileName return null and throws NullPointerException. The
     * monitor is reentrant, so a synchronized four-argument implementation can run inside it.
     */
    @Override
    public final synchronized void provide(final String[] pathSegments, final Path target) throws IOException {
        Preconditions.checkNotNull(pathSegments, "missing path segments");
        Preconditions.checkNotNull(target, "missing target");

        provide(pathSegments, target, Predicates.<String[]> alwaysTrue(), target.getFileName().toString());
    }

    @Override
    public final synchronized void provide(final String[] pathSegments, final Path target, final String label) throws IOException {
        Preconditions.checkNotNull(pathSegments, "missing path segments");
        Preconditions.checkNotNull(target, "missing target");
        Preconditions.checkNotNull(label, "missing label");

        provide(pathSegments, target, Predicates.<String[]> alwaysTrue(), label);
    }

    /**
     * Unlike the two overloads above, this one takes no lock itself, so any locking comes from the
     * four-argument implementation.
     */
    @Override
    public final void provide(final String[] pathSegments, final Path target,
                              final Predicate<? super String[]> selector) throws IOException {
        Preconditions.checkNotNull(pathSegments, "missing path segments");
        Preconditions.checkNotNull(target, "missing target");
        Preconditions.checkNotNull(selector, "missing selector");

        provide(pathSegments, target, selector, target.getFileName().toString());
    }

    @Override
    public void addProvisionListener(final ProvisionListener listener2add) {
        Preconditions.checkNotNull(listener2add, "missing listener to add");

        // A listener that is already present is ignored, so adding it twice does not deliver each
        // event twice.
        if (!this.listenerAdapterMappedByListener.containsKey(listener2add)) {
            final ProvisionListenerEventBusAdapter listenerAdapter = new ProvisionListenerEventBusAdapter(listener2add);
            this.listenerAdapterMappedByListener.put(listener2add, listenerAdapter);
            this.eventbus.register(listenerAdapter);
        }
    }

    @Override
    public void removeProvisionListener(final ProvisionListener listener2remove) {
        Preconditions.checkNotNull(listener2remove, "missing listener to remove");

        // An unknown listener is ignored; remove returns the mapped adapter, which is the instance
        // the bus holds.
        if (this.listenerAdapterMappedByListener.containsKey(listener2remove)) {
            this.eventbus.unregister(this.listenerAdapterMappedByListener.remove(listener2remove));
        }
    }

    /**
     * Each notify method requires a non-null transferId and label and posts one event object per
     * call to this instance's bus only.
     */
    public final void notifyProvisionFailure(final String transferId, final String label) {
        Preconditions.checkNotNull(transferId, "missing transferId");
        Preconditions.checkNotNull(label, "missing label");

        this.eventbus.post(new DefaultProvisionFailureEvent(this, transferId, label));
    }

    public final void notifyProvisionProgress(final String transferId, final String label, final long bytes) {
        Preconditions.checkNotNull(transferId, "missing transferId");
        Preconditions.checkNotNull(label, "missing label");

        this.eventbus.post(new DefaultProvisionProgressEvent(this, transferId, label, bytes));
    }

    /**
     * expectedBytes must be an Optional instance rather than null; an absent value is passed on to
     * the event unchanged.
     */
    public final void notifyProvisionBegin(final String transferId, final String label, final Optional<Long> expectedBytes) {
        Preconditions.checkNotNull(transferId, "missing transferId");
        Preconditions.checkNotNull(label, "missing label");
        Preconditions.checkNotNull(expectedBytes, "missing expectedBytes");

        this.eventbus.post(new DefaultProvisionBeginEvent(this, transferId, label, expectedBytes));
    }

    public final void notifyProvisionDone(final String transferId, final String label) {
        Preconditions.checkNotNull(transferId, "missing transferId");
        Preconditions.checkNotNull(label, "missing label");

        this.eventbus.post(new DefaultProvisionCompletedEvent(this, transferId, label));
    }
}
