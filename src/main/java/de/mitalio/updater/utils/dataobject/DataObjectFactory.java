/*
 * Supplies builders for assembling new DataObject trees.
 */
package de.mitalio.updater.utils.dataobject;

public interface DataObjectFactory {

	public DataObjectBuilder newDataObjectBuilder();

}
