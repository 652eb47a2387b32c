/*
 * Declares start, stop, register and unregister, each for one named service or for all services; a
 * failure surfaces as CommandFailedError.
 */
package de.mitalio.utils.acd;

import java.io.Closeable;
import java.io.IOException;

public interface ACDCommandLineExecutor extends Closeable
{
    public void startAll() throws CommandFailedError;

    public void stopAll() throws CommandFailedError;

    public void registerAll() throws CommandFailedError;

    public void unregisterAll() throws CommandFailedError;

    public void start(String serviceName) throws CommandFailedError;

    public void stop(String serviceName) throws CommandFailedError;

    public void register(String serviceFileName) throws CommandFailedError;

    public void unregister(String serviceFileName) throws CommandFailedError;

    /**
     * Does nothing by default, so executors without resources work in try-with-resources without
     * overriding it.
     */
    @Override
    public default void close() throws IOException
    {
    }
}
