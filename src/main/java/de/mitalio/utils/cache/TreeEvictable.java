package de.mitalio.utils.cache;

/**
 * Provides further methods besides evicting for evicting the parents or children keys of an identifier.
 * 
 * @param <REFERENCE>
 *            KEY class
 */
public interface TreeEvictable<REFERENCE> extends Evictable<REFERENCE>
{
    /**
     * Deletes all descendants of a key.
     * 
     * @param key
     */
    public void evictChildren(REFERENCE key);

    /**
     * Deletes all parents (ancestors) of the reference given as parameter.
     * 
     * @param key
     */
    public void evictParents(REFERENCE key);

    /**
     * Evicts the key completely, including its related keys.
     * 
     * @param key
     */
    public void evictComplete(REFERENCE key);
}
