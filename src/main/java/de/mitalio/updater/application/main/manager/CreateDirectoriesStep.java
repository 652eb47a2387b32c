/*
 * Ensures the data, jobs, docs and meta directories exist and are readable and writable. The
 * directories are handled in that order, with the success flag threaded through
 * createDirWithErrorStateAndLogging. Every directory is therefore attempted, and a single failure
 * makes the whole step fail.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.utils.nio.PosixFilePermissions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CreateDirectoriesStep extends AbstractManagerStep implements ManagerStep {

	/**
	 * Creates the directory together with any missing parents, and an existing directory is
	 * accepted. If it is then not readable or not writable, read or write permission for all is
	 * added where POSIX permissions are supported. A null path is logged and returns false.
	 */
	private boolean createDir(final Path dir, String label4logging) throws IOException {
		if (dir != null) {
			Files.createDirectories(dir);

			if (!Files.isReadable(dir)) {
				de.mitalio.utils.nio.Files.addPosixFilePermissionsIfSupported(dir,
						PosixFilePermissions.getAllRead());
			}

			if (!Files.isWritable(dir)) {
				de.mitalio.utils.nio.Files.addPosixFilePermissionsIfSupported(dir,
						PosixFilePermissions.getAllWrite());
			}
			return true;
		}
		LOGGER.error("{} could not create '{}'-directory at dir, dir was not provided.", this, label4logging);
		return false;
	}

	@Override
	protected final boolean executeSubclass() {
		Preconditions.checkNotNull(getManager(), "Missing this.getManager().");

		boolean success = true;

		success = createDirWithErrorStateAndLogging(success, getManager().getDataDirectory(),
				LABEL_FOR_LOGGING_OF_DATA_DIRECTORY);
		success = createDirWithErrorStateAndLogging(success, getManager().getJobsDirectory(),
				LABEL_FOR_LOGGING_OF_JOB_DIRECTORY);
		success = createDirWithErrorStateAndLogging(success, getManager().getDocsDirectory(),
				LABEL_FOR_LOGGING_OF_DOC_DIRECTORY);
		success = createDirWithErrorStateAndLogging(success, getManager().getMetaDirectory(),
				LABEL_FOR_LOGGING_OF_META_DIRECTORY);

		return success;

	}

	/**
	 * Once the incoming success is false it stays false. An IOException returns false directly,
	 * whatever value was passed in.
	 */
	private boolean createDirWithErrorStateAndLogging(boolean success, Path baseDir, String dir) {
		try {
			if (!createDir(baseDir, dir)) {
				LOGGER.error("Failed to create {} in {}", dir, baseDir);
				success = false;
			}
		} catch (IOException e) {
			LOGGER.error("Failed to create {} in {}", dir, baseDir, e);
			return false;
		}
		return success;
	}

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.CREATEDIRECTORIESSTEP_LABEL);
	}

	public static final Logger LOGGER = LoggerFactory.getLogger(CreateDirectoriesStep.class);
	/**
	 * These labels appear only in log messages.
	 */
	public static final String LABEL_FOR_LOGGING_OF_DOC_DIRECTORY = "Documents";
	public static final String LABEL_FOR_LOGGING_OF_JOB_DIRECTORY = "Jobs";
	public static final String LABEL_FOR_LOGGING_OF_META_DIRECTORY = "Meta";
	public static final String LABEL_FOR_LOGGING_OF_DATA_DIRECTORY = "Data";

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	public final boolean hasIndividualErrors() {
		return false;
	}
}
