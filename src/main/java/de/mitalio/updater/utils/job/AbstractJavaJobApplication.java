/*
 * Base for Java job applications; it builds the optional provisioning and messaging clients,
 * result-properties store, working directory, I18N bundle and execution mode from a builder. The
 * constructor fails fast if any required value is missing. execute() dispatches to the backup, run
 * or revert step chosen by the mode, validates the state that step returns and records it through
 * changeStatus, which writes to the shared JobResultProperties. Closeable clients are registered
 * with one Closer so that close() releases them together. The job's state and message are read
 * back from the result properties, including in toString().
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.io.Closer;

import de.mitalio.updater.utils.HTMLUtils;
import de.mitalio.updater.utils.dataprovisioning.DOProvider;
import de.mitalio.updater.utils.job.exception.BackupFailedError;
import de.mitalio.updater.utils.job.exception.BackupFailedException;
import de.mitalio.updater.utils.job.exception.RevertFailedError;
import de.mitalio.updater.utils.job.exception.RevertFailedException;
import de.mitalio.updater.utils.job.exception.RunFailedError;
import de.mitalio.updater.utils.job.exception.RunFailedException;
import de.mitalio.updater.utils.job.properties4jobs.Properties4Jobs;
import de.mitalio.updater.utils.job.resultproperties.JobResultProperties;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageClient;
import de.mitalio.utils.I18N;
import de.mitalio.utils.StringUtils;
import de.mitalio.utils.annotations.NonFinalForMocking;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common base class for {@linkplain JavaJobApplication}s which are
 * responsible for integrating most usually used stuff like
 * <ul>
 * <li>{@linkplain IPCMessageClient message client integration}</li>
 * <li>{@linkplain DOProvider data provisioning client integration}</li>
 * <li>status and properties handling via {@linkplain JobResultProperties}
 * <li>{@linkplain I18N} integration
 * </ul>
 *
 * <p>
 * {@linkplain #execute()} runs the backup, run or revert step depending on the execution mode
 * and stores the validated resulting state.
 *
 * @param <A> Application type extending the {@link JavaJobApplication} interface
 *
 *
 */
public abstract class AbstractJavaJobApplication<K extends I18N.HasBundleKey, A extends JavaJobApplication<K, A>> extends AbstractJobRole<A> implements JavaJobApplication<K, A> {

