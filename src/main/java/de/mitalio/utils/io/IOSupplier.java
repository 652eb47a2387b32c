/*
 * Supplier whose get may throw IOException, used to open streams on demand.
 */
package de.mitalio.utils.io;

import java.io.IOException;

public interface IOSupplier<T> {

    T get() throws IOException;
}
