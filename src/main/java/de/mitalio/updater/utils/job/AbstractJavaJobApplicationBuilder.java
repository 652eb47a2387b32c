/*
 * Collects everything a job application needs before it is built: backup, run and revert task
 * lists, a working directory, job properties, messaging and provisioning settings, execution mode,
 * a result properties factory and I18N. Every setter stores its value and returns self(), so calls
 * chain on the subclass type. fromParamters fills several of these fields from command-line
 * arguments, including ports, data directory and timeout read from the job properties file.
 * createMessageClient and createProvisioningClient read the stored fields, so the matching enable,
 * port and path setters must run before them; toString reports the fields through the overridable
 * toStringHelper.
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.mitalio.updater.utils.dataprovisioning.DOProvider;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCFactory;
import de.mitalio.updater.utils.job.properties4jobs.Properties4JobImpl;
import de.mitalio.updater.utils.job.properties4jobs.Properties4Jobs;
import de.mitalio.updater.utils.job.resultproperties.JobResultPropertiesFactory;
import de.mitalio.updater.utils.messaging.MessagingFactory;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageClient;
import de.mitalio.utils.I18N;
import de.mitalio.utils.options.MitalioOptionException;
import de.mitalio.utils.options.MitalioOptionParseResult;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.annotation.Nullable;

/**
 * <p>
 * Base implementation of a {@link JavaJobApplication.JavaJobApplicationBuilder}.
 * Subclasses only need to implement {@link #self()}.
 * </p>
 *
 * @param <K>
 *         implementation of {@linkplain I18N.HasBundleKey}
 * @param <A>
 *         implementation of {@link JavaJobApplication}
 * @param <B>
 *         implementation of {@link JavaJobApplication.JavaJobApplicationBuilder}
 */
