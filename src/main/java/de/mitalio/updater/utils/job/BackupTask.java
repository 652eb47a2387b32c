package de.mitalio.updater.utils.job;

import de.mitalio.updater.utils.job.exception.BackupFailedException;

/**
 * Functional interface for backup operations.
 *
 * @param <T>
 *         {@link TaskRuntime} extension, the task will be run in.
 */
@FunctionalInterface
public interface BackupTask<T extends TaskRuntime> extends JobRoleTask {

    /**
     * Executes the actual backup.
     *
     * @param runtime
     *         the task runtime.
     * @return the resulting status of the backup.
     * @throws BackupFailedException
     *         if the backup failed
     */
    JobStateType executeBackup(T runtime) throws BackupFailedException;

}
