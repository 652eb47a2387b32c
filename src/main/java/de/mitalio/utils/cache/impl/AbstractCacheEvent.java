/*
 * Base for cache events, carrying the reference the event concerns.
 */
package de.mitalio.utils.cache.impl;

class AbstractCacheEvent<REFERENCE> {

	private REFERENCE reference;
	
	public AbstractCacheEvent(REFERENCE reference) {
		this.reference = reference;
	}
	
	public REFERENCE getReference() {
		return this.reference;
	}
}
