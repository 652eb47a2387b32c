/*
 * Drives the updater's Swing user interface for an UpdateManager. It creates the window and widget
 * activities, swaps them into the main window's positions as the update moves through its steps,
 * and feeds the status widget with progress and labels. Calls made off the UI thread reach it
 * through executeInUIThread. Calls made on the UI thread that need the manager run in a
 * SwingWorker through executeInSwingWorker, and the UI thread usually waits for them.
 * initializeSubclass must run before any display method, and shutdownSubclass destroys the same
 * activities. A nested provision listener, registered in the constructor, turns transfer events
 * into provision progress, and mutable budget fields split the progress bar between documents,
 * jobs and the remaining steps.
 */
package de.mitalio.updater.application.main.ui;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.MoreExecutors;

import de.mitalio.updater.application.main.manager.ManagerStep;
import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.application.main.suitebundles.SuiteBundle;
import de.mitalio.updater.application.main.suitebundles.SuiteBundleElement;
import de.mitalio.updater.application.main.tasks.Job;
import de.mitalio.updater.application.main.ui.activities.ActivityFactory;
import de.mitalio.updater.application.main.ui.activities.BusyIndicatorWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.DocumentIndexWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.HTMLViewerWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.JobsStatusBoardWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.MainMenuBarWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.MainWindowActivity;
import de.mitalio.updater.application.main.ui.activities.OnCloseFailureWindowActivity;
import de.mitalio.updater.application.main.ui.activities.SaveLogWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.StatusWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.SuiteMetaPropertiesWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.SuiteParameterWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.SummaryWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.UpdaterParameterWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.WelcomeWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.impl.DefaultActivityFactory;
import de.mitalio.updater.application.main.ui.view.MainWindow;
import de.mitalio.updater.application.main.ui.view.Platform;
import de.mitalio.updater.application.main.ui.view.UIFactory;
import de.mitalio.updater.application.main.ui.view.WidgetInWindowPositionType;
import de.mitalio.updater.application.main.ui.view.swing.SwingUIFactory;
import de.mitalio.updater.utils.AbstractSuiteParameterInformation;
import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.datasource.ProvisionListener;
import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.updater.utils.messaging.Message;
import de.mitalio.utils.OSType;
import de.mitalio.utils.TransferStatistics;
import de.mitalio.utils.Tuple2;
import de.mitalio.utils.compress.Archiver;
import de.mitalio.utils.compress.impl.DefaultZipCompressFactory;
import de.mitalio.utils.nio.FileVisitors;

import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;
import javax.security.auth.DestroyFailedException;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity fields stay null until the first UI job of initializeSubclass assigns them. The display
 * methods check them for null before queueing work, and the provision listener skips UI updates
 * while the status widget is still null.
 */
final class UIManagerImpl extends AbstractInitializable implements UIManager {

	/**
	 * File names used by saveLog: the main log is looked up in the manager's meta directory, and
	 * the zip is built there before it is copied to the chosen target.
	 */
	private static final String CHARLY_UPDATER_LOG = "charly-Updater.log";
	private static final String CHARLY_UPDATER_LOGS_ZIP = "charly-Updater-Logs.zip";
	/**
	 * Zip archiver built once per instance with compression on and UTF-8 as its encoding; saveLog
	 * is its only user here.
	 */
	final Archiver ARCHIVER = DefaultZipCompressFactory.INSTANCE.createZipArchiver().compress(true).encoding(Charsets.UTF_8).build();
	private static final Logger LOGGER = LoggerFactory.getLogger(UIManagerImpl.class);
	/**
	 * Progress budgets in percent: documents 25 plus jobs 40 plus the other steps 35 make 100.
	 * After changePercentageDistribution the documents share moves to jobs, so 0 plus 65 plus 35
	 * still makes 100.
	 */
	private static final int INITIAL_PERCENTAGE_JOBS = 40;
	private static final int INITIAL_PERCENTAGE_DOCS = 25;
	private static final int FIX_PERCENTAGE_JOBS = 65;
	/**
	 * Shared by all steps other than the document and job steps; afterNextManagerStep divides it
	 * by the step count minus those two.
	 */
	private static final int PERCENTAGE_OTHERS = 35;

	/**
	 * Current documents budget; displayDocument divides it by the number of documents for each
	 * document shown.
	 */
	private int percentageDocs = INITIAL_PERCENTAGE_DOCS;

	/**
	 * Current jobs budget; setJobStatus hands out one share of it per status change, with twice as
	 * many shares as jobs.
	 */
	private int percentageJobs = INITIAL_PERCENTAGE_JOBS;

	/**
	 * Provision speed statistics are asked for in 500 ms intervals, and the moving average is
	 * requested with an interval count of 2.
	 */
	private static final int PROVISION_SPEED_INTERVAL_SIZE = 500;
	private static final TimeUnit PROVISION_SPEED_TIME_UNIT = TimeUnit.MILLISECONDS;
	/**
	 * Scales the value from percentDone by 100 before it reaches the status widget; an absent
	 * percentDone counts as 0.
	 */
	private static final double COMPLETED_PROGRESS_VALUE = 100d;
	private static final int MOVING_AVERAGE_INTERVAL_COUNT = 2;
	/**
	 * Read by abort: when false, abort only logs an error and leaves the manager and window
	 * untouched.
	 */
	private boolean abortable = true;
	/**
	 * Not final because setManager may replace it; UI jobs read this field directly because
	 * getManager refuses to run on the UI thread.
	 */
	private UpdateManager updateManager;
	/**
	 * Both factories are singletons fixed in the constructor; initializeSubclass initialises them
	 * and shutdownSubclass shuts them down.
	 */
	private final ActivityFactory activityFactory;
	private final UIFactory uiFactory;
	/**
	 * When true, activities are still created and destroyed, but the display and status methods
	 * skip their UI work.
	 */
	private boolean silentMode = false;
	/**
	 * Created and initialised on the UI thread in initializeSubclass.
	 */
	private Platform platform;
	/**
	 * Widget activities, all null until the first UI job of initializeSubclass assigns them;
	 * shutdownSubclass destroys each of them.
	 */
	private StatusWidgetActivity statusWidgetActivity;
	private DocumentIndexWidgetActivity documentIndexWidgetActivity;
	private HTMLViewerWidgetActivity htmlViewerWidgetActivity;
	private JobsStatusBoardWidgetActivity jobStatusBoardWidgetActivity;
	private UpdaterParameterWidgetActivity updaterParameterWidgetActivity;
	private SuiteParameterWidgetActivity suiteParameterWidgetActivity;
	private WelcomeWidgetActivity welcomeWidgetActivity;
	private SuiteMetaPropertiesWidgetActivity suiteMetaPropertiesWidgetActivity;
	private SummaryWidgetActivity summaryWidgetActivity;
	private BusyIndicatorWidgetActivity busyIndicatorWidgetActivity;
	private MainMenuBarWidgetActivity mainMenuBarWidgetActivity;
	private SaveLogWidgetActivity saveLogWidgetActivity;
	private MainWindowActivity mainWindowActivity;
	private OnCloseFailureWindowActivity onCloseFailureActivity;

	/**
	 * Starts at 40, because field initialisers run in declaration order and percentageJobs is
	 * declared above; changePercentageDistribution resets it to the new jobs budget.
	 */
	private int percentageJobsLeft = percentageJobs;
	/**
	 * Zero until a failed job with jobs left to revert sets it in setJobStatus; each later
	 * successful status outside the run and backup phases reports this value.
	 */
	private int percentPerRevertedJob;

