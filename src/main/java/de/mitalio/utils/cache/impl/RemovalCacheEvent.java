/*
 * Event published when a cache entry is removed, carrying its reference.
 */
package de.mitalio.utils.cache.impl;

public final class RemovalCacheEvent<REFERENCE> extends AbstractCacheEvent<REFERENCE> {

	public RemovalCacheEvent(REFERENCE reference) {
		super(reference);
	}
}
