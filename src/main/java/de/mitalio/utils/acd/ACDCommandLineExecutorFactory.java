/*
 * Gives callers an executor without their knowing which platform variant it is.
 */
package de.mitalio.utils.acd;

public interface ACDCommandLineExecutorFactory
{
    public abstract ACDCommandLineExecutor create();
}
