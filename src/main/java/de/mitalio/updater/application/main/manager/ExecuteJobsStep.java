/*
 * Runs the scheduled update jobs and shows their progress. The step marks the manager as not
 * abortable, connects the job schedule to the UI through UIManagerAdapter, switches the UI to the
 * job view and executes the schedule. If execution fails or throws, the schedule is asked to
 * revert, and the outcome of that revert is only logged. On both paths the UI is then told the
 * process has finished, and the step waits for the user to continue.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.tasks.Job;
import de.mitalio.updater.application.main.tasks.JobSchedule;
import de.mitalio.updater.application.main.ui.UIManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ExecuteJobsStep extends AbstractManagerStep implements ManagerStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteJobsStep.class);

	@Override
	protected final boolean executeSubclass() {
		Preconditions.checkNotNull(getManager(), "Missing manager.");
		boolean success;

		LOGGER.debug("Will now execute {}", this.getClass().getSimpleName());

		LOGGER.trace("Will now mark {} as not abortable.", getManager());
		// Set before any job runs and not reset anywhere in this class.
		getManager().setAbortable(false);

		// execute jobs
		final JobSchedule jobSchedule = getManager().getJobSchedule();

		LOGGER.trace("Will now connect {} as an adapter to jobschedule {}", this, jobSchedule);
		jobSchedule.setAdapter(new UIManagerAdapter(getManager()));

		LOGGER.trace("Will now call {} to display jobs", UIManager.class.getSimpleName());
		// display jobs
		getManager().getUiManager().changeContinueButtonLabel("Weiter");
		getManager().getUiManager().displayJobs();

		try {
			// Any Throwable, Errors included, counts as a failed run, so the revert below still
			// happens.
			success = jobSchedule.execute();
		} catch (Throwable t) {
			LOGGER.error("Job scheduler failed", t);
			success = false;
		}

		if (!success) {
			LOGGER.warn("Execution of {} failed. {} will now revert all jobs already executed.", jobSchedule,
					getManager());
			boolean revertedSuccessfully;
			try {
				// A failed revert does not change the returned value, which reflects the execution
				// alone.
				revertedSuccessfully = jobSchedule.revert();
			} catch (Throwable e) {
				revertedSuccessfully = false;
				LOGGER.error("Exception during revert", e);
			}
			if (!revertedSuccessfully) {
				LOGGER.error("Revert-process of {} failed.", jobSchedule);
			}
		}

		// finish process
		getManager().getUiManager().finishProcess(getLabel());
		waitForContinue();

		return success;
	}

	/**
	 * Forwards the job schedule's callbacks to the manager's UI manager.
	 */
	private static class UIManagerAdapter implements JobSchedule.Adapter {

		public UIManagerAdapter(final UpdateManager manager) {
			this.manager = Preconditions.checkNotNull(manager);
		}

		private final UpdateManager manager;
		/**
		 * Logs under the step's class name, so its entries appear alongside the step's own.
		 */
		private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteJobsStep.class);

		@Override
		public final void initJobList(final List<Job> jobs) {
			Preconditions.checkNotNull(jobs, "Missing jobs to init.");
			final UpdateManager updateManager = manager;
			Preconditions.checkNotNull(updateManager, "Job manager has not yet been set");

			LOGGER.debug("Init job list using: {}", jobs.toString());
			final List<String> jobNames = new ArrayList<>();
			for (final Job job : jobs) {
				// Filter out jobs for other OSs
				if (job.getSupportedOSs().contains(updateManager.getCurrentOS())) {
					jobNames.add(job.getLabel());
				}
			}
			updateManager.getUiManager().initJobs(jobNames);
		}

		@Override
		public final void setActiveJob(final int number, final boolean active, final boolean revertMode,
				final Job job, final int totalNrOfJobs) {
			LOGGER.debug("Set active job: {} of {}", number, totalNrOfJobs);
			manager.getUiManager().setActiveJob(number, active, revertMode, job, totalNrOfJobs);
		}

		@Override
		public final void updateJobStatus(final List<Job> filteredScheduledJobs, final Job job) {
			Preconditions.checkNotNull(job, "Missing job to update status for.");
			LOGGER.info("Update statusMessage={} status for: {}", job.getStateMessage(), job.toString());
			manager.getUiManager().setJobStatus(filteredScheduledJobs, job);

		}
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.EXECUTEJOBSSTEP_LABEL);
	}

	@Override
	public final boolean hasIndividualErrors() {
		// Unlike the other steps in this package shown here, this one answers true.
		return true;
	}
}
