/*
 * Runs every task registered for one role in list order and merges their result states into one
 * state for the role. Each of the three execute methods checks the runtime's current job state,
 * wraps each task in a status-validating decorator, collects the distinct states the tasks return,
 * picks the highest-priority one through determinePostState and validates it as the post state. A
 * mandatory task that returns a failed state or throws the role's failure exception ends the loop
 * by throwing; a non-mandatory failure is only logged and the loop continues.
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import de.mitalio.updater.utils.job.exception.BackupFailedException;
import de.mitalio.updater.utils.job.exception.RevertFailedException;
import de.mitalio.updater.utils.job.exception.RunFailedException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The implementation for an execution of <em>all</em> tasks of a specific role.
 * </p>
 * <p>
 * Every {@link BackupTask}, {@link RunTask} and {@link RevertTask} is
 * individually wrapped in a status validating decorator before execution.
 * </p>
 */
public abstract class AbstractJobRole<T extends TaskRuntime> implements JobRole<T> {

    private final static Logger LOGGER = LoggerFactory.getLogger(AbstractJobRole.class);

    /**
     * Immutable copies taken once from the builder, so later changes to the builder do not reach
     * this role.
     */
    private final List<BackupTask<T>> backupTasks;
    private final List<RunTask<T>> runTasks;
    private final List<RevertTask<T>> revertTasks;

    /**
     * Creates a new {@linkplain JobRole}.
     *
     * @param builder
     *         the {@link JobRole.JobRoleBuilder}. Its task getters are
     *             called and the items are defensively copied into
     *             immutable fields.
     */
    protected AbstractJobRole(final JobRole.JobRoleBuilder<T, ?, ?> builder) {
        // A null builder or a null task getter result fails with NullPointerException before any
        // field is set.
        Preconditions.checkNotNull(builder, "missing builder");

        this.backupTasks = ImmutableList.copyOf(Preconditions.checkNotNull(builder.getBackupTasks(), "missing backupTasks in %s", builder));
        this.runTasks =  ImmutableList.copyOf(Preconditions.checkNotNull(builder.getRunTasks(), "missing runTasks in %s", builder));
        this.revertTasks =  ImmutableList.copyOf(Preconditions.checkNotNull(builder.getRevertTasks(), "missing revertTasks in %s", builder));
    }

    @Override
    public final JobStateType executeBackup(final T runtime) throws BackupFailedException {
        Preconditions.checkNotNull(runtime, "missing runtime");
        // The current job state must pass the pre-backup check before any task starts.
        JobStateValidations.validatePreBackupState(runtime.getJobState());

        // A set, because only which states occurred matters for the priority lookup, not how
        // often.
        final Set<JobStateType> taskStates = new HashSet<>();

        for(final BackupTask<T> task : this.backupTasks) {
            try {
                final StatusValidatingBackupTask<T> decoratedTask = StatusValidatingBackupTask.decorate(task);
                final JobStateType taskState = decoratedTask.executeBackup(runtime);
                taskStates.add(taskState);
                // A failed result from a mandatory task is thrown here and rethrown by the catch
                // below; its state was already added to taskStates.
                if(task.isMandatory() && taskState.isFailed()) {
                    throw new BackupFailedException(task + " failed with result state=" + taskState);
                } else if(taskState.isFailed()) {
                    LOGGER.error("{} failed with result state={} but is not mandatory", task, taskState);
                }
            } catch(final BackupFailedException e) {
                if(task.isMandatory()) {
                    throw e;
                } else {
                    LOGGER.warn("Non mandatory task failed: {}", task, e);
                }
            }
        }

        // With no tasks, or when every task threw, the set is empty and the post state falls back
        // to ERROR before the post-backup check.
        final JobStateType postState = determinePostState(taskStates);
        JobStateValidations.validatePostBackupState(postState);
        return postState;
    }

    @Override
    public final JobStateType executeRun(final T runtime) throws RunFailedException {
        Preconditions.checkNotNull(runtime, "missing runtime");
        JobStateValidations.validatePreRunState(runtime.getJobState());

        final Set<JobStateType> taskStates = new HashSet<>();

        // Same control flow as executeBackup, with run-specific decorator, exception and state
        // checks.
        for(final RunTask<T> task : this.runTasks) {
            try {
                final StatusValidatingRunTask<T> decoratedTask = StatusValidatingRunTask.decorate(task);
                final JobStateType taskState = decoratedTask.executeRun(runtime);
                taskStates.add(taskState);
                if(task.isMandatory() && taskState.isFailed()) {
                    throw new RunFailedException(task + " failed with result state=" + taskState);
                } else if(taskState.isFailed()) {
                    LOGGER.error("{} failed with result state={} but is not mandatory", task, taskState);
                }
            } catch(final RunFailedException e) {
                if(task.isMandatory()) {
                    throw e;
                } else {
                    LOGGER.warn("Non mandatory task failed: {}", task, e);
                }
            }
        }

        final JobStateType postState = determinePostState(taskStates);
        JobStateValidations.validatePostRunState(postState);
        return postState;
    }

    @Override
    public final JobStateType executeRevert(final T runtime) throws RevertFailedException {
        Preconditions.checkNotNull(runtime, "missing runtime");
        JobStateValidations.validatePreRevertState(runtime.getJobState());

        final Set<JobStateType> taskStates = new HashSet<>();

        // Same control flow as executeBackup, with revert-specific decorator, exception and state
        // checks.
        for(final RevertTask<T> task : this.revertTasks) {
            try {
                final StatusValidatingRevertTask<T> decoratedTask = StatusValidatingRevertTask.decorate(task);
                final JobStateType taskState = decoratedTask.executeRevert(runtime);
                taskStates.add(taskState);
                if(task.isMandatory() && taskState.isFailed()) {
                    throw new RevertFailedException(task + " failed with result state=" + taskState);
                } else if(taskState.isFailed()) {
                    LOGGER.error("{} failed with result state={} but is not mandatory", task, taskState);
                }
            } catch(final RevertFailedException e) {
                if(task.isMandatory()) {
                    throw e;
                } else {
                    LOGGER.warn("Non mandatory task failed: {}", task, e);
                }
            }
        }

        final JobStateType postState = determinePostState(taskStates);
        JobStateValidations.validatePostRevertState(postState);
        return postState;
    }

    /**
     * @param taskStates
     *         last execution status of every task
     * @return the state with the highest priority contained in taskStates
     */
    private JobStateType determinePostState(final Set<JobStateType> taskStates) {
        JobStateType postState = JobStateType.ERROR; // fallback if no prioritized state is contained
        // Walks the states from highest to lowest priority and stops at the first one any task
        // reported.
        for(final JobStateType jobStateType : JobStateType.valuesByPriority()) {
            if(taskStates.contains(jobStateType)) {
                postState = jobStateType;
                break;
            }
        }
        return postState;
    }

}
