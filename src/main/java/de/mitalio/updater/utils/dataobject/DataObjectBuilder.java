/*
 * root opens a directory builder that returns to this builder; build assembles the DataObject.
 */
package de.mitalio.updater.utils.dataobject;

public interface DataObjectBuilder {

	public DirectoryNodeBuilder<DataObjectBuilder> root();

	public DataObject build();

}
