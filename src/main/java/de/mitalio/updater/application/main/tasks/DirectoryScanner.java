package de.mitalio.updater.application.main.tasks;

import de.mitalio.updater.application.main.manager.UpdateManager;

import java.nio.file.Path;

/**
 * This interfaces represents the very instance which is responsible for
 * scanning the data and job directory.
 * 
 */
public interface DirectoryScanner {
	/**
	 * Returns the {@link DocSchedule} of the docs.
	 * 
	 * @return {@link DocSchedule}. Not null.
	 */
	DocSchedule getDocSchedule();

	/**
	 * Returns the {@link JobSchedule} of the jobs.
	 * 
	 * @return {@link JobSchedule}. Not null.
	 */
	JobSchedule getJobSchedule();

	/**
	 * Returns the manager of this scanner.
	 * 
	 * @return Manager. Not null.
	 */
	UpdateManager getManager();

	/**
	 * Scans the docs directory in {@link UpdateManager#getDataDirectory() the
	 * content directory} for documentations. Returns if the scan was
	 * successful.
	 * 
	 * @return True - scan was successful. False - otherwise.
	 */
	boolean scanForDocs();

	/**
	 * Scans the jobs directory in {@link UpdateManager#getDataDirectory() the
	 * content directory} for {@link Job jobs}. Returns if the scan was
	 * successful.
	 * 
	 * @return True - scan was successful. False - otherwise.
	 */
	boolean scanForJobs();

	/**
	 * Scans the provided path for data. This is the case of a modification of
	 * the provided path itself or a sub-element (addition, modification,
	 * removal). Returns if the scan was successful.
	 * 
	 * @param changedEntity
	 *            Entity of a doc or job.
	 * @return True - scan was successful. False - otherwise.
	 */
	boolean scanSingleDocDir(Path changedEntity);

	/**
	 * Scans the provided path for data. This is the case of a modification of
	 * the provided path itself or a sub-element (addition, modification,
	 * removal). Returns if the scan was successful.
	 * 
	 * @param changedEntity
	 *            Entity of a single job.
	 * @return True - scan was successful. False - otherwise.
	 */
	boolean scanSingleJobDir(Path changedEntity);

}
