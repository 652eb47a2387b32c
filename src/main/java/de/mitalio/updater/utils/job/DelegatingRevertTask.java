/*
 * Forwards executeRevert to a wrapped RevertTask after checking that neither the delegate nor the
 * runtime is null; the delegate is handed to DelegatingJobRoleTask and read back through
 * getDelegate().
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.job.exception.RevertFailedException;

class DelegatingRevertTask<T extends TaskRuntime>
        extends
        DelegatingJobRoleTask<RevertTask<T>>
        implements
        RevertTask<T> {

    protected DelegatingRevertTask(RevertTask<T> delegate) {
        super(Preconditions.checkNotNull(delegate, "missing delegate"));
    }

    @Override
    public JobStateType executeRevert(T runtime) throws RevertFailedException {
        Preconditions.checkNotNull(runtime, "missing runtime");
        return getDelegate().executeRevert(runtime);
    }

}
