/*
 * Event published when the cache begins loading a reference.
 */
package de.mitalio.utils.cache.impl;

public final class AddedCacheEvent<REFERENCE> extends AbstractCacheEvent<REFERENCE> {

	public AddedCacheEvent(REFERENCE reference) {
		super(reference);
	}
}
