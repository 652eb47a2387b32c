/*
 * Forwards executeBackup to a wrapped BackupTask after checking that neither the delegate nor the
 * runtime is null; the delegate is handed to DelegatingJobRoleTask and read back through
 * getDelegate().
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.job.exception.BackupFailedException;

class DelegatingBackupTask<T extends TaskRuntime>
        extends
        DelegatingJobRoleTask<BackupTask<T>>
        implements
        BackupTask<T> {

    protected DelegatingBackupTask(BackupTask<T> delegate) {
        super(Preconditions.checkNotNull(delegate, "missing delegate"));
    }

    @Override
    public JobStateType executeBackup(T runtime) throws BackupFailedException {
        Preconditions.checkNotNull(runtime, "missing runtime");
        return getDelegate().executeBackup(runtime);
    }

}
