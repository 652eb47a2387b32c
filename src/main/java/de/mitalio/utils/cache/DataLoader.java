package de.mitalio.utils.cache;

/**
 * Interface for loading data for key in a cache.
 * <p>
 * Implementations should not care about caching the result. This is a task delegated to the cache implementation.
 * <p>
 * Methods for loading must be thread-safe.
 * 
 * @param <REFERENCE>
 *            class for keys of the cache
 * @param <DATA>
 *            data type for the cache
 * 
 */
public interface DataLoader<REFERENCE, DATA>
{
    /**
     * Loads data for a reference (ID, key). This should always be the most recent data for the referenced record.
     * 
     * @param reference
     * @return record data
     * @throws Exception
     *             is propagated when the value correlated to reference could not be determined (or subsequently any
     *             underlying exception).
     */
    public abstract DATA load(REFERENCE reference) throws Exception;

}
