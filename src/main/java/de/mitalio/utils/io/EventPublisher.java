/*
 * Publishes events of type E, and as a Closeable lets callers release resources through close.
 */
package de.mitalio.utils.io;

import java.io.Closeable;

public interface EventPublisher<E> extends Closeable {

    void publish(final E event);

}
