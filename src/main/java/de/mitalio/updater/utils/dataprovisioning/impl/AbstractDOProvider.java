package de.mitalio.updater.utils.dataprovisioning.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataobject.DOIFactory;
import de.mitalio.updater.utils.dataobject.DataObjectDeserializer;
import de.mitalio.updater.utils.dataobject.Node;
import de.mitalio.updater.utils.dataobject.PackagingType;
import de.mitalio.updater.utils.dataprovisioning.DOProvider;

import java.nio.file.Path;

/**
 * Abstracts implementation of {@link DOProvider}s.
 * 
 * Especially: DOI construction and the calculation of data and cache locations for {@link Node}s.
 */
public abstract class AbstractDOProvider implements DOProvider {

	private final DOIFactory doiFactory;
	private final DataObjectDeserializer dataObjectDeserializer;
	private final Path dataDirectory;

	
	/**
	 * Stores the given collaborators and the data directory.
	 */
	public AbstractDOProvider(DOIFactory doiFactory, DataObjectDeserializer dataObjectDeserializer,
			Path dataDirectory) {
		// Null collaborators fail here at construction, so the getters never return null.
		this.doiFactory = Preconditions.checkNotNull(doiFactory, "missing doiFactory");
		this.dataObjectDeserializer = Preconditions.checkNotNull(dataObjectDeserializer, "missing dataObjectDeserializer");
		this.dataDirectory = Preconditions.checkNotNull(dataDirectory, "missing dataDirectory");
	}
	/**
	 * @return the doiFactory
	 */
	protected final DOIFactory getDOIFactory() {
		return this.doiFactory;
	}
	/**
	 * @return the dataObjectDeserializer
	 */
	protected final DataObjectDeserializer getDataObjectDeserializer() {
		return this.dataObjectDeserializer;
	}

	protected MoreObjects.ToStringHelper toStringHelper() {
		return MoreObjects.toStringHelper(this)
				.add("doiFactory", this.doiFactory)
				.add("dataObjectDeserializer", this.dataObjectDeserializer)
				.add("dataDirectory", this.dataDirectory);
	}

	@Override
	public final String toString() {
		return toStringHelper().toString();
	}

	/**
	 * Returns the location on disk, where all data objects should be unpackaged.
	 * 
	 * @return not null (even in case data directory does not exist)
	 */
	protected final Path getDataDirectory() {
		return dataDirectory;
	}

	/**
	 * Returns where to unpack the data of the given leaf data object/group.
	 */
	protected final Path calculateUnpackedDataLocation(DOI doi) {
		Preconditions.checkNotNull(doi, "missing doi");
		return this.dataDirectory.resolve(doi.getAsFilePathString());
	}

	/**
	 * Returns where the content archive of the given node is cached.
	 */
	protected final Path calculateContentArchiveCacheLocation(Node node) {
		Preconditions.checkNotNull(node, "missing node");
		String pathString;
		// Leaf nodes are cached under their parent's DOI path and groups under their own, so all
		// leaves of one group share a cache directory.
		if (node.isLeaf()) {
			pathString = node.createParentDOI(this.doiFactory).getAsFilePathString();
		} else {
			pathString = node.createDOI(this.doiFactory).getAsFilePathString();
		}
		String archiveFilename;
		// Only separately packaged nodes get an archive named after the node. All other nodes in
		// the same directory share the single "do.group.zip". For example, separate leaf "x" maps
		// to "<data>/.cache/<parent path>/x.do.separate.zip".
		if (node.getPackaging().equals(PackagingType.SEPARATE_ARCHIVE)) {
			archiveFilename = node.getName() + ".do.separate.zip";
		} else {
			archiveFilename = "do.group.zip";				
		}
		// The cache lives inside the data directory under ".cache", so both share one root.
		return this.dataDirectory.resolve(".cache").resolve(pathString).resolve(archiveFilename);
	}
}
