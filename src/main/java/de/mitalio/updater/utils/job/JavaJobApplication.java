package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.dataprovisioning.DOProvider;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCFactory;
import de.mitalio.updater.utils.job.exception.BackupFailedError;
import de.mitalio.updater.utils.job.exception.BackupFailedException;
import de.mitalio.updater.utils.job.exception.RevertFailedError;
import de.mitalio.updater.utils.job.exception.RevertFailedException;
import de.mitalio.updater.utils.job.exception.RunFailedError;
import de.mitalio.updater.utils.job.exception.RunFailedException;
import de.mitalio.updater.utils.job.properties4jobs.Properties4Jobs;
import de.mitalio.updater.utils.job.resultproperties.JobResultPropertiesFactory;
import de.mitalio.updater.utils.messaging.MessagingFactory;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageClient;
import de.mitalio.utils.I18N;
import de.mitalio.utils.options.MitalioOptionException;

import java.io.Closeable;
import java.nio.file.Path;

import javax.annotation.Nullable;

/**
 * <p>
 * A java implementation to run Jobs.
 * </p>
 *
 * @param <K>
 *         {@link I18N.HasBundleKey} implementation
 * @param <A>
 *         must return the object itself - CRTP
 */
public interface JavaJobApplication<K extends I18N.HasBundleKey, A extends JavaJobApplication<K, A>>
        extends
        JobRole<A>,
        Closeable,
        TaskRuntime {

    /**
     * Executes the job in its configured {@linkplain #getExecutionMode()
     * execution mode}.
     */
    void execute() throws BackupFailedException, BackupFailedError, RunFailedException, RunFailedError, RevertFailedException, RevertFailedError;

    /**
     * <p>
     * Changes the job status into an error status.
     * </p>
     * <br>
     * The changed target state depends on the current state:
     * <ul>
     * <li>If the current state is backup completed,
     * {@linkplain JobStateType#ERROR_AFTERBACKUP 'error afterbackup'} will be
     * used.</li>
     * <li>Otherwise, {@linkplain JobStateType#ERROR 'error'} will be used.</li>
     * </ul>
     *
     * @param statusMessage
     *         the status message
     * @throws NullPointerException
     *         if statusMessage is missing
     */
    default void enterErrorState(final String statusMessage) {
        // A null message is rejected before any status change, so the job state stays as it was.
        Preconditions.checkNotNull(statusMessage, "missing status message");
        // The target state depends on the job state read at the moment of this call.
        if(getJobState().isBackupCompleted()) {
            changeStatus(JobStateType.ERROR_AFTERBACKUP, statusMessage);
        } else {
            changeStatus(JobStateType.ERROR, statusMessage);
        }
    }

    /**
     * <p>
     * Changes the job status into an error status.
     * </p>
     * <br>
     * The changed target state depends on the current state:
     * <ul>
     * <li>If the current state is backup completed,
     * {@linkplain JobStateType#ERROR_AFTERBACKUP 'error afterbackup'} will be
     * used.</li>
     * <li>Otherwise, {@linkplain JobStateType#ERROR 'error'} will be used.</li>
     * </ul>
     */
    default void enterErrorState() {
        // Uses the same state choice as the variant with a message, but leaves the status message
        // unchanged by this method.
        if(getJobState().isBackupCompleted()) {
            changeStatus(JobStateType.ERROR_AFTERBACKUP);
        } else {
            changeStatus(JobStateType.ERROR);
        }
    }

    /**
     * @return the last status message
     */
    String getStatusMessage();

    /**
     * Changes the current job into another state.
     *
     * @param state
     *         the new state
     * @param statusMessage
     *         internationalized description of the current state
     */
    void changeStatus(final JobStateType state, final String statusMessage);

    /**
     * Changes the current job into another state.
     *
     * @param state
     *         the new state
     */
    void changeStatus(final JobStateType state);

    /**
     * @return the current execution mode. One of {@link JobExecutionModeType}
     */
    JobExecutionModeType getExecutionMode();

    /**
     * @return the {@link I18N}
     */
    I18N<K> getI18N();

    /**
     * Builder for {@link JavaJobApplication} implementations.
     *
     * @param <K>
     *         {@link I18N.HasBundleKey} implementation
     * @param <A>
     *         {@link JavaJobApplication} implementation
     * @param <B>
     *         implementing sub class of this interface
     */
    public interface JavaJobApplicationBuilder<K extends I18N.HasBundleKey, A extends JavaJobApplication<K, A>, B extends JavaJobApplicationBuilder<K, A, B>>
            extends
            JobRole.JobRoleBuilder<A, A, B> {

        /**
         * Configures the builder from the commandline arguments of a java job
         * application.
         *
         * @param parameters
         *         the commandline arguments
         * @return the builder
         */
        B fromParamters(String... parameters) throws MitalioOptionException;

        /**
         * @param workingDirectory
         *         the jobs working directory
         * @return the builder
         */
        B workingDirectory(@Nullable Path workingDirectory);

        /**
         * @param properties4jobs
         *         the job specific properties
         * @return the builder
         */
        B properties4Jobs(@Nullable Properties4Jobs properties4jobs);

        /**
         * @param messagingFactory
         *         the {@link MessagingFactory} which provides the clients. If
         *             nothing is set, messaging is not enabled.
         * @return the builder
         */
        B enableMessaging(@Nullable MessagingFactory messagingFactory);

        /**
         * Sets the port for the messaging client. createMessageClient requires it when messaging
         * is enabled, and null unsets it. fromParamters overwrites it from the properties4jobs
         * file.
         */
        B messagingPort(@Nullable Integer port);

        /**
         * Sets the factory for provisioning clients. Passing null disables provisioning.
         */
        B enableProvisioning(@Nullable IPCFactory dataProvisioningFactory);

        /**
         * Sets the port for the provisioning client. createProvisioningClient requires it, and
         * null unsets it. fromParamters overwrites it from the properties4jobs file.
         */
        B provisioningPort(@Nullable Integer port);

        /**
         * Sets the data directory given to the provisioning client. createProvisioningClient
         * requires it. fromParamters overwrites it from the properties4jobs file.
         */
        B provisioningPath(@Nullable Path path);

        /**
         * Sets the timeout given to the provisioning client. fromParamters overwrites it from the
         * properties4jobs file.
         */
        B provisioningTimeout(@Nullable Long timeout);

        /**
         * @param i18n
         *         the {@link I18N}
         * @return the builder
         */
        B i18n(@Nullable I18N<K> i18n);

        /**
         * @param mode
         *         the execution mode
         * @return the builder
         */
        B executionMode(@Nullable JobExecutionModeType mode);

        /**
         * @param jobPropertiesFactory
         *         the job result properties factory
         * @return the builder
         */
        B jobResultPropertiesFactory(@Nullable JobResultPropertiesFactory jobPropertiesFactory);

        /**
         * @return the working directory if available
         * @see #workingDirectory(Path)
         */
        @Nullable
        Path getWorkingDirectory();

        /**
         * @return the properties4Jobs if available
         * @see #properties4Jobs(Properties4Jobs)
         */
        @Nullable
        Properties4Jobs getProperties4Jobs();

        /**
         * @return the current execution mode. One of {@link JobExecutionModeType}
         */
        @Nullable
        JobExecutionModeType getExecutionMode();

        /**
         * @return the job result properties factory if available
         * @see #jobResultPropertiesFactory(JobResultPropertiesFactory)
         */
        @Nullable
        JobResultPropertiesFactory getJobResultPropertiesFactory();

        /**
         * @return the I18N if available
         * @see #i18n(I18N)
         */
        @Nullable
        public I18N<K> getI18N();

        /**
         * @return true when messaging is enabled
         */
        boolean isMessagingEnabled();

        /**
         * @return a newly created {@link IPCMessageClient}. The given
         *             {@link MessagingFactory} is used to gain a new instance.
         */
        IPCMessageClient createMessageClient();

        /**
         * @return true when dataprovisioning is enabled
         */
        boolean isProvisioningEnabled();

        /**
         * @return a newly created {@link DOProvider}. The given
         *             {@link IPCFactory} is used to gain a new instance.
         */
        DOProvider createProvisioningClient();
    }
}
