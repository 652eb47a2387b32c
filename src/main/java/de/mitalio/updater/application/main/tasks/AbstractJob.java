/*
 * Base for jobs that pass through backup, run and revert, where each phase validates the job,
 * checks the current state, calls a subclass hook, then reads status and message back from
 * result.properties in the job directory. After a successful phase, the remaining result keys are
 * copied into Properties4Jobs. State and message live in fields that change only through
 * changeStatus, which also notifies the Observable's observers. The phases expect order: backup
 * needs a not-executed state, run needs a completed and not-yet-run backup, and revert calls its
 * hook only after a completed backup. A failing phase throws JobExecutionException and sets ERROR
 * unless the state already is an error.
 */
package de.mitalio.updater.application.main.tasks;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;

import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.updater.utils.job.properties4jobs.Properties4Jobs;
import de.mitalio.updater.utils.job.resultproperties.ResultPropertiesKeyType;
import de.mitalio.utils.OSType;
import de.mitalio.utils.StringUtils;
import de.mitalio.utils.nio.PosixFilePermissions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Identity depends only on the runtime class and the identifier. Each changeStatus call marks the
 * Observable changed and notifies its observers.
 */
abstract class AbstractJob extends java.util.Observable implements Job {

	/**
	 * Multiplier and seed for hashCode, which mixes only the identifier.
	 */
	private static final int HASH_CODE_FACTOR = 31;
	private static final int HASH_CODE_START = 7;
	/**
	 * Public, so the logger can be shared by code outside the class.
	 */
	public static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(AbstractJob.class);

	private final String identifier;
	/**
	 * Derived once in the constructor as jobDirectory/result.properties. It is the single file
	 * that the read, write, delete, existence and property-moving methods use.
	 */
	private final Path resultPropertiesFile;

	private String version;
	private JobStateType state = JobStateType.NOT_EXECUTED;
	private boolean backupEnabled;
	private String label;
	private String initialStateMessage;
	/**
	 * Set only through setMessage, normally from changeStatus. writeResultFile escapes it before
	 * storing it.
	 */
	@Nullable private String statusmessage = null; //null or empty if no statusmessage was provided
	/**
	 * Starts as an empty mutable list. setRequiredDOIs can replace it with any list, including
	 * null, which validate then reports as invalid.
	 */
	private List<DOI> requiredDOIs;
	private List<OSType> supportedOSs;
	private String description;
	
	private final Path jobDirectory;


	/**
	 *
	 * @param identifier
	 *            the unique identifier for this job
	 * @param jobDirectory the directory of this job, which contains its result file
	 */
	public AbstractJob(String identifier, Path jobDirectory) {
		// checkNotNull throws NullPointerException with the given message, so identifier and
		// jobDirectory are never null after construction.
		this.identifier = com.google.common.base.Preconditions.checkNotNull(identifier, "missing identifier");
		this.jobDirectory = com.google.common.base.Preconditions.checkNotNull(jobDirectory, "missing job directory");
		backupEnabled = true;
		initialStateMessage = null;
		label = "Unbekannt";
		version = "unversioned";
		description = "Unbekannt";
		state = JobStateType.NOT_EXECUTED;
		requiredDOIs = new ArrayList<>();
		supportedOSs = new ArrayList<>();

		resultPropertiesFile = this.jobDirectory.resolve("result.properties");
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == this) {
			return true;
		}

		// Comparing getClass rather than using instanceof means two jobs of different subclasses
		// are never equal, even with the same identifier.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}

		final Job objJob = (Job) obj;

