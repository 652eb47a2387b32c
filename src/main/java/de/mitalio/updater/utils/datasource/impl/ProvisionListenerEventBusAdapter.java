/*
 * Bridges Guava EventBus provision events to a single ProvisionListener. The bus picks a handler
 * by event type. Begin events call started with the expected byte count, and progress events call
 * progress with the total provided bytes. Completion calls done and failure calls failure, each
 * with the provision id and label. Every handler checks the event and its id, traces the hand-off
 * and catches any Throwable, which it logs, so a failing listener or malformed event does not
 * propagate back into the bus.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import de.mitalio.updater.utils.datasource.ProvisionBeginEvent;
import de.mitalio.updater.utils.datasource.ProvisionCompletedEvent;
import de.mitalio.updater.utils.datasource.ProvisionFailureEvent;
import de.mitalio.updater.utils.datasource.ProvisionListener;
import de.mitalio.updater.utils.datasource.ProvisionProgressEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ProvisionListenerEventBusAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProvisionListenerEventBusAdapter.class);
    private final ProvisionListener adaptedListener;

    public ProvisionListenerEventBusAdapter(final ProvisionListener adaptedListener) {
        this.adaptedListener = Preconditions.checkNotNull(adaptedListener, "missing listener to adapt");
    }

    @Subscribe
    public void onFailureEvent(final ProvisionFailureEvent event) {
        // Catching Throwable also covers the null checks below, so an event without a provision id
        // is logged and dropped instead of reaching the listener.
        try {
            Preconditions.checkNotNull(event, "missing event");
            Preconditions.checkNotNull(event.getProvisionId(), "missing transfer id of %s", event);
            LOGGER.trace("{} adapts {} for {}", this, event, adaptedListener);
            adaptedListener.failure(event.getProvisionId(), event.getLabel());
        } catch (final Throwable t) {
            // SLF4J treats the trailing throwable beyond the three placeholders as the exception,
            // so its stack trace is logged too.
            LOGGER.error("{} failed to dispatch {} to {}", this, event, adaptedListener, t);
        }
    }

    @Subscribe
    public void onProgressChangeEvent(final ProvisionProgressEvent event) {
        try {
            Preconditions.checkNotNull(event, "missing event");
            Preconditions.checkNotNull(event.getProvisionId(), "missing transfer id of %s", event);
            LOGGER.trace("{} adapts {} for {}", this, event, adaptedListener);
            adaptedListener.progress(event.getProvisionId(), event.getLabel(), event.getTotalProvidedBytes());
        } catch (final Throwable t) {
            LOGGER.error("{} failed to dispatch {} to {}", this, event, adaptedListener, t);
        }
    }

    @Subscribe
    public void onProvisionBeginEvent(final ProvisionBeginEvent event) {
        try {
            Preconditions.checkNotNull(event, "missing event");
            Preconditions.checkNotNull(event.getProvisionId(), "missing transfer id of %s", event);
            LOGGER.trace("{} adapts {} for {}", this, event, adaptedListener);
            adaptedListener.started(event.getProvisionId(), event.getLabel(), event.getExpectedBytes());
        } catch (final Throwable t) {
            LOGGER.error("{} failed to dispatch {} to {}", this, event, adaptedListener, t);
        }
    }

    @Subscribe
    public void onProvisionDoneEvent(final ProvisionCompletedEvent event) {
        try {
            Preconditions.checkNotNull(event, "missing event");
            Preconditions.checkNotNull(event.getProvisionId(), "missing transfer id of %s", event);
            LOGGER.trace("{} adapts {} for {}", this, event, adaptedListener);
            adaptedListener.done(event.getProvisionId(), event.getLabel());
        } catch (final Throwable t) {
            LOGGER.error("{} failed to dispatch {} to {}", this, event, adaptedListener, t);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("adapted", adaptedListener).toString();
    }

}
