/*
 * Builder for plain nodes that supplies only self() and build(); path, packaging and checksums
 * come from the shared base builder.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import de.mitalio.updater.utils.dataobject.Node;
import de.mitalio.updater.utils.dataobject.NodeBuilder;

import javax.annotation.Nullable;

public final class JAXBNodeBuilder<P> extends JAXBAbstractNodeBuilder<P, JAXBNodeBuilder<P>, NodeBuilder<P>>
        implements
        NodeBuilder<P> {

    protected JAXBNodeBuilder(final @Nullable P owner) {
        super(owner);
    }

    /**
     * Owner-less form, for which done() throws NoOwnerError.
     */
    protected JAXBNodeBuilder() {
        this(null);
    }

    @Override
    public Node build() {
        return new JAXBNode(this);
    }

    @Override
    protected JAXBNodeBuilder<P> self() {
        return this;
    }

}
