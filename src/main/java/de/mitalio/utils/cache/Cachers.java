package de.mitalio.utils.cache;

import de.mitalio.utils.cache.impl.TreeCacheImpl;

/**
 * Utility class for factory class methods for various cache implementations.
 * 
 */
public class Cachers
{
    /**
     * Throws so that even reflective instantiation fails; the class only offers static factories.
     */
    private Cachers()
    {
        throw new UnsupportedOperationException("no instantiation");
    }
    
    /**
     * Factory class method for {@link TreeCache}s. This cache supports retrieving hierarchical related keys for
     * invalidation.
     * 
     * @param dataLoader
     * @return a basic implementation for {@link TreeCache}.
     */
    public static <REFERENCE extends Iterable<?>, DATA> TreeCache<REFERENCE, DATA> getDefaultTreeCache(DataLoader<REFERENCE, DATA> dataLoader)
    {
        // Returns a new TreeCacheImpl on each call, backed by the given dataLoader.
        return new TreeCacheImpl<REFERENCE, DATA>(dataLoader);
    }
}
