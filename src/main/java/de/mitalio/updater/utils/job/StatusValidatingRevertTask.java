/*
 * Decorates a revert task with state checks around the delegated call: the runtime's state must
 * count as backup completed beforehand (a successful backup, any run or revert state, or
 * ERROR_AFTERBACKUP), and the returned state must be a revert state.
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.job.exception.RevertFailedException;

/**
 * Validiert den Job Status vor und nach der Revert Ausführung.
 * 
 * @see JobStateValidations
 */
final class StatusValidatingRevertTask<T extends TaskRuntime> extends DelegatingRevertTask<T> implements RevertTask<T> {

	public static <T extends TaskRuntime> StatusValidatingRevertTask<T> decorate(RevertTask<T> decorated) {
		return new StatusValidatingRevertTask<>(Preconditions.checkNotNull(decorated, "missing decorated"));
	}

	private StatusValidatingRevertTask(RevertTask<T> decorated) {
		super(Preconditions.checkNotNull(decorated, "missing decorated"));
	}

	@Override
	public JobStateType executeRevert(T runtime) throws RevertFailedException {
		Preconditions.checkNotNull(runtime, "missing runtime");

		// NOT_EXECUTED and BACKUP_FAILED are rejected here, so a revert needs a prior backup.
		JobStateValidations.validatePreRevertState(runtime);

		JobStateType postState = super.executeRevert(runtime);

		JobStateValidations.validatePostRevertState(postState);

		return postState;
	}
}
