/*
 * Static lookups of a node by DOI inside a data object, each searching from the root through
 * Nodes.searchSubtree. contains reports presence, searchNode returns an Optional, and findNode
 * turns absence into a checked NoSuchNodeException.
 */
package de.mitalio.updater.utils.dataobject;

import com.google.common.base.Preconditions;

import java.util.Optional;

public final class DataObjects {

	public static boolean contains(DataObject haystack, DOI needle) {
		Preconditions.checkNotNull(haystack, "missing " + "haysstack");
		Preconditions.checkNotNull(needle, "missing needle");

		return Nodes.searchSubtree(haystack.getRoot(), needle).isPresent();
	}

	public static Node findNode(DataObject haystack, DOI needle) throws NoSuchNodeException {
		Preconditions.checkNotNull(haystack, "missing " + "haysstack");
		Preconditions.checkNotNull(needle, "missing needle");

		final Optional<Node> node = searchNode(haystack, needle);
		if (node.isPresent()) {
			return node.get();
		}
		throw new NoSuchNodeException();
	}

	public static Optional<Node> searchNode(DataObject haystack, DOI needle) {
		Preconditions.checkNotNull(haystack, "missing " + "haysstack");
		Preconditions.checkNotNull(needle, "missing needle");

		return Nodes.searchSubtree(haystack.getRoot(), needle);
	}

	/**
	 * Throws even when invoked by reflection, because every member is static.
	 */
	private DataObjects() {
		throw new AssertionError("no instance");
	}

}
