/*
 * Fetches data objects and their content from the default data source into a local data directory,
 * unpacks the content, checks it by MD5 and retries once on a mismatch. provide resolves the
 * unpacked location and reuses it if its checksum matches the node's description. Otherwise it
 * cleans up and calls provideToTargetDirectory, which creates a directory or unpacks a group or
 * separate archive depending on the packaging type, then runs provide for each child. Data object
 * descriptions and downloaded archives are held in in-memory caches shared by all calls, and
 * cleaning up a failed object empties both archive caches. Every remote path starts with the suite
 * identification and "data".
 */
package de.mitalio.updater.utils.dataprovisioning.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ObjectArrays;

import de.mitalio.updater.utils.dataobject.ChecksumType;
import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataobject.DataObject;
import de.mitalio.updater.utils.dataobject.DataObjects;
import de.mitalio.updater.utils.dataobject.NoSuchNodeException;
import de.mitalio.updater.utils.dataobject.Node;
import de.mitalio.updater.utils.dataobject.PackagingType;
import de.mitalio.updater.utils.dataobject.immutable.ImmutableDOIFactory;
import de.mitalio.updater.utils.dataobject.jaxb.JAXBDataObjectDeserializer;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionException;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionLabelGenerationStrategy;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionManager;
import de.mitalio.updater.utils.dataprovisioning.IntegrityCheckFailedException;
import de.mitalio.updater.utils.dataprovisioning.NoSuchDataObjectException;
import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.DataSourceManager;
import de.mitalio.utils.checksum.Checksums;
import de.mitalio.utils.checksum.FileChecksum;
import de.mitalio.utils.compress.UnArchiver;
import de.mitalio.utils.compress.ZipCompressFactory;
import de.mitalio.utils.compress.impl.DefaultZipCompressFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DefaultDataProvisionManager
 * <ul>
 * <li>caches data objects</li>
 * <li>caches content archive, that contains actual data, for provisioning</li>
 * </ul>
 * 
 * For cleanup    call {@link #close()}
 * 
 *
 */
public final class DefaultDataProvisionManager extends AbstractDOProvider implements DataProvisionManager {

	/**
	 * Shared zip support, used only to build the unarchiver for content archives.
	 */
	private static final ZipCompressFactory COMPRESS_FACTORY = DefaultZipCompressFactory.INSTANCE;

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDataProvisionManager.class);

	/**
	 * MD5 calculator whose hex output checkLocalIntegrity compares as a string with the remote
	 * checksum.
	 */
	private final FileChecksum checksumCalculator;

	/**
	 * Set by the first close call, so the data source manager is closed at most once.
	 */
	private final AtomicBoolean closed = new AtomicBoolean(false);
	private final String suiteIdentifier;
	/**
	 * May be null, in which case the suite identification is the identifier alone.
	 */
	@Nullable
	private final Integer suiteversion;
	private final DataSourceManager dataSourceManager;
	/**
	 * Consulted only when downloading dataobject.xml; archive downloads pass the fixed label
	 * "Datenpaket" instead.
	 */
	private DataProvisionLabelGenerationStrategy labelGenerationStrategy = DataProvisionLabelGenerationStrategies.INSTANCE
			.getOnlyLabelStrategy();
	
	/**
	 * Keyed by DO name, so all DOIs of one data object share one download and one parse. An empty
	 * Optional is cached too, so a source that once lacked the object is not asked again for that
	 * name. No size limit or expiry is configured.
	 */
	private final Cache<String, Optional<DataObject>> dataObjectCache = 
			CacheBuilder.newBuilder()
			.build();
	/**
	 * Maps a group-packaged node to the local path its archive was downloaded to; entries are
	 * dropped only when cleanupInvalidDataObject clears the whole cache.
	 */
	private final Cache<Node, Path> groupContentArchiveCache = 
			CacheBuilder.newBuilder()
			.build();
	/**
	 * Same role as the group cache, for SEPARATE_ARCHIVE nodes.
	 */
	private final Cache<Node, Path> separateContentArchiveCache = 
			CacheBuilder.newBuilder()
			.build();

	/**
	 * 
	 * @param dataDirectory
	 *            not null
	 * @param dataSourceManager
	 *            not null
	 * @param suiteIdentifier
	 *            may be null, but strongly recommended to be set
	 */
	public DefaultDataProvisionManager(final Path dataDirectory, final DataSourceManager dataSourceManager,
			final String suiteIdentifier, final Integer suiteversion) {
		// Only dataDirectory is null-checked here; the factory additionally checks the data source
		// manager and the suite identifier.
		super(ImmutableDOIFactory.INSTANCE, JAXBDataObjectDeserializer.INSTANCE, Preconditions.checkNotNull(dataDirectory));
		this.suiteIdentifier = suiteIdentifier;
		this.suiteversion = suiteversion;
		this.dataSourceManager = dataSourceManager;
		// The remote checksum is requested as ChecksumType.MD5 to match this calculator.
		this.checksumCalculator = Checksums.legacyFileChecksumMD5();
	}

	@Override
	public MoreObjects.ToStringHelper toStringHelper() {
		return super.toStringHelper()
				.add("suiteIdentifier", this.suiteIdentifier)
				.add("suiteVersion", this.suiteversion)
				.add("datasourceManager", this.dataSourceManager);
	}
	
	@Override
	public void setDataProvisionLabelGenerationStrategy(
			final DataProvisionLabelGenerationStrategy labelGenerationStrategy) {
		// Rejects null so that loadDataObject can ask the strategy for a label.
		this.labelGenerationStrategy = Preconditions.checkNotNull(labelGenerationStrategy,
				"missing new label generation strategy");
	}

	@Override
	public DataProvisionLabelGenerationStrategy getDataProvisionLabelGenerationStrategy() {
		return labelGenerationStrategy;
	}

	/**
	 * Prefixes remote path segments with the suite identification and "data", so ["a","b"] becomes
	 * ["suite3","data","a","b"]; null parts fail immediately.
	 */
	private String[] determinePartsForDataProvision(
			final String[] parts) {
		
		Preconditions.checkNotNull(parts, "Missing parts");
		
		return ObjectArrays.concat(new String[] {getSuiteIdentification(), "data"}, parts, String.class);
	}

	/**
	 * Joins identifier and version with no separator: "suite" and 3 give "suite3", while "suite"
	 * and null give "suite". A null identifier yields null plus a warning, and that null becomes
	 * the first remote path segment.
	 */
	private String getSuiteIdentification() {
		final String suiteIdentification;
		
		if (this.suiteIdentifier == null) {
			suiteIdentification = null;
			LOGGER.warn("Suite name is null! Will return 'null' for suiteIdentification.");
		} else {
			if (this.suiteversion == null) {
				suiteIdentification = this.suiteIdentifier;
			} else {
				suiteIdentification = this.suiteIdentifier + this.suiteversion;
			}
		}
		
		return suiteIdentification;
	}

	
	/**
	 * Compares the MD5 of the file at the DOI's path under the data directory with the
	 * unarchived-content MD5 recorded for the DOI's node in its data object. A missing local file
	 * or a mismatch raises IntegrityCheckFailedException, which provideWithRetries answers with
	 * cleanup. A node absent from the data object is reported as IOException.
	 */
	@VisibleForTesting
	void checkLocalIntegrity(final DOI doi)
		throws IntegrityCheckFailedException, DataProvisionException, IOException, NoSuchDataObjectException {
		Preconditions.checkNotNull(doi);
		
		final Path localContent = getDataDirectory().resolve(doi.getAsFilePathString());
		if (Files.exists(localContent, LinkOption.NOFOLLOW_LINKS)) {
			final DataObject dataObject = loadDataObject(doi);
			try {
				final Node node = DataObjects.findNode(dataObject, doi);
				LOGGER.trace("Found node for integrity check of {}: {}", doi, node);
				final String remoteChecksum = node.getUnarchivedContentChecksumUnchecked(ChecksumType.MD5).get().toHexString();
				
				Preconditions.checkState(remoteChecksum != null, "missing remote checksum in %s", node);
				
				final String localChecksum = checksumCalculator.checksum(localContent);
				
				if (!remoteChecksum.equals(localChecksum)) {
					throw new IntegrityCheckFailedException(doi, "local-checksum=" + localChecksum + " does not match remote-checksum=" + remoteChecksum + " for doi=" + doi);
				}
				
			} catch (final NoSuchNodeException e) {
				throw new IOException("Found no node for doi=" + doi + " in dataObject=" + dataObject, e);
			} 
			
		} else {
			throw new IntegrityCheckFailedException(doi, "missing local content to check for integrity of " + doi + " at '" + localContent + "'");
		}
		
	}

	/**
	 * Forces the next provide to download again: it drops all cached archive paths and deletes
	 * both the unpacked data and the node's downloaded archive, but leaves the cached data object
	 * in place.
	 */
	private void cleanupInvalidDataObject(final DOI doi)
			throws IOException, NoSuchDataObjectException, DataProvisionException, NoSuchNodeException {
		Preconditions.checkNotNull(doi);
		
		final DataObject dataObject = loadDataObject(doi);
		// Finding the node comes first because its archive location depends on it; a missing node
		// aborts before anything is removed.
		final Node node = DataObjects.findNode(dataObject, doi);
		
		//note: removes all cache entries, not only those of this node
		this.groupContentArchiveCache.invalidateAll();
		this.groupContentArchiveCache.cleanUp();
		this.separateContentArchiveCache.invalidateAll();
		this.separateContentArchiveCache.cleanUp();
		
		final Path unpackedPath = calculateUnpackedDataLocation(doi);
		final Path contentZipPath = calculateContentArchiveCacheLocation(node);
		
		de.mitalio.utils.nio.Files.deleteAnyway(unpackedPath);
		de.mitalio.utils.nio.Files.deleteAnyway(contentZipPath);
		
		LOGGER.debug("cleaned up for {}", doi);
	}

	/**
	 * Builds the remote path of the archive holding a node's content. For a leaf with segments
	 * ["a","b","c"] and suite "suite3" the base is ["suite3","data","a","b"]; SEPARATE_ARCHIVE
	 * then appends "c.do.separate.zip" and other packaging appends "do.group.zip". A non-leaf
	 * keeps its own name in the base, so a group node gives [...,"a","b","c","do.group.zip"].
	 */
	private String[] determinePartsForContentArchiveProvision(final Node node) {
		Preconditions.checkNotNull(node, "missing node");
		
		final String[] pathSegment = determinePartsForDataProvision(node.getPathSegments());
		final String[] pathSegmentListWithoutName = Arrays.copyOf(pathSegment, pathSegment.length - (node.isLeaf() ? 1 : 0 ));
		
		final String name = pathSegment[pathSegment.length - 1];
		
		final String[] dataTargetFileDescription;
		if (node.getPackaging().equals(PackagingType.SEPARATE_ARCHIVE)) {
			dataTargetFileDescription = ObjectArrays.concat(pathSegmentListWithoutName, name + ".do.separate.zip");
		} else {
			dataTargetFileDescription = ObjectArrays.concat(pathSegmentListWithoutName, "do.group.zip");
		}
		
		return dataTargetFileDescription;
	}
	/**
	 * Downloads the node's group archive once per node until the cache is cleared, and afterwards
	 * returns the cached path without checking that the file still exists. Loader failures arrive
	 * wrapped in ExecutionException and are unwrapped to their original IOException or
	 * DataProvisionException.
	 */
	private Path getGroupContentArchiveFromCache(final Node node, final DataSource source) throws IOException, DataProvisionException {
		Preconditions.checkNotNull(node, "missing node");
		Preconditions.checkNotNull(source, "missing source");	
		
		try {
			
			return this.groupContentArchiveCache.get(node, () -> {
				final String[] path = determinePartsForContentArchiveProvision(node);
				final Path target = calculateContentArchiveCacheLocation(node);
				
				if (source.isProvidable(path)) {
					// The target is the same location that cleanupInvalidDataObject deletes for
					// this node.
					source.provide(path, target, "Datenpaket");
					
					LOGGER.trace("provided group content archive for {} from {} to '{}'", node, path, target);
					return target;
				} else {
					throw new DataProvisionException(node.getPathSegments(), source + " can not provide " + Arrays.deepToString(path));
				}
			});
			
		} catch (final ExecutionException e) {
			if (e.getCause() != null && e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			if (e.getCause() != null && e.getCause() instanceof DataProvisionException) {
				throw (DataProvisionException) e.getCause();
			}
			//should not happen
			throw new Error(e);
		}
	}
	
	/**
	 * Same flow as the group variant, but uses the separate-archive cache.
	 */
	private Path getSeparateContentArchiveFromCache(final Node node, final DataSource source) throws IOException, DataProvisionException {
		Preconditions.checkNotNull(node, "missing node");
		Preconditions.checkNotNull(source, "missing source");	
		
		try {
			return this.separateContentArchiveCache.get(node, () -> {
				final String[] path = determinePartsForContentArchiveProvision(node);
				final Path target = calculateContentArchiveCacheLocation(node);
				
				if (source.isProvidable(path)) {
					source.provide(path, target, "Datenpaket");
					
					LOGGER.trace("provided separate content archive for {} from {} to '{}'", node, path, target);
					return target;
				} else {
					throw new DataProvisionException(node.getPathSegments(), source + " can not provide " + Arrays.deepToString(path));
				}
			});
		} catch (final ExecutionException e) {
			if (e.getCause() != null && e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			if (e.getCause() != null && e.getCause() instanceof DataProvisionException) {
				throw (DataProvisionException) e.getCause();
			}
			//should not happen
			throw new Error(e);
		}
	}
	
	/**
	 * Materialises one DOI at targetLocation according to its node's packaging, then provides
	 * every child through provide, so each child gets its own integrity check and retry.
	 */
	private void provideToTargetDirectory(final DOI doi, final Path targetLocation) throws IOException, DataProvisionException, NoSuchDataObjectException {
		Preconditions.checkNotNull(doi);
		Preconditions.checkNotNull(targetLocation);
		
		final String[] parts = determinePartsForDataProvision(doi.getPartsAsArray());
		Preconditions.checkNotNull(parts);
		final DataSource source = dataSourceManager.getDefaultDataSources();
		Preconditions.checkNotNull(source);
		final DataObject dataObject = loadDataObject(doi);
		
		try {
			final Node node = DataObjects.findNode(dataObject, doi);
			switch (node.getPackaging()) {
				case DIRECTORY:
					createEmptyDirectoryForDirectoryNodes(targetLocation);
					break;
				case GROUP_ARCHIVE:
					provideAndUnpackForGroupeArchivedFileNode(node, source, targetLocation);
					break;
				case SEPARATE_ARCHIVE:
					provideAndUnpackForSeparateArchivedFileNode(node, source, targetLocation);
					break;
				// Any packaging type other than the three handled above is rejected.
				default: throw new DataProvisionException(doi);
			}
			for (final Node child : node.getChildren() ) {
				provide(child.createDOI(getDOIFactory()));
			}
			
		} catch (final NoSuchNodeException e) {
			// A DOI missing from its data object is reported here as DataProvisionException,
			// whereas checkLocalIntegrity reports it as IOException.
			throw new DataProvisionException(doi);
		}
	}

	private void provideAndUnpackForSeparateArchivedFileNode(final Node node, final DataSource source,
			final Path targetLocation) throws IOException, DataProvisionException {
		final Path contentArchive = getSeparateContentArchiveFromCache(node, source);
		
		unpackContentArchiveToTargetLocation(contentArchive, node, targetLocation);
	}

	private void provideAndUnpackForGroupeArchivedFileNode(final Node node, final DataSource source,
			final Path targetLocation) throws IOException, DataProvisionException {
		
		final Path contentArchive = getGroupContentArchiveFromCache(node, source);
		
		unpackContentArchiveToTargetLocation(contentArchive, node, targetLocation);
	}
	
	private void createEmptyDirectoryForDirectoryNodes(final Path targetLocation) throws IOException {
		Files.createDirectories(targetLocation);
		LOGGER.trace("created directory at {}", targetLocation.toString());
	}

	/**
	 * this relies on targetLocation to be the expected location to unpack to, e.g. = calculateUnpackedDataLocation(node.createDOI(getDOIFactory()))
	 */
	private void unpackContentArchiveToTargetLocation(final Path contentArchive, final Node node,
			final Path targetLocation) throws IOException {
		Preconditions.checkNotNull(contentArchive, "missing contentArchive");
		Preconditions.checkNotNull(node, "missing node");
		Preconditions.checkNotNull(targetLocation, "missing targetLocation");
		
		// A leaf is a single entry inside the archive, so the archive is extracted into the leaf's
		// parent; a non-leaf archive is extracted into the target itself. For example, leaf target
		// data/a/b/c extracts into data/a/b.
		final Path directoryToUnpackTo = node.isLeaf() ? targetLocation.getParent() : targetLocation;
		
		// An existing target counts as already extracted. provideWithRetries deletes the target
		// beforehand so that a fresh provision is not skipped here.
		if (!Files.exists(targetLocation)) {
			final Path parentTarget = directoryToUnpackTo.getParent();
			Files.createDirectories(parentTarget);
			
			final UnArchiver unarchiver = COMPRESS_FACTORY.createZipUnArchiver().build();
			unarchiver.unarchive(contentArchive, directoryToUnpackTo);
			
			LOGGER.trace("unpacked '{}' to '{}' for {}", contentArchive, directoryToUnpackTo, node);
		} else {
			LOGGER.trace("already unpacked '{}' to '{}' for {}", contentArchive, directoryToUnpackTo, node);
		}
	}

	@Override
	public Path provide(final DOI doi)
			throws DataProvisionException, IOException, NoSuchDataObjectException {
		// Allows one retry, so the content is provisioned at most twice before the call fails.
		return provideWithRetries(doi, 1, null);
	}

	/**
	 * Returns the unpacked location for the DOI. Existing local data that passes the checksum is
	 * returned as is; otherwise it is cleaned up and provisioned afresh. If the fresh copy also
	 * fails the check, the method cleans up and calls itself with one retry fewer. Trace from
	 * provide: remainingRetries 1 fails and recurses with 0, and a second failure throws
	 * DataProvisionException.
	 */
	private Path provideWithRetries(final DOI doi, final int remainingRetries, @Nullable final Throwable cause)
		throws DataProvisionException, IOException, NoSuchDataObjectException {
		Preconditions.checkNotNull(doi, "Missing doi that identifies data object to provide.");
		
		final Path target = calculateUnpackedDataLocation(doi);
				
		if (Files.exists(target)) { // check if local data already exists
			try {
				
				checkLocalIntegrity(doi);
				
				LOGGER.trace("No need to provide {} to {}, because it has already been provided.", doi.getParts(), target);
				return target;
			} catch (IntegrityCheckFailedException e) {
				try {
					LOGGER.warn("integrity check for {} failed: {}", doi, e.getMessage(), e);
					// Failed local data is removed and execution falls through to a fresh
					// provision below; an IOException from cleanup propagates unchanged.
					cleanupInvalidDataObject(doi);
				} catch (NoSuchNodeException ee) {
					throw new DataProvisionException(doi, ee);
				}
			}
		}

		if (checkIfProvidable(doi)) {
			// Removes leftovers so that unpackContentArchiveToTargetLocation does not skip
			// extraction because the target exists.
			de.mitalio.utils.nio.Files.deleteAnyway(target);
			provideToTargetDirectory(doi, target);
			
			try {
				checkLocalIntegrity(doi);
				
				LOGGER.trace("provided do {} for {}", target, doi);
				
				return target;
			} catch (final IntegrityCheckFailedException e) {
				try {
					LOGGER.warn("integrity check for {} failed: {}", doi, e.getMessage(), e);
					cleanupInvalidDataObject(doi);
					
					if (remainingRetries <= 0) {
						throw new DataProvisionException(doi, "Integrity check failed and no more retries are left.", e);
					} else {
						LOGGER.warn("going to retry provision of {}. {} remaining retries left.", doi, remainingRetries, e);
						return provideWithRetries(doi, remainingRetries - 1, e);
					}
					
				} catch (IOException | NoSuchNodeException ee) {
					// When cleanup fails, retrying stops, and the exception carries the cleanup
					// error rather than the checksum error.
					throw new DataProvisionException(doi, "Integrity check and cleanup failed. Therefore can not retry and " + remainingRetries + " remaining retries will disposed.", ee);
				}
			}
		} else {
			// A DOI absent from the source or from its data object ends in
			// NoSuchDataObjectException.
			throw new NoSuchDataObjectException();
		}
		
	}
	
	/**
	 * Turns absent data and IO or provision failures into an empty Optional after logging them; a
	 * null DOI still throws NullPointerException.
	 */
	@Override
	public Optional<Path> provideUnchecked(final DOI doi) {
		Preconditions.checkNotNull(doi, "Missing doi that identifies data object to provide.");
		
		final Optional<Path> path;
		try {
			path = Optional.of(provide(doi));
		} catch (final NoSuchDataObjectException e) {
			LOGGER.warn("{} does not exist", doi, e);
			return Optional.empty();
		} catch (final IOException | DataProvisionException e) {
			LOGGER.warn("failed to provide {}", doi, e);
			return Optional.empty();
		}
		
		return path;
	}
	

	@Override
	public void close() throws IOException {
		// getAndSet lets only the first call close the data source manager; later calls do
		// nothing.
		if (!closed .getAndSet(true)) {
			LOGGER.debug("Closing {}...", this);
			if (this.dataSourceManager != null) {
				this.dataSourceManager.close();
			}
			LOGGER.info("Closed {}...", this);
		}
	}

	/**
	 * True when the data object for the DOI's name exists at the source and contains the DOI. A
	 * missing data object gives false, and IO errors are rethrown with the DOI in the message.
	 */
	@Override
	public boolean checkIfProvidable(final DOI doi) throws IOException, DataProvisionException {
		Preconditions.checkNotNull(doi, "missing doi");
		
		try {
			final DataObject dataObject = loadDataObject(doi);
			LOGGER.info("Loaded data object {}", dataObject);
			return DataObjects.contains(dataObject, doi);
		} catch (final IOException e) {
			throw new IOException("failed to determine if " + doi + " is providable", e);
		} catch (final NoSuchDataObjectException e) {
			LOGGER.info("Data object {} not providable", doi, e);
			return false;
		}
	}

	/**
	 * On a cache miss, deletes any old copy at <dataDirectory>/.do/<name>/dataobject.xml,
	 * downloads it from [suite identification, "data", name, "dataobject.xml"] and deserializes
	 * it. A data object the source cannot provide yields NoSuchDataObjectException, both now and
	 * on later calls for the same name.
	 */
	@Override
	public DataObject loadDataObject(final DOI doi) throws IOException, NoSuchDataObjectException, DataProvisionException {
		Preconditions.checkNotNull(doi, "missing doi");
		
		final String[] source = new String[]{getSuiteIdentification(), "data", doi.getDOName(), "dataobject.xml"};
		final Path target = getDataDirectory()
				.resolve(".do").resolve(doi.getDOName())
				.resolve("dataobject.xml");
		
		try {
			final DataSource datasource = this.dataSourceManager.getDefaultDataSources();
			final Optional<DataObject> dataObject = this.dataObjectCache.get(doi.getDOName(), () -> {
				LOGGER.trace("determined dataobject location for {}: {}", doi, target);
				
				if (datasource.isProvidable(source)) {
					// Removes the earlier local copy so the downloaded file replaces it before
					// parsing.
					de.mitalio.utils.nio.Files.deleteAnyway(target);
					datasource.provide(source, target,
							getDataProvisionLabelGenerationStrategy().generateLabelForProvisionOf(source, target, "Datenbeschreibung"));
					LOGGER.trace("provided dataobject for {} to {}", doi, target);
					
					try (InputStream in = Files.newInputStream(target)) {
						DataObject deserializedDataObject = this.getDataObjectDeserializer().deserialize(in);
						LOGGER.trace("deserialized dataobject from {}: {}", target, deserializedDataObject);
						
						return Optional.of(deserializedDataObject);
					} catch (final IOException e) {
						throw new IOException("failed to deserialize dataobject from " + target, e);
					}
				} else {
					LOGGER.info("Data source {} does not provide {}", datasource, source);
					
					return Optional.empty();
				}
			});
			
			if (!dataObject.isPresent()) {
				throw new NoSuchDataObjectException();
			}
			
			return dataObject.get();
		} catch (final ExecutionException e) {
			// Guava wraps checked loader exceptions in ExecutionException; an IOException from
			// download or parsing is rewrapped as DataProvisionException carrying the remote path.
			if (e.getCause() != null && e.getCause() instanceof IOException) {
				throw new DataProvisionException(source, this + " failed to provide dataobject for " + doi + " to " + target, e.getCause());
			}
			
			//should not happen
			throw new Error(e);
		}
	}

}
