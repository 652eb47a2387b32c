/*
 * Forwards executeRun to a wrapped RunTask after checking that neither the delegate nor the
 * runtime is null; the delegate is handed to DelegatingJobRoleTask and read back through
 * getDelegate().
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.job.exception.RunFailedException;

class DelegatingRunTask<T extends TaskRuntime>
        extends
        DelegatingJobRoleTask<RunTask<T>>
        implements
        RunTask<T> {

    protected DelegatingRunTask(RunTask<T> delegate) {
        super(Preconditions.checkNotNull(delegate, "missing delegate"));
    }

    @Override
    public JobStateType executeRun(T runtime) throws RunFailedException {
        Preconditions.checkNotNull(runtime, "missing runtime");
        return getDelegate().executeRun(runtime);
    }

}