public abstract class AbstractJavaJobApplicationBuilder<K extends I18N.HasBundleKey, A extends JavaJobApplication<K, A>, B extends JavaJobApplication.JavaJobApplicationBuilder<K, A, B>>
        implements
        JavaJobApplication.JavaJobApplicationBuilder<K, A, B>{

    /**
     * Task lists owned by the builder and kept in insertion order; the plural setters replace
     * their contents, the singular setters append, and the getters hand out read-only views.
     */
    private final List<RunTask<A>> runTasks = Lists.newArrayList();
    private final List<BackupTask<A>> backupTasks = Lists.newArrayList();
    private final List<RevertTask<A>> revertTasks = Lists.newArrayList();
    @Nullable
    private Path workingDirectory = null;
    @Nullable
    private Properties4Jobs properties4jobs;
    /**
     * A non-null factory is what marks messaging as enabled; isMessagingEnabled looks only at this
     * field, not at messagingPort.
     */
    @Nullable
    private MessagingFactory messagingFactory = null;
    @Nullable
    private Integer messagingPort = null;
    /**
     * A non-null factory marks provisioning as enabled, independent of whether port and path are
     * set.
     */
    @Nullable
    private IPCFactory provisioningFactory = null;
    @Nullable
    private Integer provisioningPort = null;
    /**
     * When null, createProvisioningClient uses the factory overload without a timeout.
     */
    @Nullable
    private Long provisioningTimeout = null;
    @Nullable
    private Path provisioningPath = null;
    @Nullable
    private I18N<K> i18n = null;
    /**
     * Stays null until executionMode is called; fromParamters always sets it.
     */
    @Nullable
    private JobExecutionModeType mode;
    @Nullable
    private JobResultPropertiesFactory jobResultPropertiesFactory;

    /**
     * This method has to return the specific subclass type
     * of this class. Normally, this method is overridden by a <code>
     * public B self() { return this; }</code>
     *
     * @return <code>this</code> converted to
     *             type <code>B</code>
     */
    protected abstract B self();

    @Override
    public final B fromParamters(final String... parameters) throws MitalioOptionException {
        // Parse problems are checked before any field of the builder is changed.
        final MitalioOptionParseResult result = JobApplicationCLIArgumentType.parse(parameters);
        result.throwExceptionsIfPresent();

        final boolean backup = result.hasOption(JobApplicationCLIArgumentType.BACKUPMODE);
        final boolean revert = result.hasOption(JobApplicationCLIArgumentType.REVERTMODE);

        // Both flags together are rejected with an Error rather than a MitalioOptionException.
        // Giving neither flag selects RUN.
        if(backup && revert) {
            throw new Error("cannot execute backup and revert at the same time");
        } else if(backup) {
            executionMode(JobExecutionModeType.BACKUP);
        } else if(revert) {
            executionMode(JobExecutionModeType.REVERT);
        } else {
            executionMode(JobExecutionModeType.RUN);
        }

        // The Optional is unwrapped directly, relying on hasOption having confirmed that the
        // option is present.
        if (result.hasOption(JobApplicationCLIArgumentType.WORKINGDIRECTORY)) {
            workingDirectory(Paths.get(result.getFirstOptionStringValue(JobApplicationCLIArgumentType.WORKINGDIRECTORY).get()));
        }
        if(result.hasOption(JobApplicationCLIArgumentType.PROPERTIES4JOBS)) {
            final Path props4jobsPath = Paths.get(result.getFirstOptionStringValue(JobApplicationCLIArgumentType.PROPERTIES4JOBS).get());
            final Properties4Jobs props4jobs = new Properties4JobImpl(props4jobsPath);
            properties4Jobs(props4jobs);

            // Absent properties are passed on as null and overwrite earlier values: a
            // messagingPort(5000) set before fromParamters becomes null when the properties file
            // has no message port.
            messagingPort(props4jobs.getMessagePort().orElse(null));
            provisioningPort(props4jobs.getDataProvisionPort().orElse(null));
            provisioningPath(props4jobs.getDataDirectory().orElse(null));
            provisioningTimeout(props4jobs.getDataProvisionTimeout().orElse(null));
        }

        return self();
    }

    /**
     * The three dummy methods append a task that does no work and always reports its role's
     * success state.
     */
    @Override
    public final B dummyBackupTask() {
        return backupTask(runtime -> JobStateType.BACKUP_SUCCEEDED);
    }

    @Override
    public final B dummyRunTask() {
        return runTask(runtime -> JobStateType.RUN_SUCCEEDED);
    }

    @Override
    public final B dummyRevertTask() {
        return revertTask(runtime -> JobStateType.REVERT_SUCCEEDED);
    }

    /**
     * Replaces the whole list; passing null leaves it empty, e.g. backupTasks(null) removes every
     * backup task added so far.
     */
    @Override
    public final B backupTasks(@Nullable Iterable<BackupTask<A>> backupTasks) {
        this.backupTasks.clear();
        if(backupTasks != null) {
            Iterables.addAll(this.backupTasks, backupTasks);
        }
        return self();
    }

    @Override
    public final B runTasks(@Nullable Iterable<RunTask<A>> runTasks) {
        this.runTasks.clear();
        if(runTasks != null) {
            Iterables.addAll(this.runTasks, runTasks);
        }
        return self();
    }

    @Override
    public final B revertTasks(@Nullable Iterable<RevertTask<A>> revertTasks) {
        this.revertTasks.clear();
        if(revertTasks != null) {
            Iterables.addAll(this.revertTasks, revertTasks);
        }
        return self();
    }

    /**
     * A null task is ignored rather than appended, so the list never holds null.
     */
    @Override
    public final B backupTask(@Nullable BackupTask<A> backupTask) {
        if(backupTask != null) {
            this.backupTasks.add(backupTask);
        }
        return self();
    }

    @Override
    public final B runTask(@Nullable RunTask<A> runTask) {
        if(runTask != null) {
            this.runTasks.add(runTask);
        }
        return self();
    }

    @Override
    public final B revertTask(@Nullable RevertTask<A> revertTask) {
        if(revertTask != null) {
            this.revertTasks.add(revertTask);
        }
        return self();
    }

    /**
     * Returns a live read-only view: tasks added to the builder later still appear in it, but it
     * cannot be used to remove tasks.
     */
    @Override
    public final Iterable<BackupTask<A>> getBackupTasks() {
        return Iterables.unmodifiableIterable(this.backupTasks);
    }

    @Override
    public final Iterable<RunTask<A>> getRunTasks() {
        return Iterables.unmodifiableIterable(this.runTasks);
    }

    @Override
    public final Iterable<RevertTask<A>> getRevertTasks() {
        return Iterables.unmodifiableIterable(this.revertTasks);
    }

    @Override
    public final B workingDirectory(@Nullable Path workingDirectory) {
        this.workingDirectory = workingDirectory;
        return self();
    }

    @Override
    public final B properties4Jobs(@Nullable Properties4Jobs properties4jobs) {
        this.properties4jobs = properties4jobs;
        return self();
    }

    @Override
    public final B enableMessaging(@Nullable MessagingFactory messagingFactory) {
        this.messagingFactory = messagingFactory;
        return self();
    }

    @Override
    public final B i18n(@Nullable I18N<K> i18n) {
        this.i18n = i18n;
        return self();
    }

    @Override
    public final B executionMode(@Nullable JobExecutionModeType mode) {
        this.mode = mode;
        return self();
    }

    @Override
    public final B jobResultPropertiesFactory(@Nullable JobResultPropertiesFactory jobPropertiesFactory) {
        this.jobResultPropertiesFactory = jobPropertiesFactory;
        return self();
    }

    @Override
    public final B messagingPort(@Nullable Integer port) {
        this.messagingPort = port;
        return self();
    }

    @Override
    public final B enableProvisioning(@Nullable IPCFactory dataProvisioningFactory) {
        this.provisioningFactory = dataProvisioningFactory;
        return self();
    }

    @Override
    public final B provisioningPort(@Nullable Integer port) {
        this.provisioningPort = port;
        return self();
    }

    @Override
    public final B provisioningPath(@Nullable Path path) {
        this.provisioningPath = path;
        return self();
    }

    @Override
    public B provisioningTimeout(@Nullable Long timeout) {
        this.provisioningTimeout = timeout;
        return self();
    }

    @Override
    @Nullable
    public final Path getWorkingDirectory() {
        return this.workingDirectory;
    }

    @Override
    @Nullable
    public final Properties4Jobs getProperties4Jobs() {
        return this.properties4jobs;
    }

    /**
     * May return null when no mode was set and fromParamters was not called.
     */
    @Override
    public final JobExecutionModeType getExecutionMode() {
        return this.mode;
    }

    @Override
    @Nullable
    public final JobResultPropertiesFactory getJobResultPropertiesFactory() {
        return this.jobResultPropertiesFactory;
    }

    @Override
    @Nullable
    public final I18N<K> getI18N() {
        return this.i18n;
    }

    @Override
    public final boolean isMessagingEnabled() {
        return this.messagingFactory != null;
    }

    /**
     * Each call creates a new client through the factory, using the port current at the time of
     * the call.
     */
    @Override
    public final IPCMessageClient createMessageClient() {
        // Missing factory gives IllegalStateException; factory set but port missing gives
        // NullPointerException.
        Preconditions.checkState(isMessagingEnabled(), "messaging is not enabled for %s", this);
        Preconditions.checkNotNull(this.messagingPort, "missing messaging port for %s", this);
        return this.messagingFactory.newMessageClient(this.messagingPort);
    }

    @Override
    public final boolean isProvisioningEnabled() {
        return this.provisioningFactory != null;
    }

    /**
     * Factory, port and path are required, the timeout is optional: with port 7000 and timeout
     * null the two-argument newClient is used; with timeout 3000 the three-argument overload
     * receives 3000.
     */
    @Override
    public final DOProvider createProvisioningClient() {
        Preconditions.checkState(isProvisioningEnabled(), "provisioning is not enabled for %s", this);
        Preconditions.checkNotNull(this.provisioningPort, "missing provisioning port for %s", this);
        Preconditions.checkNotNull(this.provisioningPath, "missing provisioning directory for %s", this);
        if (this.provisioningTimeout == null) {
            return this.provisioningFactory.newClient(this.provisioningPath, this.provisioningPort.intValue());
        }
        return this.provisioningFactory.newClient(this.provisioningPath, this.provisioningPort.intValue(), this.provisioningTimeout.longValue());
    }

    /**
     * @return a new {@link MoreObjects.ToStringHelper} for better subclassing. Every field
     *             of this implementation is included by default. Override this
     *             method to modify information provided by {@link #toString()}.
     */
    protected MoreObjects.ToStringHelper toStringHelper() {
        // The task lists are printed via each task's own toString, so the output grows with the
        // number of registered tasks.
        return MoreObjects.toStringHelper(this)
                .add("backupTasks", this.backupTasks)
                .add("runTasks", this.runTasks)
                .add("revertTasks", this.revertTasks)
                .add("workingDirectory", this.workingDirectory)
                .add("properties4jobs", this.properties4jobs)
                .add("messagingFactory", this.messagingFactory)
                .add("messagingPort", this.messagingPort)
                .add("provisioningFactory", this.provisioningFactory)
                .add("provisioningPort", this.provisioningPort)
                .add("provisioningPath", this.provisioningPath)
                .add("provisioningTimeout", this.provisioningTimeout)
                .add("mode", this.mode)
                .add("executionMode", this.mode)
                .add("jobResultPropertiesFactory", this.jobResultPropertiesFactory)
                .add("i18n", this.i18n);
    }

    /**
     * Final, so subclasses change the output only by overriding toStringHelper.
     */
    @Override
    public final String toString() {
        return toStringHelper().toString();
    }
}
