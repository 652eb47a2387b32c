/*
 * Decorates a backup task so the job state is checked on both sides of the delegated call:
 * beforehand the runtime must report NOT_EXECUTED or a successful backup, afterwards the returned
 * state must be some backup state, BACKUP_FAILED included.
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.job.exception.BackupFailedException;

/**
 * Validiert den Job Status vor und nach der Backup Ausführung.
 * 
 * @see JobStateValidations
 */
final class StatusValidatingBackupTask<T extends TaskRuntime> extends DelegatingBackupTask<T> implements BackupTask<T> {

	public static <T extends TaskRuntime> StatusValidatingBackupTask<T> decorate(BackupTask<T> decorated) {
		return new StatusValidatingBackupTask<>(Preconditions.checkNotNull(decorated, "missing decorated"));
	}

	private StatusValidatingBackupTask(BackupTask<T> decorated) {
		super(Preconditions.checkNotNull(decorated, "missing decorated"));
	}

	@Override
	public JobStateType executeBackup(T runtime) throws BackupFailedException {
		Preconditions.checkNotNull(runtime, "missing runtime");

		JobStateValidations.validatePreBackupState(runtime);

		JobStateType postState = super.executeBackup(runtime);

		// Checks the state returned by the task, not the one the runtime reports.
		JobStateValidations.validatePostBackupState(postState);

		return postState;
	}
}
