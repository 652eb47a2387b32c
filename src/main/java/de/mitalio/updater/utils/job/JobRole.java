/*
 * A job role bundles run, backup and revert behaviour for one runtime type. Its builder is
 * self-typed through B so chained calls keep the concrete builder type; tasks are added singly, as
 * iterables or as dummies, read back per kind, and build yields the role R.
 */
package de.mitalio.updater.utils.job;

import javax.annotation.Nullable;

public interface JobRole<T extends TaskRuntime> extends RunTask<T>, BackupTask<T>, RevertTask<T> {

	public interface JobRoleBuilder<T extends TaskRuntime, R extends JobRole<T>, B extends JobRoleBuilder<T, R, B>> {

		public abstract B dummyBackupTask();

		public abstract B dummyRunTask();

		public abstract B dummyRevertTask();

		public abstract B backupTasks(@Nullable Iterable<BackupTask<T>> backupTasks);

		public abstract B runTasks(@Nullable Iterable<RunTask<T>> runTasks);

		public abstract B revertTasks(@Nullable Iterable<RevertTask<T>> revertTasks);

		public abstract B backupTask(@Nullable BackupTask<T> backupTask);

		public abstract B runTask(@Nullable RunTask<T> runTask);

		public abstract B revertTask(@Nullable RevertTask<T> revertTask);

		public abstract R build();

		public abstract Iterable<BackupTask<T>> getBackupTasks();

		public abstract Iterable<RunTask<T>> getRunTasks();

		public abstract Iterable<RevertTask<T>> getRevertTasks();
	}
}
