/*
 * Top-level XML-mapped object for the dataobject element, holding a single root directory node as
 * its directoryNode child. JAXB creates it through the no-argument constructor; otherwise it is
 * created from a JAXBDataObjectBuilder, whose root directory builder is built recursively here.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.dataobject.DataObject;
import de.mitalio.updater.utils.dataobject.DirectoryNode;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "dataobject")
final class JAXBDataObject implements DataObject {

    /**
     * The type setting tells JAXB to unmarshal the child element into JAXBDirectoryNode, since the
     * field's own type is an interface.
     */
    @XmlElement(name = "directoryNode", type = JAXBDirectoryNode.class)
    private final DirectoryNode root;

    protected JAXBDataObject() {
        this.root = null;
    }

    public static JAXBDataObjectBuilder builder() {
        return new JAXBDataObjectBuilder();
    }

    /**
     * root() must have been called on the builder first. Otherwise getRoot() is null, and the
     * chained build() throws NullPointerException before the null check runs.
     */
    public JAXBDataObject(final JAXBDataObjectBuilder builder) {
        this.root = Preconditions.checkNotNull(builder.getRoot()
                .build(), "missing root in %s", builder);
    }

    /**
     * An unmarshalled document without a directoryNode element leaves root null, and this throws
     * IllegalStateException; hashCode relies on this method too.
     */
    @Override
    public DirectoryNode getRoot() {
        Preconditions.checkState(this.root != null, "missing root in %s", this);

        return this.root;
    }

    @Override
    public final String toString() {
        return MoreObjects.toStringHelper(this)
                .add("root", this.root)
                .toString();
    }

    @Override
    public final String deepToString() {
        return MoreObjects.toStringHelper(this)
                .add("root", this.root.deepToString())
                .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getRoot());
    }

    /**
     * Equal to any DataObject whose root is equal, which compares the whole tree through node
     * equality.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof DataObject)) {
            return false;
        }

        final DataObject other = (DataObject) obj;

        return Objects.equals(getRoot(), other.getRoot());
    }

}
