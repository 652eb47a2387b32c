/*
 * Builds a generic node; packaging sets its packaging type, accepts null, and returns this
 * builder.
 */
package de.mitalio.updater.utils.dataobject;

import javax.annotation.Nullable;

public interface NodeBuilder<P> extends TreeElementBuilder<NodeBuilder<P>, P> {

	public Node build();

	public NodeBuilder<P> packaging(@Nullable PackagingType packagingType);

}
