/*
 * Starting point of the builder chain: root() creates the root directory builder owned by this
 * object, so its done() returns here and build() can follow.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.base.MoreObjects;

import de.mitalio.updater.utils.dataobject.DataObject;
import de.mitalio.updater.utils.dataobject.DataObjectBuilder;
import de.mitalio.updater.utils.dataobject.DirectoryNodeBuilder;

import javax.annotation.Nullable;

final class JAXBDataObjectBuilder implements DataObjectBuilder {

    private @Nullable DirectoryNodeBuilder<DataObjectBuilder> root = null;

    /**
     * Each call replaces the stored root builder, so anything set on an earlier one is dropped
     * from the result.
     */
    @Override
    public DirectoryNodeBuilder<DataObjectBuilder> root() {
        this.root = new JAXBDirectoryNodeBuilder<>(this);

        return this.root;
    }

    /**
     * Null until root() has been called.
     */
    @Nullable DirectoryNodeBuilder<?> getRoot() {
        return this.root;
    }

    @Override
    public DataObject build() {
        return new JAXBDataObject(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("root", this.root)
                .toString();
    }
}