	/**
	 * @param updateManager is a valid instance of UpdateManager
	 */
	public UIManagerImpl(UpdateManager updateManager) {

		// set fields
		this.updateManager = checkNotNull(updateManager, "missing manager"); //$NON-NLS-1$
		// Registered before any activity exists, so early transfer events are tracked in the
		// listener's statistics but not shown until statusWidgetActivity is set.
		this.updateManager.getDataSourceManager().registerProvisionProgressListener(new StatusWidgetUpdater());

		activityFactory = DefaultActivityFactory.INSTANCE;
		// The factory is given this manager here and again in initializeSubclass, just before it
		// is initialised.
		activityFactory.setUIManager(this);

		uiFactory = SwingUIFactory.INSTANCE;
	}

	@Override
	public final boolean isAbortable() {

		return abortable;
	}

	@Override
	public final void setAbortable(boolean abortable) {

		LOGGER.info("Changed abortable of " + this + " to: " + abortable); //$NON-NLS-1$ //$NON-NLS-2$
		this.abortable = abortable;
	}

	/**
	 * Runs task on a SwingWorker background thread and must itself be called on the UI thread.
	 * With synchron true, the UI thread blocks in worker.get until the task ends and the result is
	 * returned; an exception from the task or an interrupt comes out wrapped in
	 * IllegalStateException. With synchron false, the worker runs on its own and null is returned
	 * at once.
	 */
	private <T> T executeInSwingWorker(Callable<T> task, boolean synchron) {

		reassureInUiThread();
		checkNotNull(task, "Missing task to do."); //$NON-NLS-1$

		// A new SwingWorker is created for each call, since a SwingWorker instance can be executed
		// only once.
		SwingWorker<T, Object> worker = new SwingWorker<T, Object>() {

			@Override
			protected T doInBackground() throws Exception {

				return task.call();
			}
		};
		// doInBackground only forwards to task.call, so an exception thrown there surfaces only
		// through get.
		worker.execute();

		if (synchron) {
			try {
				// Blocks the calling UI thread, so no UI events are handled until the task
				// finishes; a task must therefore never wait for the UI thread itself.
				T result = worker.get();
				LOGGER.trace("Retrieved result for synchronous execution of {}: {}", task, result);
				return result;
			} catch (InterruptedException e) {
				LOGGER.warn("Execution of {} has been interrupted.", worker, e);
				throw new IllegalStateException("Execution of " + worker + " has failed.", e);
			} catch (ExecutionException e) {
				LOGGER.error("Execution of {} has failed.", worker, e);
				throw new IllegalStateException("Execution of " + worker + " has failed.", e);
			}
		}
		LOGGER.trace("Won't wait for the result of asynchronous execution of {}. Will return null.", task);
		return null;
	}

	/**
	 * Chooses how runnable reaches the UI thread. On the UI thread it runs inline at once,
	 * whatever forceSynchronous says. Elsewhere it goes either to display.synchron, which returns
	 * only after the runnable has run, or to display.asynchron, which queues it and returns.
	 * Interrupt and invocation failures on the synchronous path come back as
	 * IllegalStateException.
	 */
	private void executeInUIThread(Runnable runnable, boolean forceSynchronous) {

		checkNotNull(runnable, "Missing runnable to execute in ui thread");
		if (uiFactory.getDisplay().isUIThread()) {
			/* already in UI thread */
			LOGGER.debug("Execute {} synchrounus in the ui thread.", runnable);
			// directExecutor runs the runnable on the current thread before returning, so callers
			// on the UI thread always get synchronous behaviour.
			MoreExecutors.directExecutor().execute(runnable);
		} else if (forceSynchronous) {
			LOGGER.debug("Execute {} forced synchrounus in the ui thread.", runnable);
			try {
				uiFactory.getDisplay().synchron(runnable);
			} catch (IllegalStateException e) {
				LOGGER.error("Failed to execute {} synchronous in the ui thread.", runnable, e);
				throw e;
			} catch (InterruptedException e) {
				LOGGER.error("Failed to execute {} synchronous in the ui thread.", runnable, e);
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				LOGGER.error("Failed to execute {} synchronous in the ui thread.", runnable, e);
				throw new IllegalStateException(e);
			}
		} else {
			LOGGER.debug("Execute {} asynchronous in the ui thread.", runnable);
			uiFactory.getDisplay().asynchron(runnable);
		}
	}

	@Override
	public final void setSilentMode(boolean silent) {

		this.silentMode = silent;
	}

	@Override
	public final boolean isSilentMode() {

		return silentMode;
	}

