/*
 * A data object as a tree of nodes below a directory root, plus a recursive string form.
 */
package de.mitalio.updater.utils.dataobject;

public interface DataObject {

	public DirectoryNode getRoot();

	public String deepToString();

}
