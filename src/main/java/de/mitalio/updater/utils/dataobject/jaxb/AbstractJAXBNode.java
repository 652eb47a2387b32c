/*
 * Shared base for the XML-mapped node types. It holds a node's path, packaging and checksum list,
 * maps them to the path and packaging attributes and an unarchivedChecksums wrapper element, and
 * defines equality, hashing and string output for the subclasses. JAXB creates nodes through the
 * no-argument constructor, which leaves every field null until unmarshalling fills it. Builders
 * create them through the builder constructor, which checks the path, packaging and checksum
 * builders and turns them into final values once.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import de.mitalio.updater.utils.dataobject.AbstractCachingNode;
import de.mitalio.updater.utils.dataobject.Checksum;
import de.mitalio.updater.utils.dataobject.ChecksumBuilder;
import de.mitalio.updater.utils.dataobject.Node;
import de.mitalio.updater.utils.dataobject.PackagingType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Listing the subclasses lets a context created from the data object class alone map the child
 * node and checksum elements found by the lax any-element lists to these classes.
 */
@XmlSeeAlso({ JAXBNode.class, JAXBDirectoryNode.class, JAXBChecksum.class, JAXBSymlinkNode.class })
abstract class AbstractJAXBNode extends AbstractCachingNode implements Node {

    @XmlAttribute(name = "path")
    private final String doiPath;

    @XmlAttribute
    private final PackagingType packaging;

    // With lax set, each element inside the wrapper whose name matches a known root element, such
    // as checksum, is unmarshalled into that class.
    @XmlElementWrapper(name = "unarchivedChecksums")
    @XmlAnyElement(lax = true)
    private final List<Checksum> unarchivedChecksums = Lists.newArrayList();

    protected AbstractJAXBNode() {
        this.doiPath = null;
        this.packaging = null;
    }

    protected AbstractJAXBNode(final @Nullable String doiPath, final @Nullable PackagingType packaging) {
        this.doiPath = doiPath;
        this.packaging = packaging;
    }

    // getPackaging returns an Optional, so a builder without packaging fails here with
    // NoSuchElementException from get(), before the private constructor's null check runs.
    public AbstractJAXBNode(final JAXBAbstractNodeBuilder<?, ?, ?> builder) {
        this(Preconditions.checkNotNull(builder.getDoiPath(), "missing doiPath in %s", builder),
             Preconditions.checkNotNull(builder.getChecksumBuilders(), "missing checksumBuilders in %s", builder),
             builder.getPackaging().get());
    }

    // The checksum builders are built in list order, so a missing type or hex in any one of them
    // throws from JAXBChecksum and no node is made.
    private AbstractJAXBNode(final String doiPath, final List<? extends ChecksumBuilder<?>> checksumBuilders, final PackagingType packaging) {
        this.doiPath = Preconditions.checkNotNull(doiPath, "missing doiPath");
        this.packaging = Preconditions.checkNotNull(packaging, "missing packaging");

        Preconditions.checkNotNull(checksumBuilders, "missing checksumBuilders");

        checksumBuilders.stream()
                .map(cb -> cb.build())
                .forEach(unarchivedChecksums::add);
    }

    @Override
    public final PackagingType getPackaging() {
        return this.packaging;
    }

    @Override
    protected Iterable<Checksum> getUnarchivedContentChecksumsAsIterable() {
        return Collections.unmodifiableList(this.unarchivedChecksums);
    }

    // Nodes read from XML without a path attribute keep a null path, and this check turns that
    // into an IllegalStateException instead of returning null.
    @Override
    public final String getDOIPath() {
        Preconditions.checkState(this.doiPath != null, "missing doiPath in %s", this);

        return this.doiPath;
    }

    // Both hashCode and equals go through getDOIPath, so hashing or comparing a node whose path is
    // unset throws.
    @Override
    public final int hashCode() {
        return Objects.hash(getChildren(), getDOIPath(), getPackaging(), getUnarchivedContentChecksums());
    }

    // Any Node qualifies, not only JAXB ones. Nodes with equal paths but checksums in a different
    // order are not equal, because lists compare by position.
    @Override
    public final boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof Node)) {
            return false;
        }

        final Node other = (Node) obj;

        return Objects.equals(getChildren(), other.getChildren()) &&
               Objects.equals(getDOIPath(), other.getDOIPath()) &&
               Objects.equals(getPackaging(), other.getPackaging()) &&
               Objects.equals(getUnarchivedContentChecksums(), other.getUnarchivedContentChecksums());
    }

    @Override
    public final String deepToString() {
        return deepToStringHelper().toString();
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }

    // Subclasses with children override this to add them; by default the deep form is the same as
    // the short one.
    protected MoreObjects.ToStringHelper deepToStringHelper() {
        return toStringHelper();
    }

    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this)
                .add("doiPath", this.doiPath)
                .add("unarchivedContentChecksums", this.unarchivedChecksums)
                .add("packaging", this.packaging);
    }
}
