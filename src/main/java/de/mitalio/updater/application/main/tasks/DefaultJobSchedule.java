package de.mitalio.updater.application.main.tasks;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Throwables.propagateIfInstanceOf;
import static com.google.common.collect.ImmutableList.toImmutableList;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.utils.AbstractSuiteParameterInformation;
import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.updater.utils.job.properties4jobs.DataProvisioningSettings;
import de.mitalio.updater.utils.job.properties4jobs.Properties4JobImpl;
import de.mitalio.updater.utils.job.properties4jobs.Properties4JobSettings;
import de.mitalio.updater.utils.job.properties4jobs.Properties4Jobs;
import de.mitalio.utils.OSType;

import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the schedule of jobs.
 * 
 */
public final class DefaultJobSchedule implements JobSchedule, Observer {
	/**
	 * Logger for this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultJobSchedule.class);

	/**
	 * Relative file path of properties4jobs.
	 */
	public static final String PROPERTIES4JOBS_RELATIVE_FILE_PATH = "properties4jobs.properties";

	/**
	 * Manager this job schedule belongs to.
	 */
	private final UpdateManager updateManager;

	/**
	 * Backups of properties4jobs which have been created before the execution
	 * of the respective jobs.
	 */
	private final Map<Job, Properties4Jobs> properties4jobsBackupBeforeExecutionOfJob = new HashMap<>();

	/**
	 * Jobs which are scheduled for execution.
	 */
	private final List<Job> scheduledJobs = new ArrayList<>();

	/**
	 * Properties4Jobs which are shared by all jobs in this schedule.
	 */
	private Properties4Jobs properties4jobs = null;

	/**
	 * Job which is active at the moment. Therefore its execution is running by
	 * now.
	 */
	private Job activeJob = null;

	/**
	 * Adapter for this scheduling.
	 */
	private JobSchedule.Adapter adapter = null;

	/**
	 * Flag indicating if this schedule is locked. Therefore it is executing or
	 * reverting.
	 */
	private AtomicBoolean locked = new AtomicBoolean(false);

