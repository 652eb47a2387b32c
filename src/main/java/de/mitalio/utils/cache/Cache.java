package de.mitalio.utils.cache;

/**
 * Interface for a generic value cache using references.
 * <p>
 * From the objects identified by its reference (REFERENCE) a type (DATA) is derived either by a stored mapping or an
 * evaluation strategy.
 * <p>
 * <b>Implementations</b> must be thread-safe.
 * 
 * @param <REFERENCE>
 *            identifier (reference) for searched objects
 * @param <DATA>
 *            value type of the searched objects
 */
public interface Cache<REFERENCE, DATA> extends Evictable<REFERENCE>
{
    /**
     * Registers a {@link RemovalListener} which will receive change events for the cache.
     * 
     * @param removalListener
     *            object to receive change notifications on changes of the cache
     */
    public void registerRemovalListener(RemovalListener<REFERENCE> removalListener);

    /**
     * Unregisters a previously registered {@link RemovalListener}.
     * 
     * @param removalListener
     *            listener to remove
     */
    public void unregisterRemovalListener(RemovalListener<REFERENCE> removalListener);

    /**
     * Unregisters all removal listeners.
     */
    public void unregisterAllRemovalListeners();

    /**
     * Gets a value stored by its reference.
     * <p>
     * The {@link Cache} implementation might need to reload the cache from backing sources. This is enabled by throwing
     * {@link Exception}.
     * 
     * @param reference
     *            identifier (key) for the desired object
     * @return object obtained from {@link DataLoader}
     * @throws Exception
     */
    public DATA get(REFERENCE reference) throws Exception;
}
