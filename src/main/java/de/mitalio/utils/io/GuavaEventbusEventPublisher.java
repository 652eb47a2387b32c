/*
 * Implements ListenableEventPublisher on a Guava EventBus and keeps its own concurrent set of
 * registered listeners beside the bus. Register and unregister check that set first, so
 * registering a listener twice is ignored and unregistering an unknown one does nothing instead of
 * reaching the bus. Events go straight to EventBus.post without taking the publisher's lock. close
 * only unregisters every listener, and the publisher stays usable afterwards.
 */
package de.mitalio.utils.io;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;

import java.io.IOException;
import java.util.Set;

final class GuavaEventbusEventPublisher<E> implements ListenableEventPublisher<E> {

    private final EventBus eventBus;
    /**
     * A concurrent set, because unregisterAll removes entries while it iterates over the same set.
     */
    private final Set<Object> listeners = Sets.newConcurrentHashSet();

    public GuavaEventbusEventPublisher() {
        this(new EventBus(GuavaEventbusEventPublisher.class.getSimpleName()));
    }

    public GuavaEventbusEventPublisher(final EventBus eventbus) {
        this.eventBus = Preconditions.checkNotNull(eventbus, "missing eventbus");
    }

    @Override
    public void publish(final E event) {
        Preconditions.checkNotNull(event, "missing event");
        eventBus.post(event);
    }

    @Override
    public synchronized void unregisterAll() {
        for (final Object listener : listeners) {
            unregister(listener);
        }
    }

    @Override
    public synchronized boolean isRegistered(final Object listener) {
        return listeners.contains(listener);
    }

    @Override
    public synchronized void register(final Object listener) {
        Preconditions.checkNotNull(listener, "missing listener");
        if (!isRegistered(listener)) {
            listeners.add(listener);
            eventBus.register(listener);
        }
    }

    @Override
    public synchronized void unregister(final Object listener) {
        Preconditions.checkNotNull(listener, "missing listener");
        // Guava's EventBus.unregister throws IllegalArgumentException for an object it does not
        // hold, and this set check keeps that exception from occurring.
        if (isRegistered(listener)) {
            listeners.remove(listener);
            eventBus.unregister(listener);
        }
    }

    @Override
    public void close() throws IOException {
        this.unregisterAll();
    }
}
