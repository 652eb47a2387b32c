/*
 * Brings the local docs and jobs task folders in line with the default data source.
 * executeSubclass first recreates an empty .checksums folder in each and fills it with .chk files
 * from the data source. It then calls synchronizeTaskType once for docs and once for jobs, and
 * finally deletes the checksum folders. synchronizeTaskType compares each zip's MD5 with its
 * checksum file, fetches and unzips the archive again on a mismatch or a missing folder, and
 * deletes every other entry of the target folder. Any IOException ends the step with false after
 * logging.
 */
package de.mitalio.updater.application.main.manager;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.utils.ChecksumUtils;
import de.mitalio.utils.annotations.NonFinalForMocking;
import de.mitalio.utils.compress.impl.ZipUtils;
import de.mitalio.utils.nio.FileVisitors;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronizes the doc and job task descriptions with the default data source
 * by comparing provided checksum files with the local zip files.
 */
@NonFinalForMocking
class SynchronizeStep extends AbstractManagerStep implements ManagerStep {
	
	/**
	 * Shared logger, also handed to the base class through getLogger.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(SynchronizeStep.class);

	/**
	 * Second path segment after the suite identification when asking the data source for job
	 * checksums and archives, as in [suiteId, "jobs"].
	 */
	private static final String JOBS_DIR_NAME = "jobs";
	/**
	 * Second path segment after the suite identification for document checksums and archives, as
	 * in [suiteId, "docs"].
	 */
	private static final String DOCS_DIR_NAME = "docs";
	
	/**
	 * Passed to DataSource.provide with a segment array and accepts it only when the last segment
	 * ends in .chk, so an empty array yields false and null fails checkNotNull.
	 */
	private static final Predicate<String[]> CHECKSUM_SUFFIX_PREDICATE = new Predicate<String[]>() {
		@Override
		public boolean apply(String[] input) {
			checkNotNull(input, "missing path to check");
			return input.length > 0 && input[input.length - 1].endsWith(".chk");
		}};
			
