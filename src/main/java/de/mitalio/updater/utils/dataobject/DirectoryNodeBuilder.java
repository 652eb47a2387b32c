/*
 * Builds a directory node; child, directoryChild and symlinkChild open nested builders that return
 * here.
 */
package de.mitalio.updater.utils.dataobject;

public interface DirectoryNodeBuilder<P> extends TreeElementBuilder<DirectoryNodeBuilder<P>, P> {

	public DirectoryNode build();

	public NodeBuilder<DirectoryNodeBuilder<P>> child();

	public DirectoryNodeBuilder<DirectoryNodeBuilder<P>> directoryChild();

	public SymlinkNodeBuilder<DirectoryNodeBuilder<P>> symlinkChild();

}
