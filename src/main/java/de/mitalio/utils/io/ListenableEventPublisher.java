/*
 * Event publisher that also lets callers register, unregister and query listener objects, or drop
 * all of them at once.
 */
package de.mitalio.utils.io;

public interface ListenableEventPublisher<E> extends EventPublisher<E> {

    void unregisterAll();

    void register(final Object listener);

    void unregister(final Object listener);

    boolean isRegistered(final Object listener);
}
