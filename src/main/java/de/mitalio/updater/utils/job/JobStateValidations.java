package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.job.exception.BackupFailedError;
import de.mitalio.updater.utils.job.exception.RevertFailedError;
import de.mitalio.updater.utils.job.exception.RunFailedError;

import javax.annotation.Nullable;

/**
 * These are static state checks for each phase. Each runtime overload reads the runtime's current
 * state and delegates to the state overload, and a violation throws that phase's error type.
 */
public final class JobStateValidations {

	private JobStateValidations() {
		throw new AssertionError("no instance");
	}

	public static final JobStateType validatePreBackupState(TaskRuntime runtime) throws BackupFailedError {
		Preconditions.checkNotNull(runtime, "missing runtime");

		JobStateType preState = runtime.getJobState();

		return validatePreBackupState(preState);
	}

	/**
	 * Validiert den Job Status vor der Backup Ausführung.
	 * 
	 * @param preState
	 *            Job Status vor der Backup Ausführung.
	 * @return Backup Ausführungsstatus.
	 * @throws BackupFailedError
	 *             Falls ein unerwarteter Status anliegt.
	 */
	public static final JobStateType validatePreBackupState(@Nullable JobStateType preState) throws BackupFailedError {
		// A backup may start from NOT_EXECUTED or from any successful backup state, so a backup
		// can be repeated. A null state is rejected.
		if (preState == null || !preState.isNotExecuted() && !(preState.isBackup() && preState.isSuccess()))
			throw new BackupFailedError("invalid pre state for backup: " + preState);
		else
			return preState;
	}

	public static JobStateType validatePostBackupState(TaskRuntime runtime) throws BackupFailedError {
		Preconditions.checkNotNull(runtime, "missing runtime");

		JobStateType postState = runtime.getJobState();

		return validatePostBackupState(postState);
	}

	/**
	 * Validiert den Job Status nach der Backup Ausführung.
	 * 
	 * @param postState
	 *            Job Status nach der Backup Ausführung.
	 * @return Backup Ausführungsstatus.
	 * @throws BackupFailedError
	 *             Falls ein unerwarteter Status anliegt.
	 */
	public static JobStateType validatePostBackupState(@Nullable JobStateType postState) throws BackupFailedError {
		// Any backup state passes, including BACKUP_FAILED; only null or a state outside the
		// backup group is rejected.
		if (postState == null || !postState.isBackup())
			throw new BackupFailedError("invalid post state for backup: " + postState);
		else
			return postState;
	}

	public static JobStateType validatePreRevertState(TaskRuntime runtime) throws RevertFailedError {
		Preconditions.checkNotNull(runtime, "missing runtime");

		JobStateType preState = runtime.getJobState();

		return validatePreRevertState(preState);
	}

	/**
	 * Validiert den Job Status vor der Revert Ausführung.
	 * 
	 * @param preState
	 *            Job Status vor der Revert Ausführung.
	 * @return Revert Ausführungsstatus.
	 * @throws RevertFailedError
	 *             Falls ein unerwarteter Status anliegt.
	 */
	public static JobStateType validatePreRevertState(@Nullable JobStateType preState) throws RevertFailedError {
		// For example, RUN_FAILED and ERROR_AFTERBACKUP allow a revert, while NOT_EXECUTED, ERROR
		// and BACKUP_FAILED do not.
		if (preState == null || !preState.isBackupCompleted())
			throw new RevertFailedError("invalid pre state for revert: " + preState);
		else
			return preState;
	}

	public static JobStateType validatePostRevertState(TaskRuntime runtime) throws RevertFailedError {
		Preconditions.checkNotNull(runtime, "missing runtime");

		JobStateType postState = runtime.getJobState();

		return validatePostRevertState(postState);
	}

	/**
	 * Validiert den Job Status nach der Revert Ausführung.
	 * 
	 * @param postState
	 *            Job Status nach der Revert Ausführung.
	 * @return Revert Ausführungsstatus.
	 * @throws RevertFailedError
	 *             Falls ein unerwarteter Status anliegt.
	 */
	public static JobStateType validatePostRevertState(@Nullable JobStateType postState) throws RevertFailedError {
		// Any revert state passes, including REVERT_FAILED.
		if (postState == null || !postState.isRevert())
			throw new RevertFailedError("invalid post state for revert: " + postState);
		else
			return postState;
	}

	public static JobStateType validatePreRunState(TaskRuntime runtime) throws RunFailedError {
		Preconditions.checkNotNull(runtime, "missing runtime");

		JobStateType preState = runtime.getJobState();

		return validatePreRunState(preState);
	}

	/**
	 * Validiert den Job Status vor der Ausführung.
	 * 
	 * @param preState
	 *            Job Status vor der Ausführung.
	 * @return Ausführungsstatus.
	 * @throws RunFailedError
	 *             Falls ein unerwarteter Status anliegt.
	 */
	public static JobStateType validatePreRunState(@Nullable JobStateType preState) throws RunFailedError {
		// A run may start only after a successful backup, skipped included. Starting from
		// RUN_SUCCEEDED is rejected, so a run cannot be repeated.
		if (preState == null || !(preState.isBackup() && preState.isSuccess()))
			throw new RunFailedError("invalid pre state for run: " + preState);
		else
			return preState;
	}

	public static JobStateType validatePostRunState(TaskRuntime runtime) throws RunFailedError {
		Preconditions.checkNotNull(runtime, "missing runtime");

		JobStateType postState = runtime.getJobState();

		return validatePostRunState(postState);
	}

	/**
	 * Validiert den Job Status nach der Ausführung.
	 * 
	 * @param postState
	 *            Job Status nach der Ausführung.
	 * @return Ausführungsstatus.
	 * @throws RunFailedError
	 *             Falls ein unerwarteter Status anliegt.
	 */
	public static JobStateType validatePostRunState(@Nullable JobStateType postState) throws RunFailedError {
		// Any run state passes, including RUN_FAILED.
		if (postState == null || !postState.isRun())
			throw new RunFailedError("invalid post state for run: " + postState);
		else
			return postState;
	}
}
