package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;

/**
 * Base of the tasks forwarding to a delegate task of the same role.
 */
abstract class DelegatingJobRoleTask<D extends JobRoleTask> implements JobRoleTask {

    private final D delegate;

    protected DelegatingJobRoleTask(D delegate) {
        this.delegate = Preconditions.checkNotNull(delegate, "missing delegate");
    }

    protected D getDelegate() {
        return this.delegate;
    }

    @Override
    public boolean isMandatory() {
        return this.delegate.isMandatory();
    }
}
