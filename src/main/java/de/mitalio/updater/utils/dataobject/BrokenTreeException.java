/*
 * Reports an inconsistency between a parent node and its child in a node tree and keeps both nodes
 * for the handler; the parent may be null and is returned as an Optional.
 */
package de.mitalio.updater.utils.dataobject;

import com.google.common.base.Preconditions;

import java.util.Optional;

import javax.annotation.Nullable;

public class BrokenTreeException extends IllegalStateException {

	private static final long serialVersionUID = -9080415792852296508L;

	@Nullable
	private final Node parent;

	private final Node brokenChild;

	public BrokenTreeException(@Nullable Node parent, Node brokenChild) {
		// The message is built before the null check, so a null child still throws
		// NullPointerException afterwards.
		super("integrity of node tree is broken where parent node is '" + parent + "' and child node is '" + brokenChild + "'");
		this.parent = parent;
		this.brokenChild = Preconditions.checkNotNull(brokenChild, "missing " + "brokenChild");
	}

	public final Optional<Node> getParent() {
		return Optional.ofNullable(parent);
	}

	public final Node getBrokenChild() {
		return brokenChild;
	}

}
