/*
 * Caches Node's default path computations and a checksum map per instance, so each value is
 * computed at most once. Each getter uses double-checked locking on a volatile field: null means
 * not yet computed, the first caller computes the value while holding the object's monitor, and
 * later callers read the field without locking. Subclasses supply checksums as an iterable, which
 * is folded into an immutable map keyed by type. The caches are transient, so a deserialized copy
 * starts empty, and cached values go stale if getDOIPath ever changes.
 */
package de.mitalio.updater.utils.dataobject;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public abstract class AbstractCachingNode implements Node {

    @Nullable
	private transient volatile Map<ChecksumType, Checksum> lazyLoadingUnarchivedChecksumMap = null;

	@Nullable
	private transient volatile String[] pathSegmentsCache = null;

	@Nullable
	private transient volatile List<String> pathSegmentListCache = null;

	@Nullable
	private transient volatile Path relativePathWithoutDONameCache = null;

	@Nullable
	private transient volatile Path relativePathWithDONameCache = null;

	@Nullable
	private transient volatile Path rootNameRelativePathCache = null;

	@Nullable
	private transient volatile String rootNameCache = null;

	protected AbstractCachingNode() {
		super();
	}

	@Override
	public final String[] getPathSegments() {
		if (pathSegmentsCache == null) {
			synchronized (this) {
				if (pathSegmentsCache == null) {
					// Node.super calls the interface default; Node's default getPathSegmentsList
					// calls getPathSegments, which dispatches back to this cached override.
					pathSegmentsCache = Node.super.getPathSegments();
				}
			}
		}

		return pathSegmentsCache;
	}

	@Override
	public final Path getRelativePath(boolean includeDOName) throws InvalidPathSegmentCountException {
		// Keeps two caches because the results differ: segments [app, lib, x.jar] give
		// app/lib/x.jar with the name and lib/x.jar without it. If computing throws, the field
		// stays null and the next call retries.
		if (includeDOName) {
			if (relativePathWithDONameCache == null) {
				synchronized (this) {
					if (relativePathWithDONameCache == null) {
						relativePathWithDONameCache = Node.super.getRelativePath(true);
					}
				}
			}

			return relativePathWithDONameCache;
		}

		if (relativePathWithoutDONameCache == null) {
			synchronized (this) {
				if (relativePathWithoutDONameCache == null) {
					relativePathWithoutDONameCache = Node.super.getRelativePath(false);
				}
			}
		}

		return relativePathWithoutDONameCache;
	}

	@Override
	public final List<String> getPathSegmentsList() {
		if (pathSegmentListCache == null) {
			synchronized (this) {
				if (pathSegmentListCache == null) {
					pathSegmentListCache = Node.super.getPathSegmentsList();
				}
			}
		}

		return pathSegmentListCache;
	}

	@Override
	public final Map<ChecksumType, Checksum> getUnarchivedContentChecksums() {
		if (lazyLoadingUnarchivedChecksumMap == null) {
			synchronized (this) {
				if (lazyLoadingUnarchivedChecksumMap == null) {
					final ImmutableMap.Builder<ChecksumType, Checksum> builder = ImmutableMap.builder();
					// A second checksum of an already-added type makes build throw
					// IllegalArgumentException, which leaves the cache null.
					for (final Checksum checksum : getUnarchivedContentChecksumsAsIterable()) {
						builder.put(checksum.getType(), checksum);
					}
					lazyLoadingUnarchivedChecksumMap = builder.build();
				}
			}
		}
		return lazyLoadingUnarchivedChecksumMap;
	}

	/**
	 * Called from inside the lock and only until a map has been built successfully.
	 */
	protected abstract Iterable<Checksum> getUnarchivedContentChecksumsAsIterable();

}
