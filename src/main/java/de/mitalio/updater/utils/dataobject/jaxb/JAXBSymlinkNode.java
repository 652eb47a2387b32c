/*
 * Symbolic link node mapped to a symlinkNode element, adding the link target as a target attribute
 * to the shared node fields.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.dataobject.SymlinkNode;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "symlinkNode")
final class JAXBSymlinkNode extends AbstractJAXBNode implements SymlinkNode {

    @XmlAttribute(name = "target")
    private final String targetLink;

    protected JAXBSymlinkNode() {
        this.targetLink = null;
    }

    public JAXBSymlinkNode(final JAXBSymlinkNodeBuilder<?> builder) {
        super(Preconditions.checkNotNull(builder, "missing builder"));

        // The base constructor has already checked path and packaging, so a builder missing those
        // fails there first. A missing target throws IllegalArgumentException here.
        Preconditions.checkArgument(builder.getTargetLink().isPresent(), "missing targetLink in %s", builder);
        this.targetLink = builder.getTargetLink().get();
    }

    @Override
    public String getTargetLink() {
        return this.targetLink;
    }

}
