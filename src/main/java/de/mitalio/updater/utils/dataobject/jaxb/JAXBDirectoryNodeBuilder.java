/*
 * Builder for a directory subtree. child(), symlinkChild() and directoryChild() each create a
 * builder owned by this one, store it and return it, so done() on that child continues with this
 * directory. build() hands the stored builders to JAXBDirectoryNode, which builds them
 * recursively, so children can be configured at any time before the parent is built.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.collect.Lists;

import de.mitalio.updater.utils.dataobject.DirectoryNode;
import de.mitalio.updater.utils.dataobject.DirectoryNodeBuilder;
import de.mitalio.updater.utils.dataobject.NodeBuilder;
import de.mitalio.updater.utils.dataobject.SymlinkNodeBuilder;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The children's owner type is DirectoryNodeBuilder<P>, so done() on a child returns this builder,
 * while this builder's own done() still returns P.
 */
final class JAXBDirectoryNodeBuilder<P> extends JAXBAbstractNodeBuilder<P, JAXBDirectoryNodeBuilder<P>, DirectoryNodeBuilder<P>> implements DirectoryNodeBuilder<P> {

    private final List<DirectoryNodeBuilder<DirectoryNodeBuilder<P>>> directoryChildBuilders = Lists.newArrayList();
    private final List<SymlinkNodeBuilder<DirectoryNodeBuilder<P>>> symlinkChildBuilders = Lists.newArrayList();
    private final List<NodeBuilder<DirectoryNodeBuilder<P>>> childBuilders = Lists.newArrayList();

    protected JAXBDirectoryNodeBuilder(final @Nullable P owner) {
        super(owner);
    }

    /**
     * With no owner, done() on this builder throws NoOwnerError, although its children can still
     * return to it.
     */
    protected JAXBDirectoryNodeBuilder() {
        this(null);
    }

    @Override
    public DirectoryNode build() {
        return new JAXBDirectoryNode(this);
    }

    @Override
    public NodeBuilder<DirectoryNodeBuilder<P>> child() {
        final NodeBuilder<DirectoryNodeBuilder<P>> nodeBuilder = new JAXBNodeBuilder<>(this);
        this.childBuilders.add(nodeBuilder);

        return nodeBuilder;
    }

    @Override
    public SymlinkNodeBuilder<DirectoryNodeBuilder<P>> symlinkChild() {
        final JAXBSymlinkNodeBuilder<DirectoryNodeBuilder<P>> symlinkChildBuilder = new JAXBSymlinkNodeBuilder<>(this);
        this.symlinkChildBuilders.add(symlinkChildBuilder);

        return symlinkChildBuilder;
    }

    /**
     * The wildcard element type lets JAXBDirectoryNode build the stored builders without knowing
     * their owner type.
     */
    List<NodeBuilder<?>> getChildBuilders() {
        return Collections.unmodifiableList(this.childBuilders);
    }

    /**
     * Nested directories own their children in turn: done() on the returned builder leads back
     * here, and done() on its children leads to the returned builder.
     */
    @Override
    public DirectoryNodeBuilder<DirectoryNodeBuilder<P>> directoryChild() {
        final JAXBDirectoryNodeBuilder<DirectoryNodeBuilder<P>> directoryNodeBuilder = new JAXBDirectoryNodeBuilder<>(this);
        this.directoryChildBuilders.add(directoryNodeBuilder);

        return directoryNodeBuilder;
    }

    List<DirectoryNodeBuilder<?>> getDirectoryChildBuilders() {
        return Collections.unmodifiableList(this.directoryChildBuilders);
    }

    public List<SymlinkNodeBuilder<DirectoryNodeBuilder<P>>> getSymlinkChildBuilders() {
        return Collections.unmodifiableList(this.symlinkChildBuilders);
    }

    @Override
    protected JAXBDirectoryNodeBuilder<P> self() {
        return this;
    }

}
