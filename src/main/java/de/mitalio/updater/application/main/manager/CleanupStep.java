/*
 * Tears down an update run. It closes the data-provision and message managers, cleans job results
 * and deletes the launcher's ini file. It also removes aged work files from the data directory,
 * drops the uploads directory and prunes old upload archives in the meta directory. Each task
 * returns its own flag, and executeSubclass combines them with the non-short-circuit &=, so every
 * task still runs after an earlier one failed and any failure fails the step.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.utils.compress.impl.ZipFileArchiver;
import de.mitalio.utils.io.Encryption;
import de.mitalio.utils.io.FileArchiver;
import de.mitalio.utils.nio.Files;

import java.io.IOError;
import java.io.IOException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CleanupStep extends AbstractManagerStep implements ManagerStep {

	/**
	 * Three hours, i.e. 10,800,000 ms; names matching FILENAME_PATTERN are deleted only once they
	 * are older than this.
	 */
	static final long MAX_FILE_AGE = TimeUnit.HOURS.toMillis(3);

	/**
	 * Only its file suffix is used here, to tell upload archives apart from other entries of the
	 * meta directory.
	 */
	private final FileArchiver fileArchiver;

	public CleanupStep(final FileArchiver fileArchiver) {
		this.fileArchiver = Preconditions.checkNotNull(fileArchiver, "missing package strategy");
	}

	/**
	 * Defaults to a zip archiver using the default file encryption.
	 */
	public CleanupStep() {
		this(new ZipFileArchiver(Encryption.getDefaultFileEncryption()));
	}

	/**
	 * Applied with matches(), so a file name must equal one of the four quoted names exactly:
	 * ".cache" matches, ".cache.bak" does not.
	 */
	public static final Pattern FILENAME_PATTERN = Pattern.compile(Pattern.quote(".skeletons") + "|"
			+ Pattern.quote(".contentzips") + "|" + Pattern.quote(".cache") + "|" + Pattern.quote(".do"));

	public static final Logger LOGGER = LoggerFactory.getLogger(CleanupStep.class);

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	/**
	 * A missing data-provision manager counts as success; only an IOException from close makes
	 * this false.
	 */
	private boolean closeDPM() {
		Preconditions.checkNotNull(getManager(), "missing manager in %s", this);

		try {
			if (getManager().getDataProvisionManager() != null) {
				getManager().getDataProvisionManager().close();
			}
		} catch (final IOException e) {
			LOGGER.error("failed to close {}", getManager().getDataProvisionManager(), e);
			return false;
		}
		return true;
	}

	private boolean closeMM() {
		try {
			if (getManager().getMessageManager() != null) {
				getManager().getMessageManager().close();
			}
		} catch (final IOException e) {
			LOGGER.error("failed to close {}", getManager().getMessageManager(), e);
			return false;
		}
		return true;
	}

	/**
	 * Without a job schedule there is nothing to clean, which counts as success.
	 */
	private boolean cleanJobResults() {
		if (getManager().getJobSchedule() != null) {
			if (getManager().getJobSchedule().cleanResults()) {
				LOGGER.debug("Succeeded deleting result files for jobs in {}", getManager().getJobSchedule());
				return true;
			} else {
				LOGGER.error("Deletion of result files for jobs in {} failed.", getManager().getJobSchedule());
				return false;
			}
		}
		return true;
	}

	private boolean clearLauncherFile() {
		if (getManager().getLauncherFile() != null) {
			// The ini file is looked up in the same directory as the launcher file.
			final Path l4jIniFile = getManager().getLauncherFile().getParent().resolve("charly-Updater.l4j.ini");
			try {
				Files.deleteAnyway(l4jIniFile);
			} catch (final IOException e) {
				LOGGER.error("{} failed to delete {}", this, l4jIniFile, e);
				return false;
			}
		}
		return true;
	}

	private boolean cleanupOldFilesFromDataDirectory() {
		final List<Path> files2Delete = Lists.newArrayList();
		try {
			if (java.nio.file.Files.exists(getManager().getDataDirectory())) {
				// Matching files are deleted once they are older than MAX_FILE_AGE
				Predicate<Path> filter = new Predicate<Path>() {

					@Override
					public boolean apply(final Path input) {
						if (FILENAME_PATTERN.matcher(input.getFileName().toString()).matches()) {
							try {
								// Age is now minus creation time. A file created four hours ago
								// has an age of 14,400,000 ms, which is greater than 10,800,000,
								// so it is selected.
								long fileAge = System.currentTimeMillis() - java.nio.file.Files
										.getFileAttributeView(input, BasicFileAttributeView.class).readAttributes()
										.creationTime().toMillis();
								return fileAge > MAX_FILE_AGE;
							} catch (IOException e) {
								// IOError is an Error, not an IOException, so the catch at the end
								// of this method does not handle it and it propagates out of the
								// step.
								throw new IOError(e);
							}
						}
						return false;
					}
				};
				files2Delete.addAll(Files.listFilesInOSIndependentOrder(getManager().getDataDirectory(), filter));
			}
			// Guards against passing the data directory itself to the deletion loop.
			Preconditions.checkState(!files2Delete.contains(getManager().getDataDirectory()),
					"%s should not be contained in list of files to delete: %s", files2Delete,
					getManager().getDataDirectory());
			// The loop stops at the first IOException, leaving later files in place, and the task
			// reports false.
			for (final Path file : files2Delete) {
				Files.deleteAnyway(file);
			}
		} catch (final IOException e) {
			LOGGER.error("{} failed during deletion of {}", this, files2Delete, e);
			return false;
		}

		return true;
	}

	private boolean cleanupUploadsDirectory() {
		// The whole uploads directory under the meta directory is removed on every run.
		Path uploadDirectory = getManager().getMetaDirectory().resolve("uploads");

		try {
			Files.deleteAnyway(uploadDirectory);
		} catch (IOException e) {
			LOGGER.error("{} failed during deletion of upload directory {}", this, uploadDirectory, e);
			return false;
		}
		return true;
	}

	private boolean cleanupUploadArchiveFiles() {
		Path metaDirectory = getManager().getMetaDirectory();

		// Files.list reads only the direct entries of the meta directory, and try-with-resources
		// closes the directory stream.
		try (Stream<Path> archiveFiles = java.nio.file.Files.list(metaDirectory)) {
			// keeps the newest archive file, deletes all others
			//@formatter:off
			archiveFiles
				.filter(input -> { 
					Preconditions.checkNotNull(input, "missing input");
					Preconditions.checkState(fileArchiver.fileSuffix() != null, "missing filesuffix of {}", fileArchiver);
					return input.toString().endsWith(fileArchiver.fileSuffix()); 
				})								
				.sorted(new Comparator<Path>() {
					
						@Override
						public int compare(final Path firstPath, final Path secondPath) {
							try {
								// Compares the second path against the first, so the newest
								// modification comes first. Example: archives modified at 9:00,
								// 10:00 and 11:00 are ordered 11, 10, 9, and skip(1) keeps the
								// 11:00 one while the other two are deleted.
								return java.nio.file.Files.getLastModifiedTime(secondPath, LinkOption.NOFOLLOW_LINKS).compareTo(java.nio.file.Files.getLastModifiedTime(firstPath, LinkOption.NOFOLLOW_LINKS));
							} catch (IOException e) {
								LOGGER.error("{} failed during comparison of archive files in {}", this, metaDirectory, e);
								// A checked IOException cannot leave a comparator, so it is
								// wrapped; the outer catch turns it into a false result.
								throw new RuntimeException(e);
							}
						}
					})
				.skip(1)
				.forEach(path -> {
					try {
						LOGGER.info( "delete upload archive file {} ", path);
						java.nio.file.Files.deleteIfExists(path);
					} catch (IOException e) {
						LOGGER.error("{} failed during deletion of archive file {}", this, path, e);
						throw new RuntimeException(e);
					}
				});							
			//@formatter:on
		} catch (RuntimeException | IOException e) {
			LOGGER.error("{} failed during deletion of archive files in {}", this, metaDirectory, e);
			return false;
		}
		return true;
	}

	@Override
	protected final boolean executeSubclass() {
		Preconditions.checkNotNull(getManager(), "Missing manager.");
		Preconditions.checkNotNull(getManager().getUiManager(), "Missing ui-manager.");
		// Starts true and can only turn false, since each task's result is and-ed in.
		boolean success = true;

		// close managers
		success &= closeDPM();
		success &= closeMM();

		// clean job results
		success &= cleanJobResults();

		success &= clearLauncherFile();

		success &= cleanupOldFilesFromDataDirectory();

		success &= cleanupUploadsDirectory();

		success &= cleanupUploadArchiveFiles();

		return success;
	}

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.CLEANUPSTEP_LABEL);
	}

	@Override
	public final boolean hasIndividualErrors() {
		return false;
	}
}
