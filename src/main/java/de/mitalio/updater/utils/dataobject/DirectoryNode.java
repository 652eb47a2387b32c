/*
 * A directory node; its packaging is DIRECTORY for every implementation.
 */
package de.mitalio.updater.utils.dataobject;

public interface DirectoryNode extends Node {

	@Override
	public default PackagingType getPackaging() {
		return PackagingType.DIRECTORY;
	}

}