    protected static final String DEFAULT_BUNDLE_NAME = "updater";
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractJavaJobApplication.class);

    /**
     * Owns the provisioning and messaging clients; Guava's Closer closes registered resources in
     * reverse order of registration.
     */
    private final Closer closer = Closer.create();

    @Nullable
    private final DOProvider dataprovisioning;
    @Nullable
    private final IPCMessageClient messaging;

    private final Properties4Jobs properties4Jobs;
    private final JobResultProperties resultProperties;
    private final Path workingDirectory;
    private final I18N<K> i18n;
    private final JobExecutionModeType executionMode;

    /**
     * Creates a new {@linkplain JavaJobApplication} based on the given {@linkplain JavaJobApplication.JavaJobApplicationBuilder}.
     * @param builder
     *          The builder to create this job application from.
     */
    public AbstractJavaJobApplication(JavaJobApplication.JavaJobApplicationBuilder<K, A, ?> builder) {
        // This class reads the builder only during construction and keeps the values it needs in
        // final fields.
        super(Preconditions.checkNotNull(builder, "missing builder"));

        JavaJobApplications.registerShutdownHookFor(this);

        // A client is created only when enabled; a disabled client leaves the field null, and the
        // matching getter then returns Optional.empty().
        if (builder.isProvisioningEnabled()) {
            this.dataprovisioning = registerCloseable(builder.createProvisioningClient());
        } else {
            this.dataprovisioning = null;
        }

        if (builder.isMessagingEnabled()) {
            this.messaging = registerCloseable(builder.createMessageClient());
        } else {
            this.messaging = null;
        }

        // Checked first because the result properties below are created for this working
        // directory.
        this.workingDirectory = Preconditions.checkNotNull(builder.getWorkingDirectory(), "missing workingDirectory in %s", builder);
        this.resultProperties = Preconditions.checkNotNull(builder.getJobResultPropertiesFactory(), "missing jobResultPropertiesFactory in %s", builder)
                .newJobResultProperties(this.workingDirectory);
        this.i18n = Preconditions.checkNotNull(builder.getI18N(), "missing i18n in %s", builder);
        this.executionMode = Preconditions.checkNotNull(builder.getExecutionMode(), "missing executionMode in %s", builder);
        this.properties4Jobs = Preconditions.checkNotNull(builder.getProperties4Jobs(), "missing properties4jobs in %s", builder);
    }

    @Override
    public final Path getWorkingDirectory() {
        return this.workingDirectory;
    }

    @Override
    public final Properties4Jobs getProperties4Jobs() {
        return this.properties4Jobs;
    }

    @Override
    public final JobStateType getJobState() {
        Preconditions.checkNotNull(this.resultProperties, "missing result properties");

        JobStateType result = this.resultProperties.getStatus();

        LOGGER.debug("resultProperty status='{}'", result);

        return result;
    }

    @Override
    @NonFinalForMocking
    public String getStatusMessage() {
        return this.resultProperties.getStatusMessage();
    }

    /**
     * Returns this instance as the application type.
     */
    protected abstract A self();

    @Override
    public final void execute()
            throws BackupFailedException, BackupFailedError,
            RunFailedException, RunFailedError,
            RevertFailedException, RevertFailedError
            {
    	// Each branch passes the step's returned state through a validator that may reject or
    	// replace it before it is recorded. The default branch is reached only for a mode other
    	// than these three, since the constructor rejects null.
    	JobStateType postState;
        switch (this.executionMode) {
            case BACKUP:
                postState = executeBackup(self());
                postState = JobStateValidations.validatePostBackupState(postState);
            break;
            case RUN:
                postState = executeRun(self());
                postState = JobStateValidations.validatePostRunState(postState);
            break;
            case REVERT:
                postState = executeRevert(self());
                postState = JobStateValidations.validatePostRevertState(postState);
            break;
            default:
                throw new IllegalStateException("unsupported execution mode " + this.executionMode);
        }
        // Records the validated state but keeps whatever status message the step set.
        changeStatus(postState);
    }

    @Nullable
    protected final <C extends Closeable> C registerCloseable(@Nullable C closeable) {
        if (closeable != null) {
            return closer.register(closeable);
        }
        return null;
    }

    @Override
    public final void close() throws IOException {
        LOGGER.trace("Closing {}", this);
        try {
            // An IOException from any registered closeable is logged and not rethrown, so this
            // method does not surface it despite its throws clause; unchecked exceptions still
            // propagate.
            closer.close();
        } catch (IOException e) {
            LOGGER.error("Exception thrown while closing '{}'", closer, e);
        }
        LOGGER.debug("Closed {}", this);
    }

    @Override
    public final void changeStatus(JobStateType newstatus, String newstatusmessage) {
        Preconditions.checkNotNull(newstatus, "missing new status");
        Preconditions.checkNotNull(newstatusmessage, "missing new status message");

        // The info log shows the message as given. The stored message first has HTML removed by
        // HTMLUtils.stripHtml, then goes through StringUtils.escape with a two-backslash string
        // and ',' as arguments.
        LOGGER.info("Changing status of Java Job '{}' to '{}' ({})", toString(), newstatus.name(), newstatusmessage);
        this.resultProperties.setStatus(newstatus);
        String nonhtmlStatusMessage = HTMLUtils.stripHtml(newstatusmessage);
        String escapedStatusMessage = StringUtils.escape(nonhtmlStatusMessage, "\\\\", ',');
        LOGGER.debug("Excaped new status message '{}' to '{}'", newstatusmessage, escapedStatusMessage);
        this.resultProperties.setStatusMessage(escapedStatusMessage);
        LOGGER.trace("Saved '{}' to '{}'", this.resultProperties, this.resultProperties.getFile());
    }

    @Override
    public final void changeStatus(JobStateType newstatus) {
        Preconditions.checkNotNull(newstatus, "missing new status");

        // Reads the current message and toString(), both backed by the result properties, before
        // the new status is set.
        LOGGER.info("Changing status of Java Job '{}' to '{}' but keeping the current statusmessage '{}'", toString(), newstatus.name(), getStatusMessage());
        this.resultProperties.setStatus(newstatus);
        LOGGER.trace("Saved '{}' to '{}'", this.resultProperties, this.resultProperties.getFile());
    }

    /**
     * Reads state and message from the result properties on every call. Because toString() is
     * final, subclasses change the description only by extending this helper.
     */
    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this)
                .add("state", getJobState())
                .add("message", getStatusMessage())
                ;
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }


    @Override
    public final I18N<K> getI18N() {
        return i18n;
    }

    @Override
    public final Optional<IPCMessageClient> getMessaging() {
        return Optional.ofNullable(messaging);
    }

    @Override
    public final Optional<DOProvider> getProvisioning() {
        return Optional.ofNullable(dataprovisioning);
    }

    @Override
    public final JobExecutionModeType getExecutionMode() {
        return this.executionMode;
    }

    @Override
    public final JobResultProperties getResultProperties() {
        return this.resultProperties;
    }
}
