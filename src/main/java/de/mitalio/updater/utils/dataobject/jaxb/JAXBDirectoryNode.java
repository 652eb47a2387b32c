/*
 * Directory node mapped to a directoryNode element, adding a children list to the shared node
 * fields. When built from a JAXBDirectoryNodeBuilder, it forces the packaging to DIRECTORY and
 * builds every stored child builder, so building the top directory creates the whole subtree.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import de.mitalio.updater.utils.dataobject.DirectoryNode;
import de.mitalio.updater.utils.dataobject.Node;
import de.mitalio.updater.utils.dataobject.PackagingType;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "directoryNode")
final class JAXBDirectoryNode extends AbstractJAXBNode implements DirectoryNode {

    /**
     * Lax any-element mapping lets the children list mix node, symlinkNode and directoryNode
     * elements, each unmarshalled into the class registered for that element name.
     */
    @XmlElementWrapper(name = "children")
    @XmlAnyElement(lax = true)
    private final List<Node> children = Lists.newArrayList();

    /**
     * Used by JAXB. The path is filled in later from the XML, and the packaging starts as
     * DIRECTORY unless the element carries its own packaging attribute.
     */
    protected JAXBDirectoryNode() {
        super(null, PackagingType.DIRECTORY);
    }

    /**
     * Setting packaging on the builder before calling super overwrites any value the caller set,
     * so a directory built this way always has DIRECTORY packaging.
     */
    public JAXBDirectoryNode(final JAXBDirectoryNodeBuilder<?> builder) {
        super(Preconditions.checkNotNull(builder, "missing builder")
                .packaging(PackagingType.DIRECTORY));

        Preconditions.checkNotNull(builder.getChildBuilders(), "missing childBuilders in %s", builder);
        Preconditions.checkNotNull(builder.getSymlinkChildBuilders(), "missing symlinkChildBuilders in %s", builder);
        Preconditions.checkNotNull(builder.getDirectoryChildBuilders(), "missing directoryChildBuilders in %s", builder);

        // Children are grouped by kind, not by order of creation: plain nodes first, then
        // symlinks, then directories. A builder that adds a directory and then a node yields the
        // node first, and because equality compares children lists by position, this grouping
        // affects equality.
        builder.getChildBuilders().stream()
                .map(cb -> cb.build())
                .forEach(this.children::add);

        builder.getSymlinkChildBuilders().stream()
                .map(cb -> cb.build())
                .forEach(this.children::add);

        builder.getDirectoryChildBuilders().stream()
                .map(cb -> cb.build())
                .forEach(this.children::add);
    }

    @Override
    public final List<Node> getChildren() {
        return Collections.unmodifiableList(this.children);
    }

    /**
     * Only the deep form lists the children themselves; toString shows just their count, so a
     * large tree does not print in full.
     */
    @Override
    protected MoreObjects.ToStringHelper deepToStringHelper() {
        return toStringHelper().add("children", this.children);
    }

    @Override
    protected MoreObjects.ToStringHelper toStringHelper() {
        return super.toStringHelper()
                .add("childrenCount", this.children.size());
    }
}
