/*
 * Decorates a run task with state checks around the delegated call: the runtime must report a
 * successful backup state beforehand, and the returned state must be one of the three run states.
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.job.exception.RunFailedException;

/**
 * Validiert den Job Status vor und nach der Ausführung.
 * 
 * @see JobStateValidations
 */
final class StatusValidatingRunTask<T extends TaskRuntime> extends DelegatingRunTask<T> implements RunTask<T> {

	public static <T extends TaskRuntime> StatusValidatingRunTask<T> decorate(RunTask<T> decorated) {
		return new StatusValidatingRunTask<>(Preconditions.checkNotNull(decorated, "missing decorated"));
	}

	private StatusValidatingRunTask(RunTask<T> decorated) {
		super(Preconditions.checkNotNull(decorated, "missing decorated"));
	}

	@Override
	public JobStateType executeRun(T runtime) throws RunFailedException {
		Preconditions.checkNotNull(runtime, "missing runtime");

		// NOT_EXECUTED fails here, so a backup, even a skipped one, must come first.
		JobStateValidations.validatePreRunState(runtime);

		JobStateType postState = super.executeRun(runtime);

		JobStateValidations.validatePostRunState(postState);

		return postState;
	}
}
