/*
 * Builder for symlink nodes that adds the link target to the shared builder fields. The target may
 * stay unset until build(), where JAXBSymlinkNode rejects its absence.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import de.mitalio.updater.utils.dataobject.SymlinkNode;
import de.mitalio.updater.utils.dataobject.SymlinkNodeBuilder;

import java.util.Optional;

import javax.annotation.Nullable;

final class JAXBSymlinkNodeBuilder<P> extends JAXBAbstractNodeBuilder<P, JAXBSymlinkNodeBuilder<P>, SymlinkNodeBuilder<P>>
        implements
        SymlinkNodeBuilder<P> {

    private @Nullable String targetLink = null;

    public JAXBSymlinkNodeBuilder(final @Nullable P owner) {
        super(owner);
    }

    public JAXBSymlinkNodeBuilder() {
        this(null);
    }

    public Optional<String> getTargetLink() {
        return Optional.ofNullable(this.targetLink);
    }

    @Override
    public SymlinkNode build() {
        return new JAXBSymlinkNode(this);
    }

    @Override
    protected JAXBSymlinkNodeBuilder<P> self() {
        return this;
    }

    /**
     * Null is allowed and clears the target, which then makes build() throw.
     */
    @Override
    public SymlinkNodeBuilder<P> targetLink(final @Nullable String targetLink) {
        this.targetLink = targetLink;

        return this;
    }
}