	/**
	 * Default constructor.
	 * 
	 * @param updateManager
	 *            Manager to connect.
	 */
	public DefaultJobSchedule(final UpdateManager updateManager) {
		// This check only runs when assertions are enabled.
		assert updateManager != null;

		// Set the values.
		this.updateManager = updateManager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean appendJob(final Job jobToAppend) {
		checkNotNull(jobToAppend, "missing job to append");
		LOGGER.debug("Traying to append {} to {}.", jobToAppend, this);

		// Add the job to the internal list.
		final boolean success;
		// Duplicates are detected with equals. A rejected job does not get a second send-back
		// entry.
		if (scheduledJobs.contains(jobToAppend)) {
			LOGGER.warn("{} is already part of {}, therefore it has not been added again.", jobToAppend, this);
			success = false;
		} else {
			success = scheduledJobs.add(jobToAppend);
			
			// Add the job to the information to send back.
			this.updateManager.getSendBackInformation().initJobExecutionInformation(jobToAppend.getIdentifier(), jobToAppend.getLabel());

			LOGGER.debug("Added {} to {}.", jobToAppend, this);
		}

		return success;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean cleanResults() {
		LOGGER.info("Deleting result.properties files of all jobs...");
		boolean success = true;
		// Every job is tried even after one deletion has failed. An empty schedule counts as
		// success.
		for (final Job scheduledJob : scheduledJobs) {
			if (!scheduledJob.deleteResultFile()) {
				success = false;
			}
		}

		if (success) {
			LOGGER.info("Deleting result.properties files of all jobs succeeded.");
		} else {
			LOGGER.error("Deleting result.properties files of all jobs failed.");
		}
		return success;
	}

	/**
	 * Creates a new properties4jobs for this job list.
	 * 
	 * @param targetProperties4jobsFileLocation
	 *            Location where the new properties4jobs should be written to.
	 *            Has to be an empty and writeable path.
	 * @return New properties4jobs file for this job list.
	 * @throws IOException
	 *             Thrown, if creation failed or provided file location is not
	 *             writable.
	 */
	private Properties4Jobs createNewProperties4Jobs(final File targetProperties4jobsFileLocation) throws IOException {
		checkNotNull(targetProperties4jobsFileLocation, "missing target properties4jobs file location");
		LOGGER.info("{} tries to create a new properties4job with the following target file location: {}", this, targetProperties4jobsFileLocation);

		// Get the valid configuration values for the properties4jobs.
		checkNotNull(updateManager, "missing manager for %s", this);
		checkNotNull(updateManager.getDataDirectory(), "missing datadirectory in %s for %s", updateManager, this);
		checkNotNull(updateManager.getCurrentOS(), "missing current os in %s for %s", updateManager, this);
		checkNotNull(updateManager.getJavaJarExecutionExecutable(), "missing java jar executable in %s for %s", updateManager, this);
		checkNotNull(updateManager.getCurrentVMArgs(), "missing current vm args in %s for %s", updateManager, this);
		checkNotNull(updateManager.getAdminUserName(), "missing admin username in %s for %s", updateManager, this);
		checkNotNull(updateManager.getDataProvisionManager(), "missing data provision manager in %s for %s", updateManager, this);
		checkNotNull(updateManager.getMessageManager());

		final Properties4JobSettings properties4JobSettings = new Properties4JobSettings(targetProperties4jobsFileLocation.toPath(), updateManager.getDataDirectory(), updateManager.getCurrentOS(),
				updateManager.getJavaJarExecutionExecutable(), updateManager.getCurrentVMArgs());
		final DataProvisioningSettings dataProvisioningSettings = new DataProvisioningSettings(updateManager.getDataProvisionIPCServer().getPort(), updateManager.getDataProvisionTimeout());
		final Properties4Jobs properties4jobs = new Properties4JobImpl(properties4JobSettings, dataProvisioningSettings, updateManager.getMessageManager().getSocketServerPort(), updateManager.isSilentMode(), updateManager.getAdminUserName());

		// Add suite parameter properties.
		final SuiteInformation suiteInformation = updateManager.getSuiteInformation();
		checkNotNull(suiteInformation);
		for (final AbstractSuiteParameterInformation<?> suiteParameter : suiteInformation.getSuiteParameterInformations()) {
			// String.valueOf turns a null current value into the text "null" instead of failing.
			properties4jobs.addPropertyFromJob(suiteParameter.getIdentifier(), String.valueOf(suiteParameter.getCurrentValue()), true);
		}

		// The file must be written before hasValidFile is checked. Otherwise the check reports a
		// failure even when the settings are valid.
		properties4jobs.updateProperties4jobsFile();
		if (properties4jobs.hasValidFile()) {
			LOGGER.info("{} created a properties file for {} at {}", this, properties4jobs, properties4jobs.getFile());

			if (LOGGER.isDebugEnabled()) {
				// A failure to read the file back is only logged. It never fails the creation.
				try {
					final List<String> content = Files.readAllLines(properties4jobs.getFile(), Charsets.UTF_8);
					LOGGER.debug("Content of '{}':\n{}", properties4jobs.getFile(), Joiner.on("\n").join(content));
				} catch (IOException e) {
					LOGGER.debug("Failed to read content of '{}'", properties4jobs.getFile());
				}
			}

			return properties4jobs;
		} else {
			LOGGER.error("{} failed in creating a properties file at {} at the following target location: {}", this, properties4jobs, targetProperties4jobsFileLocation);
			// Thrown as IOException, which execute() rethrows as IllegalStateException before any
			// job runs.
			throw new IOException("Failed to create properties4jobs file for " + properties4jobs + " at " + targetProperties4jobsFileLocation);
		}
	}

	/**
	 * Creates a backup of provided properties4jobs for a job which is going to
	 * run. This backup will be restored before the reversion of the very job.
	 * 
	 * @param job
	 *            Job which is about to be run and therefore needs a backup of
	 *            the properties4jobs before. Has to be non-null. Should not
	 *            have an internal backup already.
	 * @param toBackup
	 *            Properties4jobs-instance that should be stored. Has to be
	 *            non-null.
	 */
	private void createProperties4JobsBackupBeforeExecutionOfJob(final Job job, final Properties4Jobs toBackup) {
		checkNotNull(job, "missing job to create properties4jobs backup for");
		checkNotNull(toBackup, "properties4jobs to create backup for");
		// Each job may hold at most one snapshot. The snapshot is removed only by
		// restoreProperties4JobsBackupBeforeRevertOfJob.
		checkState(!properties4jobsBackupBeforeExecutionOfJob.containsKey(job), "Error while trying to create a backup of %s for %s, because there is already a backup for this job stored in %s: %s", toBackup, job, this, properties4jobsBackupBeforeExecutionOfJob.get(job));

		properties4jobsBackupBeforeExecutionOfJob.put(job, toBackup.createBackupCopy());
		LOGGER.debug("Created a backup of {} before execution of {} and stored it in {}.", toBackup, job, this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean execute() throws JobExecutionException {
		LOGGER.info("Try to execute {}...", this);

		validateNotLocked();
		// The unlocked check fails fast when another run holds the lock. The second check inside
		// the monitor catches a call that entered after the first check. It also catches a
		// re-entrant call from the same thread, such as one made from an observer callback,
		// because the monitor alone would let that through.
		synchronized (this) {
			validateNotLocked();
			locked.set(true);
			List<Job> filterdScheduledJobs = null;

			try {
				// Create properties4jobs.
				final File properties4jobsTargetFileLocation = new File(updateManager.getMetaDirectory().toFile(), PROPERTIES4JOBS_RELATIVE_FILE_PATH);
				try {
					setProperties4jobs(createNewProperties4Jobs(properties4jobsTargetFileLocation));
				} catch (IOException e) {
					throw new IllegalStateException("Failed to create new properties4jobs at " + properties4jobsTargetFileLocation, e);
				}

				// Initialize the job list.
				filterdScheduledJobs = getfilteredJobs(scheduledJobs);
				if (filterdScheduledJobs.size() > 0) {
					// Assign the current list of jobs to the adapter and set
					// them up for observing.
					if (getAdapter() != null) {
						getAdapter().initJobList(Collections.unmodifiableList(filterdScheduledJobs));
						for (final Job job2observe : filterdScheduledJobs) {
							job2observe.addObserver(this);
						}
					}

					// Make sure we have valid properties4jobs.
					final Properties4Jobs properties4jobs = getProperties4jobs();
					if (properties4jobs == null) {
						throw new IllegalStateException("Properties for jobs are missing");
					}

					// Execute the jobs.
					for (int i = 0; i < filterdScheduledJobs.size(); i++) {
						setActiveJob(i, true, false);

						// The backup has to come before the run. revert() only reverts jobs whose
						// state shows a completed backup.
						if (!executeJobBackup(activeJob)) {
							LOGGER.error("Backup of Job failed: {}", activeJob);
							throw new JobExecutionException(activeJob, "Backup of Job failed");
						}

						LOGGER.info("Will now create a backup of {}", properties4jobs);
						// The snapshot is taken after the job's own backup and before its run.
						// Revert can then put back the properties4jobs exactly as this job first
						// saw them. It throws if this job already has a stored snapshot, so a job
						// can be executed only once until revert has removed its entry.
						createProperties4JobsBackupBeforeExecutionOfJob(activeJob, properties4jobs);
						if (!executeJob(activeJob)) {
							LOGGER.error("Execution of Job failed for unknown reason: {}", activeJob);
							throw new JobExecutionException(activeJob, "Execution of Job failed for unknown reason");
						}
					}
				} else {
					LOGGER.info("{} contains no jobs to execute.", this);
				}
			} finally {
				// The lock is released even when a job throws. activeJob is deliberately left
				// pointing at the last job reached, and revert() starts from it.
				locked.set(false);
			}
		}

		// The result is true whenever no exception was thrown. Every failure is reported as an
		// exception, never as false.
		return true;
	}

	/**
	 * {@link Job#run(Properties4Jobs) Runs} provided job. Returns if execution
	 * was successful.
	 * 
	 * @param job
	 *            Job to run. Has to non-null.
	 * @return True - execution was successful. False - otherwise.
	 * @throws JobExecutionException
	 *             Thrown if an unchecked exception occurred during job
	 *             execution. The root cause of the problem will be dependent on
	 *             the respective exception and the type of job.
	 */
	private boolean executeJob(final Job job) throws JobExecutionException {
		checkNotNull(job, "missing job to execute");
		LOGGER.info("{} will now execute {}", this, job);

		try {
			final boolean dataCouldBeProvided = provideData4Job(job);
			if (dataCouldBeProvided) {
				job.run(getProperties4jobs());

				// Now get some information about how this went.
				final JobStateType status = job.getState();
				// The run only counts as successful if the job's state reports both a completed
				// run and success.
				final boolean success = status.isRun() && status.isSuccess();

				if (LOGGER.isInfoEnabled()) {
					if (success) {
						LOGGER.info("Execution {} successfully using properties4jobs={}", job, properties4jobs);
					} else {
						LOGGER.info("Failed to execute {} using properties4jobs={}", job, properties4jobs);
					}
				}

				return success;
			} else {
				LOGGER.error("Failed to provide data to job {}", job);
				return false;
			}
		} catch (Throwable t) {
			// Every Throwable, including Errors and the IOException from data provision, is turned
			// into a JobExecutionException for this job.
			throw new JobExecutionException(job, t);
		}
	}

	/**
	 * Creates backup of provided job. Returns if execution was successful. Job
	 * will just be marked as backup-skipped, if it does not support backup.
	 * 
	 * @param job
	 *            Job to do the backup for. Has to non-null.
	 * @return True - backup was successful. False - otherwise.
	 * @throws JobExecutionException
	 *             Thrown if an unchecked exception occurred during job
	 *             execution. The root cause of the problem will be dependent on
	 *             the respective exception and the type of job.
	 */
	private boolean executeJobBackup(final Job job) throws JobExecutionException {
		checkNotNull(job, "missing job to backup");

		try {
			if (job.isBackupEnabled()) {
				LOGGER.info("Creating backup for {}", job);

				// Write the result file.
				checkState(job.writeResultFile());

				// Provide data for the backup.
				final boolean dataWasProvided = provideData4Job(job);
				checkState(dataWasProvided);
				job.backup(getProperties4jobs());

				// Get some information about how this went.
				final JobStateType status = job.getState();
				final boolean success = status.isBackup() && status.isSuccess();

				if (LOGGER.isInfoEnabled()) {
					if (success) {
						LOGGER.info("Backup succeeded for job {} using properties4jobs={}", job, properties4jobs);
					} else {
						LOGGER.warn("Backup failed for job {} using properties4jobs={}", job, properties4jobs);
					}
				}

				return success;
			} else {
				// Skip the backup.
				LOGGER.info("No backup required for {}", job);
				// A job without backup support still gets a result file and a BACKUP_SKIPPED
				// state. It counts as a successful backup so that the schedule can go on.
				job.changeStatus(JobStateType.BACKUP_SKIPPED, job.getInitialStateMessage());

				// Write the result file.
				final boolean isResultFileWritten = job.writeResultFile();
				if (!isResultFileWritten) {
					throw new JobExecutionException(job, "Job failed to write result file");
				}

				// Assume success, because the overall process can still be
				// successful.
				return true;
			}
		} catch (Throwable t) {
			LOGGER.error("Exception thrown during backup of {} using {}", job, getProperties4jobs(), t);
			// A JobExecutionException thrown by the skip branch is rethrown as it is rather than
			// wrapped a second time. Failed checkState calls, like every other Throwable, are
			// wrapped together with the job.
			propagateIfInstanceOf(t, JobExecutionException.class);
			throw new JobExecutionException(job, t);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final JobSchedule.Adapter getAdapter() {
		return this.adapter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setAdapter(final JobSchedule.Adapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Filters a list of jobs. Returns as result a subset of the jobs in
	 * provided list, which support the current os of the properties4jobs,
	 * sorted case-insensitively by their description.
	 * 
	 * @param scheduledJobs
	 *            List of jobs to filter. Has to be non-null, may be empty.
	 * @return Immutable and filtered list of jobs. May be empty.
	 * @throws IllegalStateException
	 *             Thrown if no properties4jobs exist.
	 */
	private List<Job> getfilteredJobs(final List<Job> scheduledJobs) {
		checkNotNull(scheduledJobs, "missing scheduledJobs to filter");

		final ImmutableList.Builder<Job> filterdScheduledJobsBuilder = ImmutableList.builder();
		for (final Job job : scheduledJobs) {
			// The shared properties4jobs must already have been created by execute(). Otherwise
			// filtering throws.
			final Properties4Jobs properties4jobs = getProperties4jobs();

			if (properties4jobs == null) {
				throw new IllegalStateException("Missing properties for jobs");
			} else if (jobSupportsOs(job, properties4jobs.getCurrentOS().get())) {
				filterdScheduledJobsBuilder.add(job);
			} else if (properties4jobs.getCurrentOS() == null) {
				LOGGER.warn("{} will not be included in filtered jobs, since its compatibility information is missing.", job);
			} else {
				LOGGER.trace("{} will not be included in filtered jobs, since it is not compatible with {}", job, properties4jobs.getCurrentOS());
			}
		}

		// Sorting is case-insensitive on the description text. A null description sorts as an
		// empty string, so such jobs come first. The result is immutable.
		return filterdScheduledJobsBuilder.build().stream()
		              .sorted(Comparator.comparing(job -> job.getDescription() != null ? job.getDescription().toString() : "", String.CASE_INSENSITIVE_ORDER))
		              .collect(toImmutableList());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Nullable
	public final Properties4Jobs getProperties4jobs() {
		return properties4jobs;
	}

	/**
	 * Sets the properties4jobs of this job list.
	 * 
	 * @param properties4jobs
	 *            Properties4Jobs to use. Has to be non-null.
	 */
	private void setProperties4jobs(Properties4Jobs properties4jobs) {
		this.properties4jobs = checkNotNull(properties4jobs);
	}

	/**
	 * Provides the data required by provided job. Returns if everything could
	 * be provided.
	 * 
	 * @param job
	 *            Job to provide data for. Has to be non-null.
	 * @return True - if everything was provided. False - otherwise.
	 * @throws IOException
	 *             Thrown if provision failed for an unexpected reason.
	 */
	private boolean provideData4Job(final Job job) throws IOException {
		checkNotNull(job, "missing job to provide data for");

		LOGGER.info("Will now provide data for {}", job);
		boolean success = true;
		// Every required DOI is attempted even after one has failed, so that all missing ones get
		// logged. A job with no required DOIs always succeeds.
		for (final DOI requiredDOI : job.getRequiredDOIs()) {
			final Optional<Path> provided = this.updateManager.getDataProvisionManager().provideUnchecked(requiredDOI);
			if (!provided.isPresent()) {
				success = false;
				LOGGER.error("{} failed to provide {} for {}", this, requiredDOI, job);
			}
		}

		return success;
	}

	/**
	 * Restores the backup of properties4jobs that has been created before a
	 * specific job has been executed. Also removes the backup from the map of
	 * backups afterwards since it is not necessary anymore.
	 * 
	 * @param job
	 *            Job to revert.
	 * @return Backup of properties4jobs for provided job.
	 */
	private Properties4Jobs restoreProperties4JobsBackupBeforeRevertOfJob(final Job job) {
		checkNotNull(job, "missing job to identify backup of properties4jobs in %s", this);
		checkState(properties4jobsBackupBeforeExecutionOfJob.containsKey(job), "missing backup of properties4jobs for %s in %s", job, this);

		// The entry is removed, so each snapshot can be restored only once.
		final Properties4Jobs restored = properties4jobsBackupBeforeExecutionOfJob.remove(job);
		try {
			restored.updateProperties4jobsFile();
		} catch (IOException e) {
			// The IOException is rethrown unchecked, as IOError, because this method declares no
			// checked exceptions.
			throw new IOError(e);
		}
		return restored;
	}

	/**
	 * Reverts all those jobs that has been
	 * {@link #executeJob(Job) executed before}. Revert will only be performed
	 * if the job has passed the {@link Job#backup(Properties4Jobs) backup}.
	 * Therefore all {@link Job#revert(Properties4Jobs) revert}-implementations
	 * can rely on the fact that the very job previously run through the backup
	 * process.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final boolean revert() throws JobExecutionException {
		LOGGER.info("Try to revert {}...", this);

		validateNotLocked();
		synchronized (this) {
			validateNotLocked();
			locked.set(true);
			List<Job> filterdScheduledJobs = null;

			try {
				// A null activeJob means execute() never reached a job, or a previous revert
				// already ran to completion. In both cases there is nothing to revert.
				final Job startJob = this.activeJob;
				if (startJob != null) {
					// Filter the jobs again. This has been done before and
					// therefore can't fail anymore.
					filterdScheduledJobs = getfilteredJobs(scheduledJobs);
					assert filterdScheduledJobs.size() > 0;
					assert this.properties4jobs != null;

					// Get the current index of the running job.
					int indexToStartFrom = filterdScheduledJobs.indexOf(startJob);
					if (indexToStartFrom < 0) {
						indexToStartFrom = filterdScheduledJobs.size() - 1;
						LOGGER.warn("Unable to determine the position of {} in {}, therefore all jobs will become reverted.", startJob, this);
					}

					// Go through the list of jobs and revert all unsuccessful
					// ones and also perform the cleanup.
					int jobIndex = indexToStartFrom;
					try {
						// Make sure we have valid properties4jobs.
						final Properties4Jobs properties4jobs = getProperties4jobs();
						if (properties4jobs == null) {
							throw new IllegalStateException("Missing properties for jobs");
						}

						// Loop through the jobs.
						final OSType currentOS = properties4jobs.getCurrentOS().get();
						// Jobs are walked in reverse order, from the active job down to index 0.
						// The job that was running when execute stopped is included.
						for (; jobIndex >= 0; jobIndex--) {
							setActiveJob(jobIndex, true, true);
							final Job job = activeJob;

							if (jobSupportsOs(job, currentOS)) {
								// Only revert if has passed the backup.
								if (canRevert(job)) {
									LOGGER.info("{} will now restore backup of properties4jobs for {}", this, job);
									// The restored snapshot becomes the shared properties4jobs,
									// and its file is rewritten. Jobs further down the list then
									// see the state from before this job ran.
									setProperties4jobs(restoreProperties4JobsBackupBeforeRevertOfJob(job)); // Make
																			// sure
																			// these
																			// properties4jobs
																			// will
																			// be
																			// used.

									if (!revertJob(job, getProperties4jobs())) {
										LOGGER.error("Failed to revert job for unknown reason: {}", job);
										throw new JobExecutionException(job, "Failed to revert job for unknown reason");
									}
								} else {
									LOGGER.info("Job has not passed backup status and therefore does not need to be reverted: {}", job);
								}
							} else {
								assert !job.getState().equals(JobStateType.RUN_FAILED) && !job.getState().equals(JobStateType.RUN_SUCCEEDED) && !job.getState().equals(JobStateType.RUN_SUCCEEDED_WITH_WARNINGS);
								LOGGER.info("No need to revert {}, because the current os {} is not supported by it and therefore it could not have been executed.", job, currentOS);
							}
						}
					} finally {
						// Mark this job schedule as not-running anymore.
						this.activeJob = null;
						LOGGER.info("{} completed the reversion-process for all jobs that need to.", this);
					}
				} else {
					LOGGER.info("{} contains no jobs to revert.", this);
				}
			} finally {
				locked.set(false);
			}
		}

		return true;
	}

	/**
	 * Returns if provided job supports provided operating system.
	 * 
	 * @param job
	 *            Job to check. Has to be non-null.
	 * @param currentOS
	 *            Operating system to check. Has to be non-null.
	 * @return True - job supports provided os. False - otherwise.
	 */
	private boolean jobSupportsOs(final Job job, final OSType currentOS) {
		checkNotNull(currentOS, "missing os to check if supported by job");
		checkNotNull(job, "missing job to check if %s is supported", currentOS);
		return job.getSupportedOSs().contains(currentOS);
	}

	/**
	 * Returns if provided job can be reverted.
	 * 
	 * @param job
	 *            Job to check. Has to be non-null.
	 * @return True - job can be reverted. False - otherwise.
	 */
	private boolean canRevert(final Job job) {
		checkNotNull(job, "missing job to check if revertable");
		// A null state counts as not revertable.
		return job.getState() != null && job.getState().isBackupCompleted();
	}

	/**
	 * Runs a {@link Job#revert(Properties4Jobs) revert-operation} for provided
	 * job and using provided properties4jobs. Returns if reversion was
	 * successful.
	 * 
	 * @param job
	 *            Job to run the reversion for. Has to be non-null.
	 * @param properties4jobs
	 *            Properties4Jobs to use to run the reversion. Has to be
	 *            non-null.
	 * @return True - reversion was successful. False - otherwise.
	 * @throws JobExecutionException
	 *             Thrown if an unchecked exception occurred during job
	 *             execution. The root cause of the problem will be dependent on
	 *             the respective exception and the type of job.
	 */
	private boolean revertJob(final Job job, final Properties4Jobs properties4jobs) throws JobExecutionException {
		checkNotNull(job, "missing job to revert");
		checkNotNull(properties4jobs, "missing properties4jobs to revert %s", job);
		LOGGER.info("{} will now revert {}", this, job);

		try {
			job.revert(properties4jobs);

			// Now get some information about how this went.
			final JobStateType status = job.getState();
			final boolean success = status.isRevert() && status.isSuccess();

			if (LOGGER.isInfoEnabled()) {
				if (success) {
					LOGGER.info("Reverted {} successfully using properties4jobs={}", job, properties4jobs);
				} else {
					LOGGER.info("Failed to revert {} using properties4jobs={}", job, properties4jobs);
				}
			}

			return success;
		} catch (Throwable e) {
			throw new JobExecutionException(job, e);
		}
	}

	/**
	 * Sets/marks a specific job as active/not active.
	 * 
	 * @param jobIndex
	 *            Index of the job to identiy it. Has to be within provided job
	 *            list's range.
	 * @param active
	 *            Flag indicating the state to assign to the active job.
	 * @param revertMode
	 *            Flag indicating if this is in the process of revert.
	 */
	private void setActiveJob(final int jobIndex, final boolean active, final boolean revertMode) {
		checkArgument(jobIndex >= 0, "job index has to be zero or positive but was %s", jobIndex);

		// The list is filtered again on every call, so jobIndex always refers to the current
		// sorted, filtered list. An index past its end makes get throw.
		final List<Job> filterdScheduledJobs = getfilteredJobs(scheduledJobs);
		this.activeJob = filterdScheduledJobs.get(jobIndex);

		// The adapter is only told about jobs that support the manager's current OS.
		if ((this.getAdapter() != null) && jobSupportsOs(this.activeJob, this.updateManager.getCurrentOS())) {
			this.getAdapter().setActiveJob(jobIndex, active, revertMode, this.activeJob, filterdScheduledJobs.size());
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return Simplified String-representation of this object.
	 */
	@Override
	public final String toString() {
		return MoreObjects.toStringHelper(this).add("activeJob", this.activeJob).add("scheduledJobs", this.scheduledJobs).toString();
	}

	/**
	 * Called when a job is notified.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final void update(final Observable o, final Object arg) {
		if (o instanceof Job) {
			final Job job = (Job) o;
			// Status changes are only forwarded for jobs in the filtered list. Other notifications
			// are logged and dropped.
			final List<Job> filterdScheduledJobs = getfilteredJobs(scheduledJobs);
			if (filterdScheduledJobs.contains(job)) {
				this.getAdapter().updateJobStatus(filterdScheduledJobs, job);
				
				// Update the job information to send back.
				this.updateManager.getSendBackInformation().updateJobExecutionInformationState(job.getIdentifier(), job.getState(), job.getStateMessage());
			} else {
				LOGGER.warn("{} is unable to update job status for {}, since it is unknown.", this, job);
			}
		}
	}

	/**
	 * Checks if this instance is locked for modifications.
	 */
	private void validateNotLocked() {
		if (locked.get()) {
			final IllegalStateException exception = new IllegalStateException(this + " is currently locked. This means it is executing or reverting by now.");
			LOGGER.error(exception.getMessage());
			throw exception;
		}
	}
}