	/**
	 * Lists only entries whose file name ends in .chk when the checksum folders are read back
	 * after provisioning.
	 */
	private static final DirectoryStream.Filter<Path> CHECKSUM_SUFFIX_FILTER = new DirectoryStream.Filter<Path>() {

		@Override
		public boolean accept(Path entry) throws IOException {
			checkNotNull(entry, "missing path to filter");
			return entry.getFileName().toString().endsWith(".chk");
		}};

	
	/**
	 * Returns true only when every phase succeeds; IOExceptions become false, while failed Guava
	 * checks throw NullPointerException or IllegalStateException to the caller instead.
	 */
	@Override
	protected final boolean executeSubclass() {

		// All checks run before any file is touched, so a misconfigured manager fails before any
		// folder is deleted.
		checkNotNull(getManager(), "missing manager of %s", this);
		checkNotNull(getManager().getDataSourceManager(), "missing datasource manager of %s", this, getManager());
		checkNotNull(getManager().getDataSourceManager().getDefaultDataSources(), "missing default datasources of %s", getManager().getDataSourceManager());

		checkNotNull(getManager().getDocsDirectory(), "missing docs directory of %s", getManager());
		checkNotNull(getManager().getJobsDirectory(), "missing jobs directory of %s", getManager());
		checkState(Files.exists(getManager().getDocsDirectory()), "docsDir=%s does not exist", getManager().getDocsDirectory());
		checkState(Files.isDirectory(getManager().getDocsDirectory()), "docsDir=%s is no directory", getManager().getDocsDirectory());
		checkState(Files.exists(getManager().getJobsDirectory()), "jobsDir=%s does not exist", getManager().getJobsDirectory());
		checkState(Files.isDirectory(getManager().getJobsDirectory()), "jobsDir=%s is no directory", getManager().getJobsDirectory());
		
		// The checksum folders sit inside the task folders they describe, for example
		// docs/.checksums.
		final Path docChecksumDir = getManager().getDocsDirectory().resolve(".checksums");
		final Path jobChecksumDir = getManager().getJobsDirectory().resolve(".checksums");

		// Clearing first ensures that no .chk file from an earlier run is still there to be listed
		// below.
		try {
			if(Files.exists(docChecksumDir)) {
				Files.walkFileTree(docChecksumDir, FileVisitors.newDeleteRecursiveVisitor());
			}
			if(Files.exists(jobChecksumDir)) {
				Files.walkFileTree(jobChecksumDir, FileVisitors.newDeleteRecursiveVisitor());
			}
			Files.createDirectories(docChecksumDir);
			Files.createDirectories(jobChecksumDir);
		} catch(IOException e) {
			LOGGER.error("Failed to delete old checksum from {} and {}", docChecksumDir, jobChecksumDir, e);
			return false;
		}
		
		try {
			final DataSource ds = getManager().getDataSourceManager().getDefaultDataSources();
			// getSuiteInformation must be non-null here and its suite identification is unwrapped
			// with get(), so it must be present; a kind that is not providable leaves its checksum
			// folder empty.
			if(ds.isProvidable(new String[]{getManager().getSuiteInformation().getSuiteIdentification().get(), DOCS_DIR_NAME})) {
				ds.provide(new String[]{getManager().getSuiteInformation().getSuiteIdentification().get(), DOCS_DIR_NAME}, docChecksumDir, CHECKSUM_SUFFIX_PREDICATE, "Dokumentenbeschreibungen");
			}
			if(ds.isProvidable(new String[]{getManager().getSuiteInformation().getSuiteIdentification().get(), JOBS_DIR_NAME})) {
				ds.provide(new String[]{getManager().getSuiteInformation().getSuiteIdentification().get(), JOBS_DIR_NAME}, jobChecksumDir, CHECKSUM_SUFFIX_PREDICATE, "Aufgabenbeschreibungen");
			}
		} catch(IOException e) {
			LOGGER.error("Failed to provide checksums to {} and {}", docChecksumDir, jobChecksumDir, e);
			return false;
		}

		final List<Path> docChecksumFiles;
		final List<Path> jobChecksumFiles;
		// Both streams are copied into immutable lists inside one try-with-resources, so they are
		// closed before synchronization starts changing the folders.
		try(final DirectoryStream<Path> docChecksumDirStream = Files.newDirectoryStream(docChecksumDir, CHECKSUM_SUFFIX_FILTER);
				final DirectoryStream<Path> jobChecksumDirStream = Files.newDirectoryStream(jobChecksumDir, CHECKSUM_SUFFIX_FILTER)) {
			docChecksumFiles = ImmutableList.copyOf(docChecksumDirStream);
			jobChecksumFiles = ImmutableList.copyOf(jobChecksumDirStream);
		} catch(IOException e) {
			LOGGER.error("Failed to determine checksum files from docChecksumDir={} and jobChecksumDir={}", docChecksumDir, jobChecksumDir, e);
			return false;
		}
		LOGGER.debug("Determined docChecksums={} and jobChecksums={}", docChecksumFiles, jobChecksumFiles);
		
		// Docs run before jobs, so an IOException while handling docs skips the jobs
		// synchronization entirely.
		try {
			synchronizeTaskType(new String[]{getManager().getSuiteInformation().getSuiteIdentification().get(), DOCS_DIR_NAME},
					docChecksumFiles,
					getManager().getDocsDirectory(),
					getManager().getDataSourceManager().getDefaultDataSources(),
					"Dokumenten");
			synchronizeTaskType(new String[]{getManager().getSuiteInformation().getSuiteIdentification().get(), JOBS_DIR_NAME},
					jobChecksumFiles,
					getManager().getJobsDirectory(),
					getManager().getDataSourceManager().getDefaultDataSources(),
					"Aufgaben");
		} catch(IOException e) {
			LOGGER.error("Failed to synchronize for docChecksums={}, jobChecksums={}, docDir={} and jobDir={}", docChecksumFiles, jobChecksumFiles, getManager().getDocsDirectory(), getManager().getJobsDirectory(), e);
			return false;
		}
		
		// The orphan cleanup in synchronizeTaskType already removes .checksums, because it lies
		// inside the target folder and is not kept, which is why these deletions are guarded by
		// exists.
		try {
			if(Files.exists(docChecksumDir)) {
				Files.walkFileTree(docChecksumDir, FileVisitors.newDeleteRecursiveVisitor());				
			}
			if(Files.exists(jobChecksumDir)) {
				Files.walkFileTree(jobChecksumDir, FileVisitors.newDeleteRecursiveVisitor());
			}
			return true;
		} catch(IOException e) {
			LOGGER.error("Failed to delete docChecksumDir={} and/or jobChecksumDir={}", docChecksumDir, jobChecksumDir, e);
			return false;
		}
		
	}

