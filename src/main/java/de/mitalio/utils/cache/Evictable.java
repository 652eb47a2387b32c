package de.mitalio.utils.cache;

/**
 * Interface for a cache that retains values, so that the retained data are subject to becoming obsolete.
 * <p>
 * Implementations <b>must</b> be prepared for concurrent access.
 * 
 * @param <REFERENCE>
 *            class of a key (identifier)
 * 
 */
public interface Evictable<REFERENCE>
{
    /**
     * Purges cached data for a key from the cache
     */
    public void evict(REFERENCE key);
}