		return objJob.getIdentifier().equals(getIdentifier());
	}

	@Override
	public int hashCode() {

		int hashCode = HASH_CODE_START;
		// Example: identifier "a" has hashCode 97, so the result is 31 * 7 + 97 = 314. The null
		// branch cannot occur after the constructor check.
		hashCode = HASH_CODE_FACTOR * hashCode + (identifier == null ? 0 : identifier.hashCode());
		return hashCode;
	}

	@Override
	public final boolean hasResultFile() {

		// A directory named result.properties yields false, because the path must also be a
		// regular file.
		return resultPropertiesFile != null && Files.exists(resultPropertiesFile) && Files.isRegularFile(resultPropertiesFile);
	}

	@Override
	public final String getStateMessage() {

		return statusmessage;
	}

	@Override
	public final Path getJobDirectory() {

		return jobDirectory;
	}

	@Override
	public final void backup(Properties4Jobs properties4jobs) throws JobExecutionException {

		LOGGER.trace("Trying to backup with {}", properties4jobs);

		try {
			// validate logs every failed check before this single exception is raised.
			if (!validate()) {
				LOGGER.error("{} is not valid and threrefore won't become backuped.", this);
				throw new JobExecutionException(this, "Invalid and threrefore not backuped.");
			}

			// Backup is only allowed from the not-executed state, so a second backup or a backup
			// after run is rejected.
			if (!getState().isNotExecuted()) {
				LOGGER.error("{} can not backup with status {}", this, getState());
				throw new JobExecutionException(this, "Can not execute backup for a job with status " + getState());
			}

			boolean backuped;
			// Any Throwable from the hook, errors included, is wrapped so the outer catch can set
			// the error state uniformly.
			try {
				backuped = backupSubclass(properties4jobs);
			} catch (Throwable t) {
				LOGGER.error("Uncaught throwable during backupSubclass of {}", this, t);
				throw new JobExecutionException(this, "Uncaught throwable during backupSubclass", t);
			}

			// A false return sets BACKUP_FAILED first. Because the outer catch only sets ERROR
			// when the state is not already an error, BACKUP_FAILED may remain if it counts as an
			// error state.
			if (!backuped) {
				changeStatus(JobStateType.BACKUP_FAILED, "");
				LOGGER.error("Backup of {} failed for unknown reason", this);
				throw new JobExecutionException(this, "Backup failed");
			}

			// The state reported by the subclass is taken from the result file, not from the
			// hook's return value. If the file is missing or unreadable, the state becomes
			// ERROR_AFTERBACKUP.
			changeStatusFromResultFile();
			final JobStateType statusFromFile = getState();

			// The file must report a state that is both a backup state and a success. Any other
			// state, such as a run state, aborts the backup.
			if (!statusFromFile.isBackup() || !statusFromFile.isSuccess()) {
				LOGGER.error("Backup of {} failed, because the received status {} is no valid result for backup-execution.", this, statusFromFile);
				throw new JobExecutionException(this, "Backup of " + this + " failed, because the received status " + statusFromFile + " is no valid result for backup-execution.");
			}

			// update properties
			if (!movePropertiesFromResultToProperties4JobsWhereRequired(properties4jobs)) {
				throw new JobExecutionException(this, "Failed to move properties");
			}
		} catch (JobExecutionException e) {
			LOGGER.error("Backup of {} has failed", this, e);
			if (!getState().isError()) {
				changeStatus(JobStateType.ERROR, "Backup fehlgeschlagen");
			}
			throw e;
		}
	}

	protected abstract boolean backupSubclass(Properties4Jobs collectedProperties) throws JobExecutionException;

	@Override
	public final void run(Properties4Jobs properties4jobs) throws JobExecutionException {
		LOGGER.info("Trying to execute " + this + " ...");
		try {
			if (!validate()) {
				LOGGER.error("{} is not valid", this);
				throw new JobExecutionException(this, "Invalid");
			}
			LOGGER.trace("{} is valid.", this);

			final JobStateType statusAfterValidation = getState();
			// The checks order matters: a missing backup is rejected before a completed run.
			// Example: a job that is still NOT_EXECUTED fails with the backup message.
			if (!statusAfterValidation.isBackupCompleted()) {
				LOGGER.error("{} won't become executed, because it has not been backed up yet.", this);
				throw new JobExecutionException(this, "Cannot run job which was not backed up yet");
			} else if (statusAfterValidation.isRunCompleted()) {
				LOGGER.warn("{} will not be run twice.", this);
				throw new JobExecutionException(this, "Won't execute job twice");
			} else {
				LOGGER.trace("{} has not been run successfully yet.", this);
			}

			boolean runSucceeded;
			try {
				// Same wrapping as in backup, so unchecked exceptions and errors from the subclass
				// become JobExecutionException.
				runSucceeded = runSubclass(properties4jobs);
			} catch (Throwable t) {
				LOGGER.error("Uncaught throwable during runSubclass of {}", this, t);
				throw new JobExecutionException(this, "Uncaught throwable during runSubclass", t);
			}

			if (runSucceeded) {
				LOGGER.debug("Execution of {} was successful.", this);

				changeStatusFromResultFile();
				final JobStateType statusAfterRun = getState();

				// Failures after a successful backup use ERROR_AFTERBACKUP, which the outer catch
				// keeps if it is an error state.
				if (!statusAfterRun.isRun() || !statusAfterRun.isSuccess()) {
					LOGGER.error("Run of {} failed, because the received status {} is no valid result for run-execution.", this, statusAfterRun);
					changeStatus(JobStateType.ERROR_AFTERBACKUP, JobStateType.ERROR_AFTERBACKUP.getLabel() + " - aufgetreten w\u00e4hrend Ausf\u00fchrung");
					throw new JobExecutionException(this, "Run failed, because the received status " + statusAfterRun + " is no valid result for run-execution.");
				}

				// update properties
				if (!movePropertiesFromResultToProperties4JobsWhereRequired(properties4jobs)) {
					changeStatus(JobStateType.ERROR_AFTERBACKUP, JobStateType.ERROR_AFTERBACKUP.getLabel() + " - aufgetreten w\u00e4hrend Ausf\u00fchrung");
					throw new JobExecutionException(this, "Failed to move properties from result to properties4jobs");
				}
			} else {
				changeStatus(JobStateType.RUN_FAILED, "");
				LOGGER.warn("Run of {} failed.", this);
			}
		} catch (JobExecutionException e) {
			LOGGER.error("Run of {} has failed", this, e);
			if (!getState().isError()) {
				changeStatus(JobStateType.ERROR, "Ausf\u00fchrung fehlgeschlagen");
			}
			throw e;
		}
	}

	@VisibleForTesting
	void changeStatusFromResultFile() {

		// Status and message are read in two separate file loads and applied together in one
		// changeStatus call, so observers see one notification.
		try {
			final JobStateType status = readStatusFromResultfile();
			final String message = readStatusmessageFromResultfile();
			changeStatus(status, message);
		} catch (IOException | RuntimeException e) {
			LOGGER.error("Failed to read job result", e);
			changeStatus(JobStateType.ERROR_AFTERBACKUP, "Resultat der Ausf\u00fchrung konnte nicht ermittelt werden.");
		}
	}

	protected abstract boolean runSubclass(Properties4Jobs collectedProperties) throws JobExecutionException;

	@Override
	public final void revert(Properties4Jobs properties4jobs) throws JobExecutionException {
		LOGGER.info("Trying to revert {} ...", this);

		try {
			if (!validate()) {
				throw new JobExecutionException(this, "Invalid and threrefore won't become reverted.");
			}

			// checkState throws IllegalStateException, which the JobExecutionException catch below
			// does not handle.
			com.google.common.base.Preconditions.checkState(getState() != null, "%s has no status", this);
			final boolean hasBackup = getState().isBackupCompleted();

			// Only a completed backup leads to the subclass revert hook; otherwise the state alone
			// decides the outcome.
			if (hasBackup) {
				boolean revertSucceeded;
				try {
					revertSucceeded = revertSubclass(properties4jobs);
				} catch (Throwable t) {
					LOGGER.error("Uncaught throwable during revertSubclass of {}", this, t);
					throw new JobExecutionException(this, "Uncaught throwable during revertSubclass", t);
				}

				if (!revertSucceeded) {
					changeStatus(JobStateType.REVERT_FAILED, "");
					throw new JobExecutionException(this, "Revert failed");
				}

				changeStatusFromResultFile();
				final boolean revertStatus = getState().isRevert();

				// The type of state is checked before success, so a successful run state read from
				// the file is still reported as a failure.
				if (!revertStatus) {
					changeStatus(JobStateType.ERROR, JobStateType.ERROR.getLabel() + " - aufgetreten w\u00e4hrend R\u00fccksetzung");
					throw new JobExecutionException(this, "Expected a revert state but was " + getState());
				}

				if (!getState().isSuccess()) {
					throw new JobExecutionException(this, "Revert  failed, because the received status " + getState() + " is no valid result for revert-execution.");
				}

				// update properties
				if (!movePropertiesFromResultToProperties4JobsWhereRequired(properties4jobs)) {
					throw new JobExecutionException(this, "Failed to move properties");
				}
			} else {
				// A job that was never executed needs no revert and returns quietly. Any other
				// state without a completed backup is an error.
				final boolean hasNotBeenExecuted = getState().isNotExecuted();

				if (!hasNotBeenExecuted) {
					throw new JobExecutionException(this, "Won't become reverted, because there is no completed backup.");
				}
			}
		} catch (JobExecutionException e) {
			LOGGER.error("Revert of {} has failed", this, e);
			if (!getState().isError()) {
				changeStatus(JobStateType.ERROR, "R\u00fccksetzung fehlgeschlagen");
			}
			throw e;
		}
	}

	protected abstract boolean revertSubclass(Properties4Jobs collectedProperties) throws JobExecutionException;

	@VisibleForTesting
	boolean movePropertiesFromResultToProperties4JobsWhereRequired(Properties4Jobs properties4jobs) {

		boolean success = true;

		try {
			// Delimiter parsing is disabled before loading, so a value containing commas stays one
			// string instead of being split into a list.
			final PropertiesConfiguration properties = new PropertiesConfiguration();
			properties.setDelimiterParsingDisabled(true);
			properties.load(resultPropertiesFile.toFile());

			final Iterator<String> keyIterator = properties.getKeys();
			while (keyIterator.hasNext()) {
				final String key = keyIterator.next();
				// Status and message are bookkeeping for this class and are not passed on. Every
				// other key from the result file is forwarded.
				if (!key.equals(ResultPropertiesKeyType.STATUS.getKey()) && !key.equals(ResultPropertiesKeyType.STATUSMESSAGE.getKey())) {
					final String value = properties.getString(key);

					// The subclass decides, for each key, whether an existing value in
					// Properties4Jobs is replaced.
					final boolean overwriteExisting = overwritePropertiesThatAlreadyExist();

					properties4jobs.addPropertyFromJob(key, value, overwriteExisting);
				}
			}

			// update properties4jobs.properties
			properties4jobs.updateProperties4jobsFile();
			LOGGER.debug("Successfully updated file for {}", properties4jobs);
		} catch (IOException | ConfigurationException e) {
			LOGGER.error("Exception thrown while moving properties from result to properties 4 jobs.", e);
			success = false;
		}
		return success;
	}

	/**
	 * @see Properties4Jobs#addPropertyFromJob(String, String, boolean)
	 */
	protected abstract boolean overwritePropertiesThatAlreadyExist();

	@Override
	public String toString() {

		return MoreObjects.toStringHelper(this)
				.add("identifier", getIdentifier())
				.add("label", label)
				.add("backupEnabled", backupEnabled)
				.add("initialStatusMessage", initialStateMessage)
				.add("status", state)
				.add("os", getSupportedOSs())
				.add("requiredDOIs", requiredDOIs)
				.toString();
	}

	/** Provides additional checks during {@link #validate()}. */
	protected abstract boolean validateSubclass();

	@VisibleForTesting
	boolean validate() {
		boolean valid = true;

		// All base checks run even after one fails, so every problem is logged at once.
		if (identifier == null || identifier.length() == 0) {
			valid = false;
			LOGGER.warn("Missing identifier for {}", this);
		}

		if (version == null || version.length() == 0) {
			valid = false;
			LOGGER.warn("Missing version for {}", this);
		}

		if (requiredDOIs == null) {
			valid = false;
			LOGGER.warn("Missing required DOI definition for {}", this);
		}

		if (supportedOSs == null) {
			valid = false;
			LOGGER.warn("Missing supported OSs definition for {}", this);
		}

		if (jobDirectory != null && Files.exists(jobDirectory)) {
			if (!Files.isDirectory(jobDirectory)) {
				valid = false;
				LOGGER.warn("Given job-directory is no directory for {}", this);
			} else if (!(Files.isWritable(jobDirectory) || de.mitalio.utils.nio.Files.addPosixFilePermissionsIfSupportedUnchecked(jobDirectory, PosixFilePermissions.getAllWrite()))) {
				valid = false;
				LOGGER.warn("Given job-directory is not writable for {}", this);
			}
		} else {
			// Covers both a missing directory and a null one.
			valid = false;
			LOGGER.warn("Missing job-directory for " + this);
		}

		// Short-circuit evaluation means validateSubclass runs only when all base checks passed.
		return valid && validateSubclass();
	}

	@Override
	public void changeStatus(JobStateType status, String message) {
		LOGGER.debug("Changing status {} -> {} with message {}", getState(), status, message);
		// setStatus rejects null before anything changes, so a null status leaves both state and
		// message untouched and notifies nobody.
		setStatus(status);
		setMessage(message);
		// Observable.notifyObservers does nothing unless setChanged was called first.
		setChanged();
		notifyObservers();
	}

	@VisibleForTesting
	void setStatus(JobStateType status) {
		com.google.common.base.Preconditions.checkNotNull(status);
		this.state = status;
	}

	@VisibleForTesting
	void setMessage(String message) {
		this.statusmessage = message;
	}

	@Override
	public final boolean deleteResultFile() {

		// A result file that does not exist counts as deleted and returns true.
		if (Files.exists(resultPropertiesFile)) {
			if (!de.mitalio.utils.nio.Files.deleteAnywayUnchecked(resultPropertiesFile)) {
				LOGGER.warn("Failed to delete resultfile: " + resultPropertiesFile);
				return false;
			} else {
				LOGGER.info("Deleted resultfile: " + resultPropertiesFile);
				return true;
			}
		} else {
			LOGGER.info("Result not exist: " + resultPropertiesFile);
			return true;
		}
	}

	@Override
	public final boolean writeResultFile() {
		boolean result = false;

		try {
			final JobStateType statusType = getState();
			String statusMessage = getStateMessage();

			final PropertiesConfiguration resultProperties = new PropertiesConfiguration(resultPropertiesFile.toFile());
			// The state is stored as its numeric code, which readStatusFromResultfile maps back
			// through JobStateType.getByCode.
			resultProperties.setProperty(ResultPropertiesKeyType.STATUS.getKey(), statusType.getCode());
			// A null message is passed through unescaped; only non-null text is escaped for the
			// properties format.
			statusMessage = statusMessage == null ? null : StringUtils.escapeJavaPropertyValue(statusMessage);
			resultProperties.setProperty(ResultPropertiesKeyType.STATUSMESSAGE.getKey(), statusMessage);
			LOGGER.info("Writing result file={} with statusMessage={}", resultPropertiesFile, statusMessage);
			resultProperties.save();

			// Success means the file exists after save. A ConfigurationException is logged and
			// gives false instead of propagating.
			result = resultProperties.getFile().exists();
		} catch (ConfigurationException e) {
			LOGGER.error("Error while writing the properties file {}", resultPropertiesFile, e);
		}

		return result;
	}

	@Override
	public JobStateType readStatusFromResultfile() throws IOException {

		// NoSuchFileException is an IOException, so changeStatusFromResultFile handles a missing
		// file like any other read failure.
		if (!Files.exists(resultPropertiesFile)) {
			throw new NoSuchFileException(resultPropertiesFile.toString());
		}

		final PropertiesConfiguration resultProperties;
		try {
			resultProperties = new PropertiesConfiguration(resultPropertiesFile.toFile());
		} catch (ConfigurationException e) {
			throw new IOException(e);
		}

		// getInt converts the stored text, so a status that is not an integer fails here with a
		// runtime exception.
		final int statusCode = resultProperties.getInt(ResultPropertiesKeyType.STATUS.getKey());

		LOGGER.debug("Read status code '{}' from {}", statusCode, resultPropertiesFile);

		return JobStateType.getByCode(statusCode);
	}

	@Override
	public String readStatusmessageFromResultfile() throws IOException {

		if (!Files.exists(resultPropertiesFile)) {
			throw new NoSuchFileException(resultPropertiesFile.toString());
		}

		String statusmessage = "";
		PropertiesConfiguration resultProperties;
		try {
			// The file is loaded again here, independently of readStatusFromResultfile, and a
			// ConfigurationException is wrapped as IOException.
			resultProperties = new PropertiesConfiguration(resultPropertiesFile.toFile());
		} catch (ConfigurationException e) {
			throw new IOException(e);
		}

		statusmessage = resultProperties.getString(ResultPropertiesKeyType.STATUSMESSAGE.getKey());

		LOGGER.debug("Read job statusmessage '{}' from {}", statusmessage, resultPropertiesFile);

		return statusmessage;
	}

	@Override
	public final void setVersion(String version) {

		this.version = version;
	}

	@Override
	public final void setLabel(String label) {

		this.label = label;
	}

	@Override
	public final void setDescription(String description) {

		this.description = description;
	}

	@Override
	public final boolean addRequiredDOI(DOI requiredDOI) {

		final boolean success;

		// contains uses equals, so an equal DOI already in the list is rejected with false, as is
		// null.
		if (requiredDOI == null || requiredDOIs.contains(requiredDOI)) {
			success = false;
		} else {
			requiredDOIs.add(requiredDOI);
			success = true;
		}

		return success;
	}

	@Override
	public final boolean addSupportedOS(OSType os) {

		final boolean success;

		// Null and duplicate entries are refused with false, so the list holds each OS at most
		// once.
		if (os == null || supportedOSs.contains(os)) {
			success = false;
		} else {
			supportedOSs.add(os);
			success = true;
		}

		return success;
	}

	/**
	 * Replaces the list reference without copying it. Views returned earlier by getRequiredDOIs
	 * still wrap the old list.
	 */
	protected final void setRequiredDOIs(List<DOI> requiredDOIs) {
		this.requiredDOIs = requiredDOIs;
	}

	protected final void setSupportedOSs(List<OSType> supportedOSs) {
		this.supportedOSs = supportedOSs;
	}

	@Override
	public final void setInitialStateMessage(String initialStatusMessage) {

		this.initialStateMessage = initialStatusMessage;
	}

	@Override
	public final void setBackupEnabled(boolean value) {

		backupEnabled = value;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public JobStateType getState() {
		return state;
	}

	@Override
	public final String getVersion() {
		return version;
	}

	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public final String getDescription() {
		return description;
	}

	@Override
	public final List<DOI> getRequiredDOIs() {
		// The read-only wrapper reflects later additions through addRequiredDOI, because it wraps
		// the live list.
		return Collections.unmodifiableList(requiredDOIs);
	}

	@Override
	public final List<OSType> getSupportedOSs() {
		return Collections.unmodifiableList(supportedOSs);
	}

	@Override
	public final String getInitialStateMessage() {
		return initialStateMessage;
	}

	@Override
	public final boolean isBackupEnabled() {
		return backupEnabled;
	}
}
