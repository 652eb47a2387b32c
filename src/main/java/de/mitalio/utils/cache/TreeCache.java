package de.mitalio.utils.cache;

/**
 * Basic interface for a tree-like cache retaining data.
 * 
 * @param <REFERENCE>
 *            any (hierarchial) Iterable
 * @param <DATA>
 *            value type of the cached objects
 */
public interface TreeCache<REFERENCE, DATA> extends TreeEvictable<REFERENCE>, Cache<REFERENCE, DATA>
{
}
