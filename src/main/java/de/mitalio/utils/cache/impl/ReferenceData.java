/*
 * Mutable pair of a reference and its loaded data. The same object serves as a cache value and a
 * tree node value, so clearing the data through one side is visible from the other.
 */
package de.mitalio.utils.cache.impl;

import javax.annotation.Nullable;

class ReferenceData<REFERENCE, DATA> {
	
	@Nullable
	private REFERENCE reference;
	@Nullable
	private DATA data;
	
	
	public ReferenceData(@Nullable REFERENCE reference, @Nullable DATA data) {
		this.reference = reference;
		this.data = data;
	}


	@Nullable
	public REFERENCE getReference() {
		return this.reference;
	}

	@Nullable
	public DATA getData() {
		return this.data;
	}
	
	public void setReference(@Nullable REFERENCE reference) {
		this.reference = reference;
	}
	
	public void setData(@Nullable DATA data) {
		this.data = data;
	}
}
