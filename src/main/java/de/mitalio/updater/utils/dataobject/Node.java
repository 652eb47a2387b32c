/*
 * Models an entry in a data object tree whose position is a "/"-separated DOI path.
 * Implementations supply the path, the packaging type, the checksum map and a deep string form,
 * and the default methods derive the rest. Segments come from splitting the path and trimming each
 * piece; the segment list, name, DOIs and relative file-system paths are all built from them.
 * Checksum lookups go through the map in checked, Optional and boolean variants, and a node has no
 * children unless an implementation overrides getChildren.
 */
package de.mitalio.updater.utils.dataobject;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface Node {

	public default List<Node> getChildren() {
		return Collections.emptyList();
	}

	public default boolean hasChildren() {
		return ! getChildren().isEmpty();
	}

	public default boolean isLeaf() {
		return ! hasChildren();
	}

	public PackagingType getPackaging();

	public String getDOIPath();

	public default DOI createDOI(DOIFactory factory) {
		Preconditions.checkNotNull(factory, "missing factory");

		return factory.newDOI(getPathSegmentsList());
	}

	public default DOI createParentDOI(DOIFactory factory) {
		Preconditions.checkNotNull(factory, "missing factory");

		final List<String> pathSegmentList = getPathSegmentsList();
		// A single-segment root has no parent: "test/app.exe" gives [test], but "test" throws
		// IllegalStateException.
		Preconditions.checkState(pathSegmentList.size() > 1, "root has no " + "parent doi: %s", this);

		return factory.newDOI(pathSegmentList.subList(0, pathSegmentList.size() - 1));
	}

	public default String[] getPathSegments() {
		final String doiPath = getDOIPath();

		Preconditions.checkNotNull(doiPath, "missing doiPath");

		// An empty path gives no segments rather than the single empty segment Splitter would
		// produce; trimming turns "test / app.exe" into [test, app.exe].
		if (doiPath.length() == 0) {
			return new String[] {};
		}
		return Iterables.toArray(Splitter.on(DOConstants.DOI_PATH_SEPARATOR).trimResults().split(doiPath), String.class);
	}

	public default List<String> getPathSegmentsList() {
		return ImmutableList.copyOf(getPathSegments());
	}

	/**
	 * An empty path gives no segments, so get(-1) throws IndexOutOfBoundsException.
	 */
	public default String getName() {
		final List<String> pathSegmentList = getPathSegmentsList();
		return pathSegmentList.get(pathSegmentList.size() - 1);
	}

	public default Path getRelativePath() throws InvalidPathSegmentCountException {
		return getRelativePath(false);
	}

	public default Path getRelativePath(boolean includeDOName) throws InvalidPathSegmentCountException {
		final String[] pathSegments = getPathSegments();

		// Index 1 skips the data object name unless it is to be included.
		final int firstIndex = includeDOName ? 0 : 1;

		// [test, lib, a.jar] gives lib/a.jar, or test/lib/a.jar with the name; [test] gives "."
		// without the name and "test" with it; no segments throw.
		if (pathSegments.length > firstIndex + 1) {
			return Paths.get(pathSegments[firstIndex], Arrays.copyOfRange(pathSegments, firstIndex + 1, pathSegments.length));
		}
		else if (pathSegments.length > firstIndex) {
			return Paths.get(pathSegments[firstIndex]);
		}
		else if (includeDOName && pathSegments.length > 0) {
			return Paths.get(pathSegments[0]);
		}
		else if (pathSegments.length > 0) {
			return Paths.get(".");
		}

		throw new InvalidPathSegmentCountException(toString() + " does not contain any pathSegments");
	}

	public Map<ChecksumType, Checksum> getUnarchivedContentChecksums();

	public default Checksum getUnarchivedContentChecksum(ChecksumType type) throws NoSuchChecksumException {
		Preconditions.checkNotNull(type, "missing type");

		if (getUnarchivedContentChecksums().containsKey(type)) {
			return getUnarchivedContentChecksums().get(type);
		}
		else {
			throw new NoSuchChecksumException();
		}
	}

	/**
	 * Turns a missing checksum into an empty Optional instead of a checked exception.
	 */
	public default Optional<Checksum> getUnarchivedContentChecksumUnchecked(ChecksumType type) {
		Preconditions.checkNotNull(type, "missing type");

		try {
			return Optional.of(getUnarchivedContentChecksum(type));
		}
		catch (NoSuchChecksumException e) {
			return Optional.empty();
		}
	}

	public default boolean hasUnarchivedContentChecksum(ChecksumType type) {
		Preconditions.checkNotNull(type, "missing type");

		// Checks the key set only; the checksum itself is not read.
		return getUnarchivedContentChecksumTypes().contains(type);
	}

	public default Set<ChecksumType> getUnarchivedContentChecksumTypes() {
		return getUnarchivedContentChecksums().keySet();
	}

	public String deepToString();

}
