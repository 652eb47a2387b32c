/*
 * Factory for event publishers; each call returns a new publisher with its own Guava EventBus.
 */
package de.mitalio.utils.io;

public final class EventPublishers {

    private EventPublishers() {
    }

    public static <E> ListenableEventPublisher<E> guavaEventBusEventPublisher() {
        return new GuavaEventbusEventPublisher<E>();
    }
}