	/**
	 * Builds the UI in a fixed order and must not be called on the UI thread. Both factories are
	 * initialised first because the UI job uses them. One synchronous UI job then creates the
	 * platform and every activity, and only after it has finished is the main window made visible.
	 */
	@Override
	public final void initializeSubclass() {

		checkNotInUiThread();

		LOGGER.info("Initialize {}", this);

		// set factories
		checkNotNull(this.activityFactory, "Missing ActivityFactory");
		this.activityFactory.setUIManager(this);

		checkNotNull(this.uiFactory, "Missing UIFactory");

		/* init factories */
		this.activityFactory.initialize();
		this.uiFactory.initialize();

		// Waited for, so the activity fields are set before this method returns and before the
		// visibility job below reads mainWindowActivity.
		executeInUIThread(() -> {
			platform = uiFactory.createPlatform(this);
			platform.initialize();

			// create activities
			mainWindowActivity = getActivityFactory().createMainWindowActivity();
			mainMenuBarWidgetActivity = getActivityFactory().createMainMenuBarWidgetActivity();
			statusWidgetActivity = getActivityFactory().createStatusWidgetActivity();
			documentIndexWidgetActivity = getActivityFactory().createDocumentIndexWidgetActivity();
			htmlViewerWidgetActivity = getActivityFactory().createHTMLViewerWidgetActivity();
			jobStatusBoardWidgetActivity = getActivityFactory().createJobStatusBoardWidgetActivity();
			updaterParameterWidgetActivity = getActivityFactory().createUpdaterParameterWidgetActivity();
			suiteParameterWidgetActivity = getActivityFactory().createSuiteParameterWidgetActivity();
			suiteMetaPropertiesWidgetActivity = getActivityFactory().createSuiteMetaPropertiesWidgetActivity();
			busyIndicatorWidgetActivity = getActivityFactory().createBusyIndicatorWidgetActivity();
			welcomeWidgetActivity = getActivityFactory().createWelcomeWidgetActivity();
			summaryWidgetActivity = getActivityFactory().createSummaryWidgetActivity();
			saveLogWidgetActivity = getActivityFactory().createSaveLogWidgetActivity();
			onCloseFailureActivity = getActivityFactory().createOnCloseFailureWindowActivity();

			// place menu bar and status widget in the main window
			if (!isSilentMode()) {
				// The menu bar and status widget keep TOP and BOTTOM for the whole run; the later
				// display methods only swap LEFT and CENTER.
				mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.TOP, mainMenuBarWidgetActivity);
				mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.BOTTOM, statusWidgetActivity);
			}
		}, true);

		if (!isSilentMode()) {
			// Queued without waiting; the window appears once the UI thread reaches the job.
			this.executeInUIThread(() -> mainWindowActivity.setVisible(true), false);
		}
	}

	/**
	 * Destroys every activity in one synchronous UI job, then shuts down the activity factory and
	 * the UI factory. Each activity is null-checked first, so calling this before
	 * initializeSubclass ends the job with NullPointerException.
	 */
	@Override
	public final void shutdownSubclass() {

		LOGGER.info("Requested to shutdown {}", this);

		// Waited for, so the factories below are shut down only after the destroy calls have run.
		executeInUIThread(() -> {
			try {
				LOGGER.debug("Going to destroy all activities.");
				// destroy activities
				checkNotNull(busyIndicatorWidgetActivity, "Missing busyIndicatorWidgetActivity");
				busyIndicatorWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", busyIndicatorWidgetActivity);

				checkNotNull(htmlViewerWidgetActivity, "Missing htmlViewerWidgetActivity");
				htmlViewerWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", htmlViewerWidgetActivity);

				checkNotNull(documentIndexWidgetActivity, "Missing documentIndexWidgetActivity");
				documentIndexWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", documentIndexWidgetActivity);

				checkNotNull(jobStatusBoardWidgetActivity, "Missing jobStatusBoardWidgetActivity");
				jobStatusBoardWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", jobStatusBoardWidgetActivity);

				checkNotNull(statusWidgetActivity, "Missing statusWidgetActivity");
				statusWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", statusWidgetActivity);

				checkNotNull(updaterParameterWidgetActivity, "Missing updaterParameterWidgetActivity");
				updaterParameterWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", updaterParameterWidgetActivity);

				checkNotNull(suiteParameterWidgetActivity, "Missing suiteParameterWidgetActivity");
				suiteParameterWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", suiteParameterWidgetActivity);

				checkNotNull(suiteMetaPropertiesWidgetActivity, "Missing suiteMetaPropertiesWidgetActivity");
				suiteMetaPropertiesWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", suiteMetaPropertiesWidgetActivity);

				checkNotNull(welcomeWidgetActivity, "Missing welcomeWidgetActivity");
				welcomeWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", welcomeWidgetActivity);

				checkNotNull(mainMenuBarWidgetActivity, "Missing mainMenuBarWidgetActivity");
				mainMenuBarWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", mainMenuBarWidgetActivity);

				checkNotNull(summaryWidgetActivity, "Missing summaryWidgetActivity");
				summaryWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", summaryWidgetActivity);

				checkNotNull(saveLogWidgetActivity, "Missing saveLogWidgetActivity");
				saveLogWidgetActivity.destroy();
				LOGGER.debug("Destroyed {}", saveLogWidgetActivity);

				checkNotNull(mainWindowActivity, "Missing mainWindowActivity");
				mainWindowActivity.destroy();
				LOGGER.debug("Destroyed {}", mainWindowActivity);

				checkNotNull(onCloseFailureActivity, "Missing onCloseFailureActivity");
				onCloseFailureActivity.destroy();
				LOGGER.debug("Destroyed {}", onCloseFailureActivity);

			} catch (DestroyFailedException e) {
				// A DestroyFailedException stops the sequence at that activity and the later ones
				// are not destroyed. The checkState calls below then throw IllegalStateException
				// for the first activity, in check order, that is still alive.
				LOGGER.error("Exception thrown while destroying activities", e);
			}
			// check activities
			checkState(busyIndicatorWidgetActivity.isDestroyed(), "%s should be destroyed.", busyIndicatorWidgetActivity);
			checkState(welcomeWidgetActivity.isDestroyed(), "%s should be destroyed.", welcomeWidgetActivity);
			checkState(updaterParameterWidgetActivity.isDestroyed(), "%s should be destroyed.", updaterParameterWidgetActivity);
			checkState(suiteMetaPropertiesWidgetActivity.isDestroyed(), "%s should be destroyed.", suiteMetaPropertiesWidgetActivity);
			checkState(documentIndexWidgetActivity.isDestroyed(), "%s should be destroyed.", documentIndexWidgetActivity.isDestroyed());
			checkState(htmlViewerWidgetActivity.isDestroyed(), "%s should be destroyed.", htmlViewerWidgetActivity.isDestroyed());
			checkState(jobStatusBoardWidgetActivity.isDestroyed(), "%s should be destroyed.", jobStatusBoardWidgetActivity);
			checkState(statusWidgetActivity.isDestroyed(), "%s should be destroyed.", statusWidgetActivity);
			checkState(summaryWidgetActivity.isDestroyed(), "%s should be destroyed.", summaryWidgetActivity);
			checkState(updaterParameterWidgetActivity.isDestroyed(), "%s should be destroyed to.", updaterParameterWidgetActivity);
			checkState(suiteParameterWidgetActivity.isDestroyed(), "%s should be destroyed to.", suiteParameterWidgetActivity);
			checkState(saveLogWidgetActivity.isDestroyed(), "%s should be destroyed to.", saveLogWidgetActivity);
			checkState(mainMenuBarWidgetActivity.isDestroyed(), "%s should be destroyed to.", mainMenuBarWidgetActivity);
			checkState(mainWindowActivity.isDestroyed(), "%s should be destroyed to.", mainWindowActivity);
			checkState(onCloseFailureActivity.isDestroyed(), "%s should be destroyed to.", onCloseFailureActivity);
		}, true);

		LOGGER.info("Destroyed all activities of {}", this);
		activityFactory.shutdown();
		uiFactory.shutdown();
	}

	/**
	 * Ignored in silent mode. The titles list reaches the widget later on the UI thread, so the
	 * caller should not change it afterwards.
	 */
	@Override
	public final void setDocumentTitles(final List<String> titles) {

		if (!isSilentMode()) {
			checkNotNull(documentIndexWidgetActivity, "Missing HTMLViewerWidget");
			executeInUIThread(() -> documentIndexWidgetActivity.setDocumentTitles(titles), false);
		}
	}

	/**
	 * Shows one document and updates the index and status bar, waiting for the UI job to finish.
	 * index is zero-based and shown as index + 1, so index 0 of 3 documents reads Dokument 1 von
	 * 3.
	 */
	@Override
	public final void displayDocument(final int index, final String title, final URL docURL, final String affirmText, int totalNrOfDocs) {

		if (!isSilentMode()) {

			checkNotNull(htmlViewerWidgetActivity, "Missing HTMLViewerWidget");
			checkNotNull(documentIndexWidgetActivity, "Missing HTMLViewerWidget");
			this.executeInUIThread(() -> {

				htmlViewerWidgetActivity.displayDocument(title, docURL, affirmText);
				documentIndexWidgetActivity.setActiveDocument(index);

				String text = null;
				// Uses the manager's current step label when there is one, otherwise a fixed label
				// for the document step.
				if (this.updateManager.getCurrentStep() != null) {
					LOGGER.debug("Manager step {} is running.", this.updateManager.getCurrentStep());
					text = this.updateManager.getCurrentStep().getLabel() + ": Dokument " + (index + 1) + " von " + totalNrOfDocs; //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					LOGGER.debug("Manager step DisplayDocsStep is running.");
					text = "Zeige Dokumente an: Dokument " + (index + 1) + " von " + totalNrOfDocs; //$NON-NLS-1$ //$NON-NLS-2$
				}

				// Integer division happens before Math.floor, so the value is already truncated: a
				// budget of 25 over 3 documents gives 25 / 3 = 8, and after
				// changePercentageDistribution it gives 0. A totalNrOfDocs of 0 throws
				// ArithmeticException inside the UI job.
				statusWidgetActivity.setProcessValue((int) Math.floor(percentageDocs / totalNrOfDocs), text);

			}, true);
		}
	}

	/**
	 * Fills the job board with the names and shows the current step label with a null progress
	 * value. Queued without waiting.
	 */
	@Override
	public final void initJobs(final List<String> names) {

		if (!isSilentMode()) {
			checkNotNull(jobStatusBoardWidgetActivity, "Missing JobsStatusBoardWidget");
			executeInUIThread(() -> {

				jobStatusBoardWidgetActivity.initJobs(names);

				String text = null;
				if (this.updateManager.getCurrentStep() != null) {
					LOGGER.debug("Manager step {} is running.", this.updateManager.getCurrentStep());
					text = this.updateManager.getCurrentStep().getLabel();
				} else {
					LOGGER.debug("Manager step ExecuteJobsStep is running.");
					text = "Führe Teilaufgaben aus";
				}

				statusWidgetActivity.setProcessValue(null, text);

			}, false);
		}
	}

	/**
	 * Marks job number (zero-based) as running or reverting and updates the status text; does
	 * nothing when active is false. Queued without waiting.
	 */
	@Override
	public final void setActiveJob(final int number, final boolean active, final boolean revertMode, final Job job, int totalNrOfJobs) {

		if (!isSilentMode()) {
			checkNotNull(jobStatusBoardWidgetActivity, "Missing JobsStatusBoardWidget");
			executeInUIThread(() -> {

				if (active) {

					String text = null;
					if (this.updateManager.getCurrentStep() != null) {
						text = this.updateManager.getCurrentStep().getLabel() + ": Teilaufgabe " + (number + 1) + " von " + totalNrOfJobs;
					} else {
						text = "Führe Teilaufgaben aus: Teilaufgabe " + (number + 1) + " von " + totalNrOfJobs;
					}

					if (revertMode) {

						// In revert mode the job's own state decides: a job whose state converts
						// to BACKUP_FAILED or ERROR keeps that status, and the status bar is not
						// updated for it.
						JobUIStatusType jobUIStatusType = JobUIStatusType.convertJobStatusType(job.getState());

						if (!(jobUIStatusType.equals(JobUIStatusType.BACKUP_FAILED) || jobUIStatusType.equals(JobUIStatusType.ERROR))) {
							jobStatusBoardWidgetActivity.setJobUIStatus(number, JobUIStatusType.RUNNING_REVERT);
							statusWidgetActivity.setProcessValue(null, text + " (Rücksetzung)");
						}
					} else {
						// In normal mode the job is shown as RUNNING and the text has no revert
						// suffix.
						jobStatusBoardWidgetActivity.setJobUIStatus(number, JobUIStatusType.RUNNING);
						statusWidgetActivity.setProcessValue(null, text);
					}
				}

			}, false);
		}
	}

	/**
	 * Logs and shows a job's new status and, on a real change, moves the jobs budget. jobIndex is
	 * the job's position in filterdScheduledJobs; if the job is not in the list, indexOf gives -1
	 * and jobNumber is 0. Size and position are taken on the caller thread, and the budget fields
	 * change later inside the UI job.
	 */
	@Override
	public final void setJobStatus(final List<Job> filterdScheduledJobs, final Job job) {

		final int totalNrOfJobs = filterdScheduledJobs.size();
		final int jobIndex = filterdScheduledJobs.indexOf(job);
		final int jobNumber = jobIndex + 1;
		final JobStateType status = job.getState();
		final String statusMessage = job.getStateMessage();

		LOGGER.info("Set status of Job {}/{} to {} ({}) for {}", jobNumber, totalNrOfJobs, status, statusMessage, this);

		if (!isSilentMode()) {
			checkNotNull(jobStatusBoardWidgetActivity, "Missing JobsStatusBoardWidget");
			// Inside run, this refers to the anonymous Runnable, so the first log argument below
			// names the runnable.
			executeInUIThread(new Runnable() {

				@Override
				public void run() {

					LOGGER.info("{} set setJobStatus of job {} of {} to {} ({})", this, jobNumber, totalNrOfJobs, status, statusMessage);

					// The widget's previous status is read before the update, so the budget moves
					// only when the status really changes; a repeated report of the same status
					// leaves the progress alone.
					JobStateType oldStatus = jobStatusBoardWidgetActivity.getJobStatus(jobIndex);

					jobStatusBoardWidgetActivity.setJobStatus(jobIndex, status, statusMessage);

					String text = null;
					if (updateManager.getCurrentStep() != null) {
						text = updateManager.getCurrentStep().getLabel() + ": Teilaufgabe " + jobNumber + " von " + totalNrOfJobs;
					} else {
						text = "Führe Teilaufgaben aus: Teilaufgabe " + jobNumber + " von " + totalNrOfJobs;
					}

					if (!oldStatus.equals(status)) {
						// Each job gets two shares of the jobs budget, one per status change. With
						// 5 jobs the factor is 10 and a share is 40 / 10 = 4; with 65 after
						// changePercentageDistribution it is 6, and integer division drops the
						// remainder.
						int factor = filterdScheduledJobs.size() * 2;
						int percentSuccess = (int) Math.floor((percentageJobs / factor));
						// Successful states are split again: run and backup successes report one
						// share, and any other successful state reports percentPerRevertedJob with
						// a revert suffix.
						if (status.isSuccess()) {
							// percentageJobsLeft is the part of the job budget not yet used, and
							// it shrinks on every successful change. A revert step may then use it
							// up. Example: 40 - 4 shares of 5 = 20 left.
							percentageJobsLeft = percentageJobsLeft - percentSuccess;
							if (status.isRun() || status.isBackup()) {
								LOGGER.info("job status has changed: {} to {}, therefore value of progressbar is increased.", oldStatus, status); //$NON-NLS-1$
								statusWidgetActivity.setProcessValue(percentSuccess, text);
							} else {
								statusWidgetActivity.setProcessValue(percentPerRevertedJob, text + " (Rücksetzung)");
							}
						} else if (status.isFailed()) {

							// Sizes the revert share from the budget that is left. Example: 4
							// jobs, 20 percent left, job 3 fails while running: 4 - 3 = 1 job gets
							// 20 / 1 = 20 percent per reverted job. If no job is counted,
							// percentPerRevertedJob keeps its old value.
							int nrOfJobsToRevert = 0;
							// A failure in the backup phase or a plain ERROR counts one job fewer
							// than a failure in the run phase or ERROR_AFTERBACKUP. Example with 5
							// jobs and job 2 failing: backup gives 5 - 2 - 1 = 2, and run gives 5
							// - 2 = 3.
							if (status.isBackup() || status.equals(JobStateType.ERROR)) {
								nrOfJobsToRevert = totalNrOfJobs - jobNumber - 1;
							} else if (status.isRun() || status.equals(JobStateType.ERROR_AFTERBACKUP)) {
								nrOfJobsToRevert = totalNrOfJobs - jobNumber;
							}
							if (nrOfJobsToRevert > 0) {
								// Integer division: 20 percent left over 3 jobs gives 6 per job.
								percentPerRevertedJob = (int) Math.floor((percentageJobsLeft / nrOfJobsToRevert));
								LOGGER.debug(
										"Job number {} has failed -> revert of {}  jobs will start -> {}% are available for revertion -> {}% per job", //$NON-NLS-1$
										jobNumber, nrOfJobsToRevert, percentageJobsLeft, percentPerRevertedJob);
							} else {
								LOGGER.debug("Job has failed, but no jobs have to be reverted.");
							}
						}
					}
				}
			}, false);
		}
	}

	@Override
	public final UIFactory getUIFactory() {

		return uiFactory;
	}

	@Override
	public final ActivityFactory getActivityFactory() {

		return this.activityFactory;
	}

	/**
	 * Guard for methods that block or use the manager directly; throws IllegalStateException on
	 * the UI thread.
	 */
	private void checkNotInUiThread() {
		boolean stateConstraint = !this.getUIFactory().getDisplay().isUIThread();
		checkState(stateConstraint, "Should not be called from the ui-thread.");
	}

	/**
	 * Guard for methods that hand work to executeInSwingWorker and block on it; throws
	 * IllegalStateException off the UI thread.
	 */
	private void reassureInUiThread() {
		boolean stateConstraint = this.getUIFactory().getDisplay().isUIThread();
		checkState(stateConstraint, "Should only be called from the ui-thread.");
	}

	/**
	 * Callable only off the UI thread. That is why the UI jobs in this class read updateManager
	 * directly and the UI-thread entry points reach the manager through SwingWorker tasks.
	 */
	@Override
	public final UpdateManager getManager() {

		checkNotInUiThread();
		return updateManager;
	}

	/**
	 * Replaces the manager but leaves the provision listener registered with the data source
	 * manager of the manager given to the constructor.
	 */
	@Override
	public final void setManager(UpdateManager updateManager) {

		this.updateManager = checkNotNull(updateManager);
	}

	/**
	 * Places the document widgets in the main window. The schedule size is read through getManager
	 * on the caller thread, so this must not be called on the UI thread. The index widget goes to
	 * LEFT only for two or more documents, and the viewer always fills CENTER.
	 */
	@Override
	public final void displayDocs() {

		final boolean indexRequired = getManager().getDocSchedule().size() > 1;
		if (!this.isSilentMode()) {
			checkNotNull(mainWindowActivity, "Missing MainWindow presenter");
			checkNotNull(documentIndexWidgetActivity, "Missing DocumentIndexWidget presenter");
			checkNotNull(htmlViewerWidgetActivity, "Missing HTMLViewerWidget presenter");
			executeInUIThread(() -> {
				checkState(!mainWindowActivity.isDestroyed(), "%s has already been destroyed.", mainWindowActivity);
				checkState(!documentIndexWidgetActivity.isDestroyed(), "%s has already been destroyed.", documentIndexWidgetActivity);
				checkState(!htmlViewerWidgetActivity.isDestroyed(), "%s has already been destroyed.", htmlViewerWidgetActivity);

				if (indexRequired) {
					mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.LEFT, documentIndexWidgetActivity);
				}
				mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.CENTER, htmlViewerWidgetActivity);
				mainWindowActivity.stretchCenterContent(true);
			}, false);
		}
	}

	/**
	 * Switches the main window to the job board: the continue button is disabled, whatever sits at
	 * LEFT (such as the document index) is removed, and the board goes to CENTER. Queued without
	 * waiting.
	 */
	@Override
	public final void displayJobs() {

		if (!this.isSilentMode()) {
			checkNotNull(mainWindowActivity, "Missing MainWindow presenter");
			checkNotNull(jobStatusBoardWidgetActivity, "Missing JobStatusBoardWidget presenter");
			LOGGER.debug("Going to display JobsStatusBoardWidget");

			executeInUIThread(() -> {
				checkState(!mainWindowActivity.isDestroyed(), "%s has already been destroyed.", mainWindowActivity);
				checkState(!jobStatusBoardWidgetActivity.isDestroyed(), "%s has already been destroyed.", jobStatusBoardWidgetActivity);

				LOGGER.trace("Going to Enable continue button.");
				// Passing false disables the button.
				statusWidgetActivity.enableContinueButton(false);

				LOGGER.trace("Going to clear left position.");
				mainWindowActivity.clearPosition(WidgetInWindowPositionType.LEFT);

				LOGGER.trace("Going to replace center position widget={} with {}", mainWindowActivity.getWidgetPresenter(WidgetInWindowPositionType.CENTER),
						jobStatusBoardWidgetActivity);
				mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.CENTER, jobStatusBoardWidgetActivity);

				mainWindowActivity.stretchCenterContent(true);
				LOGGER.debug("Now displaying {}", jobStatusBoardWidgetActivity);
			}, false);
		}
	}

	/**
	 * Shows the about dialog through the UI factory, checking only that the main window is still
	 * alive.
	 */
	@Override
	public final void displayAbout() {

		if (!this.isSilentMode()) {
			checkNotNull(mainWindowActivity, "Missing " + MainWindow.Presenter.class.getSimpleName());
			LOGGER.debug("Displaying about dialog implemantation.");
			this.executeInUIThread(() -> {
				checkState(!mainWindowActivity.isDestroyed(), "%s has already been destroyed.", mainWindowActivity);
				this.getUIFactory().displayAboutDialog();
			}, false);
		}
	}

	/**
	 * The welcome widget's parameters are filled before it is placed at CENTER.
	 */
	@Override
	public final void displayWelcome() {

		if (!this.isSilentMode()) {
			checkNotNull(mainWindowActivity, "Missing MainWindow presenter");
			checkNotNull(welcomeWidgetActivity, "Missing WelcomeWidget presenter");
			executeInUIThread(() -> {
				checkState(!mainWindowActivity.isDestroyed(), "%s has already been destroyed.", mainWindowActivity);
				checkState(!welcomeWidgetActivity.isDestroyed(), "%s has already been destroyed", welcomeWidgetActivity);
				welcomeWidgetActivity.displayParameters();
				mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.CENTER, welcomeWidgetActivity);
				mainWindowActivity.stretchCenterContent(true);
			}, false);
		}
	}

	/**
	 * Caption and description are set before the busy indicator replaces whatever is at CENTER.
	 */
	@Override
	public void displayBusyIndicator(String caption, String description) {

		if (!isSilentMode()) {
			checkNotNull(mainWindowActivity, "Missing MainWindow presenter");
			checkNotNull(busyIndicatorWidgetActivity, "Missing BusyIndicatorWidget presenter");
			executeInUIThread(() -> {
				checkState(!mainWindowActivity.isDestroyed(), "%s has already been destroyed.", mainWindowActivity);
				checkState(!busyIndicatorWidgetActivity.isDestroyed(), "%s has already been destroyed", busyIndicatorWidgetActivity);
				busyIndicatorWidgetActivity.setCaption(caption);
				busyIndicatorWidgetActivity.setDescription(description);
				mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.CENTER, busyIndicatorWidgetActivity);
				mainWindowActivity.stretchCenterContent(true);
			}, false);
		}
	}

	/**
	 * Shows the final summary and must run off the UI thread. The success and fail messages are
	 * read from the manager here, and the UI job later blocks on a SwingWorker to fetch the suite
	 * parameters.
	 */
	@Override
	public final void displaySummary() {

		this.checkNotInUiThread();
		if (!this.isSilentMode()) {

			checkNotNull(mainWindowActivity, "Missing MainWindow presenter");
			checkNotNull(summaryWidgetActivity, "Missing WelcomeWidget presenter");

			final Optional<String> successMessage = this.updateManager.getSuiteInformation().getMessageSuccess();
			final Optional<String> failMessage = this.updateManager.getSuiteInformation().getMessageFail();

			this.executeInUIThread(() -> {
				checkState(!mainWindowActivity.isDestroyed(), "%s has already been destroyed.", mainWindowActivity);
				checkState(!summaryWidgetActivity.isDestroyed(), "%s has already been destroyed.", summaryWidgetActivity);
				// An absent message leaves the widget's own default in place; only a warning is
				// logged.
				if (failMessage.isPresent()) {
					summaryWidgetActivity.setFailMessage(failMessage.get());
				} else {
					LOGGER.warn("Missing fail message to display. Use default message instead.");
				}

				if (successMessage.isPresent()) {
					summaryWidgetActivity.setSuccessMessage(successMessage.get());
				} else {
					LOGGER.warn("Missing success message to display. Use default message instead.");
				}

				// Blocks the UI thread until the background read of the suite parameters returns.
				summaryWidgetActivity.setParameters(this.getSuiteParameterInformationListFromManager());

				// The continue button is relabelled OK and LEFT is cleared, so only the summary
				// sits between the menu bar and the status bar.
				this.statusWidgetActivity.changeContinueButtonLabel("OK");
				this.mainWindowActivity.clearPosition(WidgetInWindowPositionType.LEFT);
				this.mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.CENTER, summaryWidgetActivity);
				this.mainWindowActivity.stretchCenterContent(true);
			}, false);
		}
	}

	/**
	 * Waits until the failure window is shown with the save-log widget at its CENTER;
	 * closeOnCloseFailureWindow hides it again without waiting.
	 */
	@Override
	public final void displayOnCloseFailureWindow() {

		if (!this.isSilentMode()) {

			this.executeInUIThread(() -> {
				LOGGER.info("Display {}", this.onCloseFailureActivity.getClass());
				onCloseFailureActivity.setWidgetPresenter(WidgetInWindowPositionType.CENTER, saveLogWidgetActivity);
				onCloseFailureActivity.setVisible(true);
			}, true);
		}
	}

	@Override
	public final void closeOnCloseFailureWindow() {

		if (!this.isSilentMode()) {

			this.executeInUIThread(() -> {
				LOGGER.info("Close {}", this.onCloseFailureActivity.getClass());

				onCloseFailureActivity.setVisible(false);
			}, false);
		}
	}

	/**
	 * The continue-button methods queue their change without waiting and do nothing in silent
	 * mode.
	 */
	@Override
	public final void enableContinueButton() {

		if (!this.isSilentMode()) {

			this.executeInUIThread(() -> {
				LOGGER.debug("Enabled continue button");
				this.statusWidgetActivity.enableContinueButton(true);
			}, false);
		}
	}

	@Override
	public void disableContinueButton() {

		if (!this.isSilentMode()) {

			this.executeInUIThread(() -> {
				LOGGER.debug("Disabled continue button");
				this.statusWidgetActivity.enableContinueButton(false);
			}, false);
		}
	}

	@Override
	public void changeContinueButtonLabel(String label) {
		// The label is checked before the silent-mode test, so null is rejected even in silent
		// mode.
		checkNotNull(label, "missing label");

		if (!this.isSilentMode()) {

			this.executeInUIThread(() -> {
				LOGGER.debug("Change continue button label to {}", label);
				this.statusWidgetActivity.changeContinueButtonLabel(label);
			}, false);
		}
	}

	@Override
	public final void focusContinueButton() {

		if (!this.isSilentMode()) {

			this.executeInUIThread(() -> {
				LOGGER.debug("Focus continue button");
				this.statusWidgetActivity.focusContinueButton();
			}, false);
		}
	}

	/**
	 * Unlike the document, job and summary views, the parameter forms are placed with
	 * stretchCenterContent(false).
	 */
	@Override
	public final void displayUpdaterParametersForm(OSType currentOS) {

		if (!this.isSilentMode()) {

			checkNotNull(mainWindowActivity, "Missing MainWindow presenter");
			checkNotNull(updaterParameterWidgetActivity, "Missing UpdaterParameterWidget presenter");

			this.executeInUIThread(() -> {
				checkState(!mainWindowActivity.isDestroyed(), "%s has already been destroyed.", mainWindowActivity);
				checkState(!updaterParameterWidgetActivity.isDestroyed(), "%s has already been destroyed", updaterParameterWidgetActivity);
				mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.CENTER, updaterParameterWidgetActivity);
				updaterParameterWidgetActivity.displayParameters();
				mainWindowActivity.stretchCenterContent(false);
			}, false);
		}
	}

	/**
	 * The form is placed at CENTER first and then filled from the suite parameters, which blocks
	 * the UI thread on a background read of the manager.
	 */
	@Override
	public final void displaySuiteParametersForm() {

		if (!this.isSilentMode()) {

			checkNotNull(mainWindowActivity, "Missing MainWindow presenter");
			checkNotNull(suiteParameterWidgetActivity, "Missing UpdaterParameterWidget presenter");

			this.executeInUIThread(() -> {
				checkState(!mainWindowActivity.isDestroyed(), "%s has already been destroyed.", mainWindowActivity);
				checkState(!suiteParameterWidgetActivity.isDestroyed(), "%s has already been destroyed", suiteParameterWidgetActivity);
				mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.CENTER, suiteParameterWidgetActivity);
				suiteParameterWidgetActivity.initForm(this.getSuiteParameterInformationListFromManager());
				mainWindowActivity.stretchCenterContent(false);
			}, false);
		}
	}

	/**
	 * Reads the suite parameter list from the manager on a SwingWorker thread and waits for it.
	 * Must be called on the UI thread; the task itself asserts that it is off the UI thread before
	 * using getManager.
	 */
	private List<AbstractSuiteParameterInformation<?>> getSuiteParameterInformationListFromManager() {

		reassureInUiThread();

		Callable<List<AbstractSuiteParameterInformation<?>>> task = () -> {
			final boolean stateConstraint = !UIManagerImpl.this.getUIFactory().getDisplay().isUIThread();
			checkState(stateConstraint, "Should not be called from inside of the ui thread.");

			return UIManagerImpl.this.getManager().getSuiteInformation().getSuiteParameterInformations();
		};

		return executeInSwingWorker(task, true);

	}

	@Override
	public final void lockSuiteParametersForm() {

		if (!this.isSilentMode()) {

			checkNotNull(mainWindowActivity, "MainWindow presenter is missing");
			checkNotNull(suiteParameterWidgetActivity, "Missing UpdaterParameterWidget presenter");

			this.executeInUIThread(() -> {

				checkState(!mainWindowActivity.isDestroyed(), "%s has already been destroyed.", mainWindowActivity);
				checkState(!suiteParameterWidgetActivity.isDestroyed(), "%s has already been destroyed", suiteParameterWidgetActivity);
				suiteParameterWidgetActivity.lockForm();

			}, false);
		}
	}

	@Override
	public final void displaySuiteMetaProperties(SuiteInformation suite) {

		if (!this.isSilentMode()) {

			checkNotNull(mainWindowActivity, "Missing MainWindow presenter");
			checkNotNull(suiteMetaPropertiesWidgetActivity, "Missing SuiteMetaPropertiesWidget presenter");

			this.executeInUIThread(() -> {
				checkState(!mainWindowActivity.isDestroyed(), "%s has already been destroyed.", mainWindowActivity);
				checkState(!suiteMetaPropertiesWidgetActivity.isDestroyed(), "%s has already been destroyed", suiteMetaPropertiesWidgetActivity);
				mainWindowActivity.setWidgetPresenter(WidgetInWindowPositionType.CENTER, suiteMetaPropertiesWidgetActivity);
				suiteMetaPropertiesWidgetActivity.displaySuiteMetaProperties(suite);
				mainWindowActivity.stretchCenterContent(false);
			}, false);
		}
	}

	/**
	 * Handles the continue button on the UI thread. The manager's continueNowWithCurrentStep runs
	 * in a SwingWorker and the UI thread waits for it; the button is then disabled directly, since
	 * this code already runs on the UI thread.
	 */
	@Override
	public final void continueButtonPressed() {

		reassureInUiThread();

		LOGGER.debug("{} became notified about pressed continue button.", this);

		executeInSwingWorker(() -> {
			checkNotNull(getManager(), "Missing manager.");
			getManager().continueNowWithCurrentStep();
			return null;
		}, true);

		// In silent mode the manager is still told to continue; only the button is left alone.
		if (!this.isSilentMode()) {

			LOGGER.debug("{} became notified about affirmed document.", this);
			this.statusWidgetActivity.enableContinueButton(false);
		}
	}

	/**
	 * The continue button follows the affirm state: enabled when the document is affirmed,
	 * disabled otherwise.
	 */
	@Override
	public final void hasDocumentAffirmed(final boolean hasAffirmed) {

		if (!this.isSilentMode()) {
			LOGGER.debug("{} became notified about affirmed document.", this);
			this.executeInUIThread(() -> {
				checkNotNull(statusWidgetActivity, "Missing StatusWidget");
				statusWidgetActivity.enableContinueButton(hasAffirmed);
			}, false);

		}
	}

	@Override
	public final void finishProcess(final String label) {

		if (!this.isSilentMode()) {
			LOGGER.debug("{} became notified about last manager step has finished.", this);
			executeInUIThread(() -> {
				statusWidgetActivity.finishProcess(label);
			}, false);
		}
	}

	/**
	 * Shows the starting step's label with a null progress value; nrSteps is only logged here.
	 */
	@Override
	public final void beforeNextManagerStep(final int nrSteps, final ManagerStep step) {

		if (!this.isSilentMode()) {
			LOGGER.debug("{} became notified about starting of next manager step.", this);
			this.executeInUIThread(() -> {
				LOGGER.debug("{} is starting. Total number of steps: {}", step, nrSteps);
				statusWidgetActivity.setProcessValue(null, step.getLabel());
			}, false);
		}
	};

	/**
	 * Adds the other-steps progress for a finished step. The document and job steps, matched by
	 * name ignoring case, are skipped because displayDocument and setJobStatus report their own
	 * progress. Each other step gets PERCENTAGE_OTHERS divided among nrSteps minus those two: with
	 * 7 steps that is 35 / 5 = 7. An nrSteps of 2 divides by zero and throws ArithmeticException
	 * inside the UI job.
	 */
	@Override
	public final void afterNextManagerStep(final int nrSteps, final ManagerStep step) {

		if (!this.isSilentMode()) {
			LOGGER.debug("{} became notified about finishing of next manager step.", this);
			this.executeInUIThread(() -> {
				LOGGER.debug("{} has been finished. Total number of steps: {}", step, nrSteps);
				if (!(step.getName().equalsIgnoreCase("DisplayDocsStep")) && !(step.getName().equalsIgnoreCase("ExecuteJobsStep"))) {
					statusWidgetActivity.setProcessValue((int) Math.floor(PERCENTAGE_OTHERS / (nrSteps - 2)), step.getLabel());
				}

			}, false);
		}
	}

	/**
	 * Aborts on request from the UI thread. When abortable, the manager's abort runs in a
	 * SwingWorker and the UI thread waits for its isAborted answer. The main window is then hidden
	 * if the abort took effect and shown if it did not, and visibility changes only when it
	 * differs.
	 */
	@Override
	public final void abort() {

		reassureInUiThread();

		if (this.isAbortable()) {

			LOGGER.trace("Going to abort {}", this);

			// The result is unboxed into a boolean, so the task must return a non-null value.
			final boolean isAborted = executeInSwingWorker(() -> {
				checkNotInUiThread();
				LOGGER.trace("Going to abort {}", this.getManager());
				this.getManager().abort();
				return this.getManager().isAborted();
			}, true);

			// hide the main window once the manager has been aborted
			this.executeInUIThread(() -> {

				final boolean visible = !isAborted;

				if (visible != mainWindowActivity.isVisible()) {
					LOGGER.debug("Set visible for {} to {}", mainWindowActivity, visible); //$NON-NLS-1$
					mainWindowActivity.setVisible(visible);
				}
			}, true);

			LOGGER.info("Aborted {}", this);
		} else {
			LOGGER.error("Unable to abort {}", this);
		}
	}

	/**
	 * Forwards to the manager on a background thread and waits for it; must be called on the UI
	 * thread.
	 */
	@Override
	public final void markAsFailed() {

		reassureInUiThread();

		checkNotNull(this.updateManager, "Missing manager.");

		LOGGER.debug("{} became notified about failed document.", this);

		executeInSwingWorker(() -> {
			updateManager.markAsFailed();
			return null;
		}, true);
	}

	/**
	 * Asks the manager on a background thread and waits for the answer; must be called on the UI
	 * thread.
	 */
	@Override
	public final boolean hasFailed() {

		reassureInUiThread();

		checkNotNull(this.updateManager, "Missing manager.");

		LOGGER.debug("{} became notified about failed document.", this);

		Callable<Boolean> task = new Callable<Boolean>() {

			@Override
			@Nonnull
			public Boolean call() {

				return UIManagerImpl.this.updateManager.hasFailed();
			}
		};

		return executeInSwingWorker(task, true);
	}

	/**
	 * Follows the same pattern as the other setters: entered on the UI thread, with the manager
	 * call run in a SwingWorker and waited for.
	 */
	@Override
	public final void changeAdminUsername(final String username) {

		reassureInUiThread();

		LOGGER.trace("New admin username: {}", username); // $NON-NLS-1$

		Callable<Void> task = () -> {
			updateManager.setAdminUserName(username);
			return null;
		};

		executeInSwingWorker(task, true);
	}

	/**
	 * Copies the element's identifier and version into the suite information and then makes it the
	 * active bundle element, all in one background task that the UI thread waits for.
	 */
	@Override
	public void selectSuiteBundleElement(SuiteBundleElement sbe) {
		checkNotNull(sbe, "SuiteBundleElement must not be null");
		reassureInUiThread();

		LOGGER.info("Selected suite: {} ", sbe.getIdentification()); // $NON-NLS-1$

		Callable<Void> task = () -> {
			this.updateManager.getSuiteInformation().setSuiteIdentifier(sbe.getIdentifier());
			this.updateManager.getSuiteInformation().setSuiteVersion(sbe.getVersion());
			this.updateManager.setActiveSuiteBundleElement(sbe);
			return null;
		};

		executeInSwingWorker(task, true);

	}

	/**
	 * Fetches the suite bundle from the manager in a SwingWorker and waits for it.
	 */
	@Override
	public SuiteBundle getSuiteBundle() {

		reassureInUiThread();

		LOGGER.trace("Going to retrieve admin password from manager."); // $NON-NLS-1$

		Callable<SuiteBundle> task = () -> updateManager.getSuiteBundle();
		return executeInSwingWorker(task, true);
	}

	@Override
	public final String getAdminUsername() {

		reassureInUiThread();

		LOGGER.trace("Going to retrieve admin password from manager."); // $NON-NLS-1$

		Callable<String> task = () -> updateManager.getAdminUserName();
		return executeInSwingWorker(task, true);
	}

	@Override
	public final boolean getUploadAgreementDecline() {

		reassureInUiThread();

		LOGGER.trace("Going to retrieve upload agreement decline from manager."); // $NON-NLS-1$

		Callable<Boolean> task = () -> updateManager.isUploadAgreementDeclined();
		return executeInSwingWorker(task, true);
	}

	/**
	 * Used in most log lines; shows the abortable, initialisation, shutdown and silent state.
	 */
	@Override
	public final String toString() {

		return MoreObjects.toStringHelper(this).add("abortable", this.isAbortable()).add("initialized", isInitialized()).add("shutdown", isShutdown())
				.add("silent", this.isSilentMode()).toString();
	}

	/**
	 * Moves the documents budget into the jobs budget (0 and 65) and resets the remaining jobs
	 * budget to 65. These are fields the UI jobs read; percentPerRevertedJob keeps its value.
	 */
	@Override
	public final void changePercentageDistribution() {

		LOGGER.debug("Change percentage distribution of main progressbar (docs/jobs/other) from {}/{}/{} to {}/{}/{} ... ", INITIAL_PERCENTAGE_DOCS,
				INITIAL_PERCENTAGE_JOBS, PERCENTAGE_OTHERS, 0, FIX_PERCENTAGE_JOBS, PERCENTAGE_OTHERS);
		percentageDocs = 0;
		percentageJobs = FIX_PERCENTAGE_JOBS;
		percentageJobsLeft = percentageJobs;
	}

	/**
	 * Shows a message as a dialog that matches its type; queued without waiting and skipped in
	 * silent mode.
	 */
	@Override
	public final void addMessage(final Message message2add) {

		if (!this.isSilentMode()) {
			this.executeInUIThread(() -> {
				switch (message2add.getType()) {
				case WARN:
					getUIFactory().displayWarnMessage(message2add.getCaption(), message2add.getHTMLContent());
					break;
				case ERROR:
					getUIFactory().displayErrorMessage(message2add.getCaption(), message2add.getHTMLContent());
					break;
				// SUCCESS uses the plain dialog, and every type not listed falls through to the
				// information dialog.
				case SUCCESS:
					getUIFactory().displayPlainMessage(message2add.getCaption(), message2add.getHTMLContent());
					break;
				default:
					getUIFactory().displayInformationMessage(message2add.getCaption(), message2add.getHTMLContent());
					break;
				}
			}, false);
		}
	}

	/**
	 * Collects log files and writes them as one zip to target. Must be called on the UI thread,
	 * which waits while a SwingWorker walks the jobs directory, builds the zip in the meta
	 * directory and copies it.
	 */
	@Override
	public final void saveLog(final File target) {
		reassureInUiThread();

		Callable<Void> task = () -> {
			final Path zipTarget = getManager().getMetaDirectory().resolve(CHARLY_UPDATER_LOGS_ZIP);
			final Path mainLog = getManager().getMetaDirectory().resolve(CHARLY_UPDATER_LOG);
			try {
				// Two file name forms are kept: names ending in .log, and rotated logs ending in
				// .log, one dot-free segment and .gz, such as setup.log.1.gz.
				final Set<Pattern> pattern = ImmutableSet.of(
						Pattern.compile(".*\\.log$"),
						Pattern.compile(".*\\.log\\.[^\\.]*\\.gz$"));
				final Predicate<Path> predicate = input -> {
					checkNotNull(input, "missing path to check if matches pattern");
					for (Pattern pattern1 : pattern) {
						// String.matches needs the whole path string to match, hence the leading
						// .* in both patterns; the compiled patterns are used only for their
						// source text.
						if (input.toString().matches(pattern1.toString())) {
							return true;
						}
					}
					return false;
				};
				final List<Path> filesFromJobDirs = new ArrayList<>();
				final Path jobsDir = getManager().getJobsDirectory();
				// Every path the predicate accepts is added to filesFromJobDirs as the tree is
				// walked.
				Files.walkFileTree(jobsDir, FileVisitors.newRecursiveFileListing(filesFromJobDirs, predicate, false));

				// The main log sits in the meta directory, outside the walked tree, so it is added
				// separately and only if it exists.
				if (mainLog.toFile().exists()) {
					filesFromJobDirs.add(mainLog);
				}
				ARCHIVER.archive(filesFromJobDirs, zipTarget);

				final File zipTargetFile = zipTarget.toFile();
				// The zip stays in the meta directory until the JVM exits.
				zipTargetFile.deleteOnExit();
				// Guava's Files.copy writes the zip's bytes to target.
				com.google.common.io.Files.copy(zipTargetFile, target);
				return null;
			} catch (IOException e) {
				LOGGER.error("Copying log file from {} and {} to {} failed.", zipTarget, mainLog, target, e);
				// IOError is unchecked, so it leaves the task, reaches worker.get as an
				// ExecutionException and comes out of executeInSwingWorker as
				// IllegalStateException.
				throw new IOError(e);
			}
		};
		this.executeInSwingWorker(task, true);
	}

	@Override
	public final void changeUploadAgreementDecline(final boolean uploadAgreementDecline) {

		reassureInUiThread();

		LOGGER.info("New upload agreement decline: {}", uploadAgreementDecline); // $NON-NLS-1$

		Callable<Void> task = () -> {
			updateManager.setUploadagreementdecline(uploadAgreementDecline);
			return null;
		};

		executeInSwingWorker(task, true);
	}

	/**
	 * Keeps statistics per transfer, keyed by transfer id, and forwards each event to the status
	 * widget. Events must come in the order started, progress, then done or failure. Progress for
	 * an unknown id throws IllegalStateException, while done and failure for an unknown id are
	 * ignored. UI updates are queued asynchronously and skipped while statusWidgetActivity is
	 * null, but the statistics are still kept.
	 */
	@ThreadSafe
	private class StatusWidgetUpdater implements ProvisionListener {

		/**
		 * A concurrent map lets transfers on different threads start, report and finish at the
		 * same time.
		 */
		private final Map<String, TransferStatistics> map = Maps.newConcurrentMap();

		@Override
		public final void progress(final String transferId, final String label, final long bytes) {
			TransferStatistics transfer = this.map.get(transferId);
			checkState(transfer != null, "missing transfer with id: %s", transferId);
			// Each progress event records a sample made of the current time in milliseconds and
			// the reported byte count.
			transfer.add(Tuple2.of(System.currentTimeMillis(), bytes));

			if (UIManagerImpl.this.statusWidgetActivity != null) {
				// Checked only when a widget exists; events must then come from a thread other
				// than the UI thread.
				checkNotInUiThread();
				// The statistics are computed when the queued job runs, not when the event
				// arrived, so samples added in between are included.
				UIManagerImpl.this.getUIFactory().getDisplay().asynchron(() -> {
					UIManagerImpl.this.statusWidgetActivity
							.progressProvision(
									transfer.percentDone().or(Double.valueOf(0d)) * COMPLETED_PROGRESS_VALUE,
									transfer.movingAverage(UIManagerImpl.PROVISION_SPEED_INTERVAL_SIZE, UIManagerImpl.PROVISION_SPEED_TIME_UNIT, MOVING_AVERAGE_INTERVAL_COUNT),
									transfer.average(UIManagerImpl.PROVISION_SPEED_INTERVAL_SIZE, UIManagerImpl.PROVISION_SPEED_TIME_UNIT),
									label);
				});
			}
		}

		@Override
		public final void started(final String transferId, final String label, final Optional<Long> expectedBytes) {

			// A repeated started for the same id replaces the earlier statistics.
			this.map.put(transferId, new TransferStatistics(expectedBytes));

			if (UIManagerImpl.this.statusWidgetActivity != null) {
				checkNotInUiThread();
				UIManagerImpl.this.getUIFactory().getDisplay().asynchron(() -> UIManagerImpl.this.statusWidgetActivity.startProvision(label));
			}
		}

		@Override
		public final void done(final String transferId, final String label) {
			// The entry is removed first, so a second done or a failure for the same id finds
			// nothing and does nothing.
			TransferStatistics transferStatistics = this.map.remove(transferId);
			if (transferStatistics != null && UIManagerImpl.this.statusWidgetActivity != null) {

				checkNotInUiThread();
				UIManagerImpl.this.getUIFactory().getDisplay()
						.asynchron(() -> UIManagerImpl.this.statusWidgetActivity.completeProvision(
								transferStatistics.movingAverage(UIManagerImpl.PROVISION_SPEED_INTERVAL_SIZE, UIManagerImpl.PROVISION_SPEED_TIME_UNIT, MOVING_AVERAGE_INTERVAL_COUNT),
								transferStatistics.average(UIManagerImpl.PROVISION_SPEED_INTERVAL_SIZE, UIManagerImpl.PROVISION_SPEED_TIME_UNIT), label));
			}
		}

		@Override
		public void failure(final String transferId, final String label) {
			// Drops the statistics without reporting speed; the widget receives only the label.
			TransferStatistics transferStatistics = this.map.remove(transferId);
			if (transferStatistics != null && UIManagerImpl.this.statusWidgetActivity != null) {
				checkNotInUiThread();
				UIManagerImpl.this.getUIFactory().getDisplay().asynchron(() -> UIManagerImpl.this.statusWidgetActivity.failProvision(label));
			}
		}
	}

}