	/**
	 * Handles one checksum file at a time and throws an IOException with context on the first
	 * failure, so entries handled before it stay updated.
	 */
	@VisibleForTesting
	void synchronizeTaskType(
			final String[] basePathSegments, 
			final List<Path> checksumFiles, 
			final Path targetDir,
			final DataSource dataSource,
			final String provisionLabel
	) throws IOException {
		checkNotNull(basePathSegments, "missing base path segments");
		checkNotNull(checksumFiles, "missing checksum files");
		checkNotNull(targetDir, "missing target dir");
		checkNotNull(dataSource, "missing datasource");
		checkNotNull(provisionLabel, "missing provision label");
		// Only existence is checked, but targetDir must also be a directory for the listing at the
		// end to work.
		checkArgument(Files.exists(targetDir), "targetDir=%s does not exist", targetDir);
		
		// Entries listed from targetDir are resolved against it just like the paths built here, so
		// contains matches equal names.
		final Set<Path> files2keep = Sets.newHashSet();

		for(final Path checksumFile : checksumFiles) {
			// For example, checksum file invoice.chk gives taskDirectory targetDir/invoice and
			// zipFile targetDir/invoice.zip; replace drops every .chk occurrence in the name.
			final Path taskDirectory = targetDir.resolve(checksumFile.getFileName().toString().replace(".chk", ""));
			final Path zipFile = targetDir.resolve(taskDirectory.getFileName().toString() + ".zip");
			boolean dirty = false;
			
			final boolean fileExists = Files.exists(taskDirectory);
			final boolean zipFileExists = Files.exists(zipFile);
			// A missing zip always marks the entry dirty, while an existing one is compared
			// against the checksum file.
			if(zipFileExists) {
				checkState(Files.isRegularFile(zipFile), "unexpected file %s", zipFile);
				
				// Verify checksumFile with zipFile
				final String calculatedChecksum;
				try {
					calculatedChecksum = ChecksumUtils.md5Checksum(zipFile);
					LOGGER.trace("Calculated checksum of {}: {}", zipFile, calculatedChecksum);
				} catch(IOException e) {
					LOGGER.error("Failed to calculate checksum for {}", zipFile, e);
					throw new IOException("Failed to calculate checksum for " + zipFile, e);
				}
				
				final String readChecksum;
				try {
					// All lines are joined without a separator and trimmed, so a file holding
					// "abc" and "def " yields "abcdef"; the later comparison with the MD5 string
					// is case-sensitive.
					readChecksum = Joiner.on("").skipNulls().join(Files.readAllLines(checksumFile, Charsets.UTF_8)).trim();
					LOGGER.trace("Read checksum of {}: {}", taskDirectory, readChecksum);
				} catch(IOException e) {
					LOGGER.error("Failed to read checksum from {}", checksumFile);
					throw new IOException("Failed to read checksum from " + checksumFile, e);
				}	
				
				// Even a matching checksum counts as dirty when the extracted folder is missing.
				if(!readChecksum.equals(calculatedChecksum) || !fileExists) {
					// directory needs synchronization
					dirty = true;
					LOGGER.trace("Calculated checksum = {} does not match read checksum = {}", calculatedChecksum, readChecksum);
				} else {
					LOGGER.trace("Calculated checksum = {} does matches read checksum = {}", calculatedChecksum, readChecksum);
				}
			} else {
				dirty = true;
			}

			if(dirty) {
				if(fileExists) {
					// We need to replace the extracted directory because there was a change
					// in task descripion (zip file).
					try {
						Files.walkFileTree(taskDirectory, FileVisitors.newDeleteRecursiveVisitor());
						LOGGER.trace("Deleted {}", taskDirectory);
					} catch(IOException e) {
						LOGGER.error("Failed to delete {}", taskDirectory, e);
						throw new IOException("Failed to delete " + taskDirectory, e);
					}
				}
				try {
					de.mitalio.utils.nio.Files.deleteAnyway(zipFile);
				} catch(IOException e) {
					LOGGER.error("Failed to delete {}", zipFile, e);
					throw new IOException("Failed to delete " + zipFile, e);
				}

				try {
					// For example, base [suiteId, "docs"] plus invoice.zip gives [suiteId, "docs",
					// "invoice.zip"].
					final String[] pathSegments = Iterables.toArray(
							Iterables.concat(
									Arrays.asList(basePathSegments),
									Arrays.asList(zipFile.getFileName().toString())), 
							String.class);
					// If the archive is not providable, this throws IllegalStateException, which
					// the IOException catch below does not handle.
					checkState(dataSource.isProvidable(pathSegments), "%s is not providable by %s", Arrays.deepToString(pathSegments), dataSource);
					dataSource.provide(pathSegments, zipFile, provisionLabel);
					checkState(Files.isRegularFile(zipFile),
						"%s is no regular file", zipFile);
					LOGGER.trace("Provided {} [{}]", zipFile, provisionLabel);
				} catch(IOException e) {
					LOGGER.error("Failed to provide {}", taskDirectory, e);
					throw new IOException("Failed to provide " + taskDirectory, e);
				}
				
				try {
					Files.createDirectories(taskDirectory);
				} catch(IOException e) {
					LOGGER.error("Failed to create {}", taskDirectory, e);
					throw new IOException("Failed to create " + taskDirectory, e);
				}
				
				// Extracts into targetDir rather than taskDirectory, so the entry paths inside the
				// archive decide where the files land.
				ZipUtils.unzipFile(zipFile, targetDir);
				checkState(Files.exists(taskDirectory),
						"taskDirectory=%s does not exist", taskDirectory);
				LOGGER.trace("Unzipped {} to {}", zipFile, taskDirectory);
			}
			
			// Both paths are kept whether or not the entry was dirty.
			files2keep.add(taskDirectory);
			files2keep.add(zipFile);			
		}
		
		// remove orphaned directories
		try (final DirectoryStream<Path> targetDirStream = Files.newDirectoryStream(targetDir)) {
			// Deletes every entry that is not kept, whether it is a file or a folder; with an
			// empty checksum list, all content of the target folder is removed.
			for(final Path file2cleanup : targetDirStream) {
				if(!files2keep.contains(file2cleanup)) {
					try {
						Files.walkFileTree(file2cleanup, FileVisitors.newDeleteRecursiveVisitor());
						LOGGER.trace("Cleaned up {}", file2cleanup);
					} catch(IOException e) {
						LOGGER.error("Failed to cleanup {}", file2cleanup, e);
						throw new IOException("Failed to cleanup " + file2cleanup, e);
					}
				}
			}
		} catch(IOException e) {
			LOGGER.error("Failed to cleanup {}", targetDir, e);
			throw new IOException("Failed to cleanup " + targetDir, e);
		}

		LOGGER.trace("Cleaned up of {} has been completed", targetDir);
		
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	public final String getLabel() {
		// The label text comes from the localized SYNCHRONIZESTEP_LABEL key.
		return I18N.getLocalizedString(ApplicationI18NKeyType.SYNCHRONIZESTEP_LABEL);
	}

	/**
	 * Always reports false for this step.
	 */
	@Override
	public final boolean hasIndividualErrors() {
		return false;
	}

}
