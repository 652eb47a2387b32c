/*
 * Runs one updater session as an ordered series of ManagerStep objects held in three queues:
 * pre-start, post-start and clean. The constructor checks its arguments, creates the data source,
 * message and UI managers, connects the message manager to the UI and to the application error
 * manager, and fills the queues. start() polls each queue in turn, gives each step this manager
 * through executeCurrentStep, reports progress to the UI, and stops the first two queues on abort
 * or failure, while the clean queue runs in a finally block. Steps configure the manager through
 * its setters, most of which throw once the pre-start loop has ended without a failure.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.sendback.DefaultSendBackInformation;
import de.mitalio.updater.application.main.sendback.SendBackInformation;
import de.mitalio.updater.application.main.settings.Settings;
import de.mitalio.updater.application.main.suitebundles.SuiteBundle;
import de.mitalio.updater.application.main.suitebundles.SuiteBundleElement;
import de.mitalio.updater.application.main.tasks.DocSchedule;
import de.mitalio.updater.application.main.tasks.JobSchedule;
import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.UIManagerFactory;
import de.mitalio.updater.utils.DefaultSuiteInformation;
import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionManager;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCServer;
import de.mitalio.updater.utils.datasource.DataSourceManager;
import de.mitalio.updater.utils.datasource.impl.DefaultDataSourceManagerFactory;
import de.mitalio.updater.utils.messaging.DefaultMessagingFactory;
import de.mitalio.updater.utils.messaging.MessageManager;
import de.mitalio.utils.OSType;

import java.io.IOError;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DefaultUpdateManager implements UpdateManager {
	
	public static final Logger LOGGER = LoggerFactory.getLogger(DefaultUpdateManager.class);

	private boolean started        = false;
	/**
	 * Volatile so that an abort() made on another thread than the one running start() is seen by
	 * the loop conditions between steps.
	 */
	private volatile boolean aborted = false;
	/**
	 * Set only through markAsFailed and reported by hasFailed; start() keeps a local flag of the
	 * same name that alone drives its loops.
	 */
	private boolean failed         = false;
	
	@Nullable
	private JobSchedule jobSchedule = null;
	
	@Nullable
	private DocSchedule docSchedule = null;
	
	@Nullable
	private DataSourceManager dataSourceManager = null;
	
	@Nullable
	private DataProvisionManager dataProvisionManager = null;
	
	@Nullable
	private IPCServer ipcServer = null;
	
	@Nullable
	private MessageManager messageManager = null;
	
	@Nullable
	private Path dataDirectory = null;
	
	@Nullable
	private Path jobsDirectory = null;
	
	@Nullable
	private Path docsDirectory = null;
	
	@Nullable
	private SuiteBundleElement activeSuiteBundleElement = null;
	
	@Nullable
	private Path metaDirectory = null;
	
	private boolean silent = false;
	private EnvironmentOption environmentOption;
	
	private boolean uploadagreementdecline = false;
	
	/**
	 * Never null: setAdminUserName maps a null argument to the empty string.
	 */
	private String adminUserName = "";
	
	/**
	 * Either null, meaning unset, or a positive value; setDataProvisionTimeout rejects zero and
	 * negative values.
	 */
	@Nullable
	private Long dataProvisionTimeout = null;

	/**
	 * Shared with preselection: isPreselectedElement reads its identifier and version, and
	 * preselectSuiteBundleElement overwrites them with the chosen element's values.
	 */
	private final SuiteInformation suiteInformation = new DefaultSuiteInformation();

	private final SendBackInformation sendbackInformation;

	@Nullable
	private Settings settings = null;

	@Nullable
	private SuiteBundle suiteBundle = null;
	
	/**
	 * Each queue is drained by poll() in start(), so the steps run once and the queues are empty
	 * afterwards.
	 */
	@VisibleForTesting
	final Queue<ManagerStep> preStartSteps = new LinkedList<ManagerStep>();

	@VisibleForTesting
	final Queue<ManagerStep> postStartSteps = new LinkedList<ManagerStep>();
	
	@VisibleForTesting
	final Queue<ManagerStep> cleanSteps = new LinkedList<ManagerStep>();

	@Nullable
	private Path applicationDirectory = null;
	
	private final Path javaJarExecutionExecutable;
	/**
	 * Becomes true only at the very end of start()'s finally block, after cleanup and UI shutdown.
	 */
	private boolean done = false;
	private Path javaPolicyFile;
	private final List<String> currentVMArgs;
	private final OSType currentOS;
	private final UIManager uiManager;
	
	/**
	 * The step being run or last run; continueNowWithCurrentStep and the final waitForContinue act
	 * on it.
	 */
	private ManagerStep currentStep = null;

	private Path launcherFile = null;

	
	public DefaultUpdateManager(
			final Path directory,
			final OSType operatingSystem,
			final Path executable,
			final List<String> vmargs,
			final @Nullable Path jarFile) {
		LOGGER.debug("directory '{}' operating system '{}' executable '{}' virtual machine arguments '{}'",
				directory,
				operatingSystem,
				executable,
				vmargs);
		
		Preconditions.checkState(!isStarted(),
				"manager should not been started yet");
		
		// Each required argument is checked before any manager is created, so a null fails fast
		// with a NullPointerException carrying the given message.
		currentOS                  = Preconditions.checkNotNull(operatingSystem,
				"missing current os");
		applicationDirectory       = Preconditions.checkNotNull(directory,
				"missing application directory");
		javaJarExecutionExecutable = Preconditions.checkNotNull(executable,
				"missing java jar exectuable");
		currentVMArgs              = Preconditions.checkNotNull(vmargs,
				"missing current vm args");

		dataSourceManager = Preconditions.checkNotNull(
				DefaultDataSourceManagerFactory.INSTANCE.newDataSourceManager(),
				"failed to create new data source manager");
		try {
			messageManager         = Preconditions.checkNotNull(
					DefaultMessagingFactory.INSTANCE.newMessageManager(true),
					"failed to create new message manager");
		}
		catch( final IOException e ) {
			// Wrapped in an unchecked IOError so the constructor does not declare IOException.
			throw new IOError(e);
		}
		// The UI manager receives this while the step queues and send-back information are still
		// unset.
		uiManager             = Preconditions.checkNotNull(
				UIManagerFactory.INSTANCE.newUIManager(this),
				"failed to create new ui manager");
		
		// The UI observes the message manager, so messages sent by steps reach the UI.
		messageManager.addObserver(uiManager);
		Application.ERROR_MANAGER.connectMessageManager(messageManager);
		
		launcherFile       = jarFile;
		
		sendbackInformation = DefaultSendBackInformation.newFor(this);
		
		
		// Queue order is execution order: start() polls from the head, so a step can rely on what
		// earlier steps stored through the setters.
		preStartSteps.add( new CheckPlatform() );
		preStartSteps.add( new CheckEnvironment() );
		preStartSteps.add( new CheckVersionsStep() );
		preStartSteps.add( new CreateDirectoriesStep() );
		preStartSteps.add( new ReadSettingsStep() );
		preStartSteps.add( new InitializeDataSourcesStep() );
		preStartSteps.add( new ReadSuiteBundlesStep() );
		preStartSteps.add( new WelcomeStep() );
		preStartSteps.add( new UpdaterParameterStep() );
		preStartSteps.add( new FilterDataSourcesStep() );
		preStartSteps.add( new PrepareJavaPolicyFile() );
		preStartSteps.add( new FirstLevelValidationStep() );
		preStartSteps.add( new InitializeDataProvisioningStep() );
		preStartSteps.add( new UpdateStep() );
		preStartSteps.add( new MetaPropertiesStep() );
		preStartSteps.add( new SystemInformationStep() );
		preStartSteps.add( new RequestRestartIfRequiredStep() );
		preStartSteps.add( new SuiteMetaPropertiesStep() );
		preStartSteps.add( new SuiteParameterFormStep() );
		preStartSteps.add( new SynchronizeStep() );
		preStartSteps.add( new ScanJobsAndDocsDirectoryStep() );
		
		// Post-start steps run only if every pre-start step succeeded and no abort happened.
		postStartSteps.add( new SecondLevelValidationStep() );
		postStartSteps.add( new DisplayDocsStep() );
		postStartSteps.add( new ExecuteJobsStep() );
		
		// Clean steps run in every case, even after a failure or an exception, because start()
		// handles them in its finally block.
		cleanSteps.add( new SendBackStep() );
		cleanSteps.add( new SummarizeStep() );
		cleanSteps.add( new CleanupStep() );
		cleanSteps.add( new SaveLogStep());
	}
	
	@Override
	public void abort() {
		// Abortability is held by the UI manager; when it reports false this throws
		// IllegalStateException. Setting the flag does not interrupt the running step: the loops
		// in start() only check it before polling the next step.
		if( isAbortable() ) {
			LOGGER.trace("Going to abort {}", this);
			aborted = true;
			LOGGER.info("Aborted {}", this);
		}
		else {
			throw new IllegalStateException("Unable to abort " + this);
		}
	}
	
	@Override
	public boolean isAborted() {
		return aborted;
	}
	
	@Override
	public boolean isDone() {
		return done;
	}
	
	@Override
	public boolean isAbortable() {
		return uiManager.isAbortable();
	}
	
	@Override
	public void setAbortable(final boolean abort) {
		LOGGER.info("Changed abortable of {} to {}", this, abort);
		// No field here; the state lives in the UI manager and isAbortable reads it back from
		// there.
		uiManager.setAbortable(abort);
	}
	
	@Override
	public void continueNowWithCurrentStep() {
		if( getCurrentStep() != null ) {
			LOGGER.info("{} will now continue with {}", this, getCurrentStep());
			getCurrentStep().continueNow();
		}
		else {
			LOGGER.warn("{} can't continue, because there is no current step.", this);
		}
	}
	
	@Override
	public Path getApplicationDirectory() {
		return applicationDirectory;
	}
	
	@Override
	public OSType getCurrentOS() {
		return currentOS;
	}
	
	@Override
	public ManagerStep getCurrentStep() {
		return currentStep;
	}
	
	@Override
	public List<String> getCurrentVMArgs() {
		// Builds a fresh list on every call, so callers cannot change the stored arguments.
		// Example: stored args [-Xmx512m] and policy file /tmp/p.policy give [-Xmx512m,
		// -Djava.security.manager, -Djava.security.policy=/tmp/p.policy]; the security manager
		// flag is added even when no policy file is set.
		List<String> vmArgs = new ArrayList<String>();
		vmArgs.addAll(currentVMArgs);
		vmArgs.add( "-Djava.security.manager");
		
		if( getJavaPolicyFile() != null ) {
			String pathString = getJavaPolicyFile().toAbsolutePath().toString();
			vmArgs.add( "-Djava.security.policy=" + pathString );
		}
		
		return vmArgs;
	}
	
	@Override
	public Path getLauncherFile() {
		return launcherFile;
	}
	
	@Override
	public SuiteInformation getSuiteInformation() {
		return suiteInformation;
	}
	
	@Override
	public SendBackInformation getSendBackInformation() {
		
		return sendbackInformation;
	}
	
	@Override
	public Path getDataDirectory() {
		
		return dataDirectory;
	}
	
	@Override
	public DataProvisionManager getDataProvisionManager() {
		
		return dataProvisionManager;
	}
	
	@Override
	public IPCServer getDataProvisionIPCServer() {
		return ipcServer;
	}
	
	@Override
	public MessageManager getMessageManager() {
		return messageManager;
	}
	
	@Override
	public DataSourceManager getDataSourceManager() {
		return dataSourceManager;
	}

	@Override
	public DocSchedule getDocSchedule() {
		return docSchedule;
	}
	
	@Override
	public Path getDocsDirectory() {
		return docsDirectory;
	}
	
	@Override
	public Path getMetaDirectory() {
		return metaDirectory;
	}
	
	@Override
	public Path getJavaJarExecutionExecutable() {
		return javaJarExecutionExecutable;
	}
	
	@Override
	public Path getJavaPolicyFile() {
		return javaPolicyFile;
	}
	
	@Override
	public JobSchedule getJobSchedule() {
		return jobSchedule;
	}
	
	@Override
	public Path getJobsDirectory() {
		return jobsDirectory;
	}
	
	@Override
	@Nullable
	public String getAdminUserName() {
		return adminUserName;
	}
	
	@Override
	public Long getDataProvisionTimeout() {
		return dataProvisionTimeout;
	}
	
	@Override
	public boolean isSilentMode() {
		return silent;
	}
	
	@Override
	public boolean isUploadAgreementDeclined() {
		return uploadagreementdecline;
	}
	
	@Override
	public UIManager getUiManager() {
		return uiManager;
	}
	
	@Override
	public boolean isStarted() {
		return started;
	}

	private void setCurrentStep( final ManagerStep step ) {
		currentStep = step;
	}
	
	@Override
	public void setDataDirectory(final Path directory) {
		validateNotStarted();
		dataDirectory = directory;
	}
	
	@Override
	public void setDataProvisionManager( final DataProvisionManager dpm ) {
		Preconditions.checkNotNull(dpm,
				"missing dataProvisionManager");
		validateNotStarted();
		
		// A replaced manager is closed first; a failing close is only logged, and the new one is
		// still stored.
		if( dataProvisionManager != null ) {
			try {
				dataProvisionManager.close();
			}
			catch(final IOException e) {
				LOGGER.error("Exception thrown while closing the old {}.", dataProvisionManager, e);
			}
		}
		
		dataProvisionManager = dpm;
	}
	
	@Override
	public void setIPCServer(final IPCServer ipcs) {
		Preconditions.checkNotNull(ipcs,
				"missing ipcServer");
		validateNotStarted();
		
		// Same replace-and-close rule as setDataProvisionManager: a close error is logged and does
		// not stop the replacement.
		if( ipcServer != null ) {
			try {
				ipcServer.close();
			}
			catch(final IOException e) {
				LOGGER.error("Exception thrown while closing the old {}.", ipcServer, e);
			}
		}
		
		ipcServer = ipcs;
	}
	
	@Override
	public void setDocDirectory(final Path directory) {
		validateNotStarted();
		docsDirectory = (directory);
	}

	@Override
	public void setMetaDirectory(final Path directory) {
		validateNotStarted();
		this.metaDirectory = (directory);
	}
	
	@Override
	public void setDocSchedule(final DocSchedule schedule) {
		validateNotStarted();
		this.docSchedule = schedule;
	}
	
	@Override
	public void setJavaPolicyFile(final Path file) {
		validateNotStarted();
		javaPolicyFile = file;
		LOGGER.debug("Set java policy file of {} to {}",
				this,
				getJavaPolicyFile());
	}
	
	@Override
	public void setJobDirectory(final Path directory) {
		validateNotStarted();
		jobsDirectory = (directory);
	}
	
	@Override
	public void setJobSchedule(final JobSchedule schedule) {
		validateNotStarted();
		jobSchedule = schedule;
	}

	@Override
	public void setSilentMode(boolean silent) {
		validateNotStarted();
		this.silent = silent;
	}
	
	@Override
	public void setEnvironment(EnvironmentOption option) {
		validateNotStarted();
		this.environmentOption = option;
	}
	
	@Override
	public EnvironmentOption getEnvironment() {
		return environmentOption;
	}
	
	@Override
	public void setUploadagreementdecline(boolean uploadagreedecline) {
		validateNotStarted();
		this.uploadagreementdecline = uploadagreedecline;
	}

	@Override
	public void setAdminUserName(String adminuserName) {
		validateNotStarted();
		LOGGER.debug("Will change admin username from '{}' to '{}'", this.adminUserName, adminuserName);
		if(adminuserName == null) {
			this.adminUserName="";
		}
		else {
			this.adminUserName = adminuserName;
		}
	}
	
	@Override
	public void setDataProvisionTimeout(final Long timeout) {
		validateNotStarted();
		// Example: null clears the timeout, 5000 is stored, and 0 or -1 throws
		// IllegalArgumentException before anything is logged or changed.
		Preconditions.checkArgument(timeout == null || timeout > 0);
		LOGGER.debug("Will change data provision timeout from {} to {}",
				dataProvisionTimeout, timeout);
		dataProvisionTimeout = timeout;
	}

	
	private void executeCurrentStep() throws ManagerStepExecutionException {
		Preconditions.checkNotNull(getCurrentStep(),
				"Missing current step.");
		// A step that already has a manager has been run before, so each step instance may be
		// executed only once.
		Preconditions.checkState(getCurrentStep().getManager() == null,
				"%s already has an manager.", getCurrentStep());
		
		// Steps not meant for the current OS are skipped: they are marked done without running and
		// without being given a manager.
		if( getCurrentStep().shouldBeExecutedOnOS(getCurrentOS())) {
			LOGGER.trace("Going to execute currentStep={}", getCurrentStep());
			getCurrentStep().setManager(this);
			try {
				getCurrentStep().run();
				
				// A null or false result marks the whole manager failed; the calling loop in
				// start() evaluates the same step on its own to decide whether to stop.
				if( getCurrentStep().getResult() == null || !getCurrentStep().getResult() ) {
					markAsFailed();
				}
			}
			catch(final ManagerStepExecutionException e) {
				LOGGER.error("Unhandled manager step execution exception during execution of {}", getCurrentStep(), e);
				markAsFailed();
				// The failure is recorded before rethrowing, so hasFailed is already true when the
				// exception reaches start()'s catch block.
				throw e;
			}
		}
		else {
			LOGGER.info("{} does not need to become executed on currentOs={} and therefore has been skipped.",
					getCurrentStep(),
					getCurrentOS());
			getCurrentStep().markAsDone();
		}
	}
	
	@Override
	public void start() {
		LOGGER.info("{} is going to start... ", this);
		validateNotStarted();

		// Shadows the field of the same name: this local flag stops the loops, while the field is
		// changed only through markAsFailed.
		boolean failed = false;
		// Clean steps are left out of the total that the UI uses for progress.
		final int  nrSteps = preStartSteps.size() + postStartSteps.size();
		done = false;
		try {
			
			/**
			 * Initialize UIManager to show the current process.
			 */
			LOGGER.debug("Going to initialize {} now...", UIManager.class);
			Preconditions.checkNotNull(getUiManager(), "Missing ui manager");
			getUiManager().setSilentMode(isSilentMode());
			getUiManager().initialize();

			
			/**
			 * Execute first half of the workflow. It stops at the first
			 * failed step or when the manager has been aborted.
			 */
			LOGGER.info("Will now handle pre-start steps, that can READ & WRITE data from/to {}: {}",
					this,
					preStartSteps);
			while( !isAborted() && !failed && preStartSteps.size() > 0 ) {
				setCurrentStep(preStartSteps.poll());
				getCurrentStep().markAsPreStep();

				/**
				 * Adjust the ui to the upcoming manager step.
				 */
				getUiManager().beforeNextManagerStep(
						nrSteps,
						getCurrentStep());
				
				/**
				 * Execute current manager step.
				 */
				executeCurrentStep();

				/**
				 * Adjust the ui to the completed manager step.
				 */
				getUiManager().afterNextManagerStep(
						nrSteps,
						getCurrentStep());
				
				/**
				 * Evaluate failed state of the current step and log
				 * the outcome.
				 */
				try {
					// getResult returns a Boolean, so a null result throws here on unboxing; the
					// catch below turns that into a failure too.
					failed = 
							!(getCurrentStep().isDone()) ||
							!(getCurrentStep().getResult());
				}
				catch (final Throwable e) {
					LOGGER.error("Unhandled exception thrown during pre-start-step-execution of {}",
							getCurrentStep(),
							e);
					failed = true;
				}
				if( postStartSteps.size() == 0 ) {
					LOGGER.info("Done with pre-start-step execution sequence.");
				}
				else if( failed ) {
					// After a failure the UI is made non-abortable, so any later abort() throws
					// until something makes it abortable again.
					setAbortable(false);
					LOGGER.error("Failed during pre-start-step execution in step: {}",
							getCurrentStep());
				}
				else {
					LOGGER.info("Done with pre-start-step execution of {} Remaining pre-start-steps: {}",
							getCurrentStep(),
							preStartSteps);
				}
			}
			// Also true when the loop stopped on abort without a failure. From here on
			// validateNotStarted makes most setters throw, which is why post-start steps can only
			// read manager data.
			started = !failed;
			

			
			
			/**
			 * Execute second half of the workflow. It stops at the first
			 * failed step or when the manager has been aborted.
			 */
			LOGGER.info("Will now handle post-start steps, that can only READ data from {}: {}",
					this,
					postStartSteps);
			// Skipped entirely when a pre-start step failed, since the local flag is still set.
			while( !isAborted() && !failed && postStartSteps.size() > 0 ) {
				setCurrentStep(postStartSteps.poll());
				getCurrentStep().markAsPostStep();
				
				/**
				 * Adjust the ui to the upcoming manager step.
				 */
				getUiManager().beforeNextManagerStep(
						nrSteps,
						getCurrentStep());
				
				/**
				 * Execute current manager step.
				 */
				executeCurrentStep();

				/**
				 * Adjust the ui to the completed manager step.
				 */
				getUiManager().afterNextManagerStep(
						nrSteps,
						getCurrentStep());
				
				/**
				 * Evaluate failed state of the current step and log
				 * the outcome.
				 */
				try {
					failed = 
							!(getCurrentStep().isDone()) ||
							!(getCurrentStep().getResult());
				}
				catch (final Throwable e) {
					LOGGER.error("Unhandled exception thrown during pre-start-step-execution of {}",
							getCurrentStep(),
							e);
					failed = true;
				}
				if( postStartSteps.size() == 0 ) {
					LOGGER.info("Done with post-start-step execution sequence.");
				}
				else if( failed ) {
					setAbortable(false);
					LOGGER.error("Failed during post-start-step execution in step: {}",
							getCurrentStep());
				}
				else {
					LOGGER.info("Done with post-start-step execution of {} Remaining post-start-steps: {}",
							getCurrentStep(),
							postStartSteps);
				}
			}
			
		}
		
		/**
		 * Something bad happens --> shutdown workflow!
		 */
		catch( final Throwable e ) {
			// Unchecked exceptions and Errors are wrapped in an Error and rethrown, but the
			// finally block still runs all clean steps before it propagates. Checked exceptions
			// are logged and swallowed, and start() then returns normally.
			markAsFailed();
			if( e instanceof RuntimeException || !   (e instanceof Exception)  ){
				LOGGER.trace("Catched {}. Will rethrow it now", e);
				throw new Error(e);
			}
			else {
				LOGGER.error("Unexpected exception thrown during pre-/post-start-step execution.", e);
				setAbortable(false);
			}
		}

		/**
		 * Go on and lets make a couple of cleanup steps.
		 */
		finally {
			
			LOGGER.info("Will now handle clean steps, that Will continue with next clean-step even if an exception is caused by another clean step: {}",
					cleanSteps);
			// Each clean step has its own try, so an exception in one is logged, marks the manager
			// failed, and the next clean step still runs.
			while( cleanSteps.size() > 0 ) {
				try {
					setCurrentStep(cleanSteps.poll());
					getCurrentStep().markAsCleanupStep();
					executeCurrentStep();
					// Once failed is true it stays true; otherwise it becomes true when this step
					// is not done or has a false result.
					failed = failed ? failed : !getCurrentStep().isDone() || !getCurrentStep().getResult();
					getUiManager().finishProcess(getCurrentStep().getLabel());
					// A clean step still running after executeCurrentStep returns is a failure:
					// the IllegalStateException is caught below and marks the manager failed.
					Preconditions.checkState(getCurrentStep().isDone(),
							"clean-step is still executing: %s",getCurrentStep());
				}
				catch (final Throwable e) {
					LOGGER.warn("Exception thrown while executing a clean step: {}",
							getCurrentStep(),
							e);
					markAsFailed();
				}

				if( cleanSteps.size() == 0 ) {
					LOGGER.info("Done with post-start-step execution sequence.");
				}
				else if( failed ) {
					setAbortable(false);
					LOGGER.error("Failed before or during clean-step execution in step: {}",
							getCurrentStep());
				}
				else {
					LOGGER.info("Done with clean-step execution of {} Remaining clean-steps: {}",
							getCurrentStep(),
							cleanSteps);
				}	
			}

			/**
			 * Wait for the last step, then close the message manager.
			 */
			final ManagerStep lastStep = getCurrentStep();
			// After the clean loop this is the last clean step that was polled; start() blocks
			// here until that step is told to continue.
			if( lastStep != null ) {
				lastStep.waitForContinue();
			}
			
			if( getMessageManager() != null ) {
				try {
					// Closed only after waitForContinue returns, so the last step can still send
					// messages while it waits.
					getMessageManager().close();
				}
				catch(final IOException e) {
					LOGGER.warn("Exception thrown while closing {}", getMessageManager(), e);
				}
			}

			
			/**
			 * Shutdown UI
			 */
			try {
				LOGGER.debug("Going to shutdown {} now...", UIManager.class.getSimpleName());
				Preconditions.checkNotNull(getUiManager(), "Missing ui manager.");
				// Exceptions from UI shutdown are logged so that done is still set below.
				getUiManager().shutdown();
			}
			catch( final Exception e ) {
				LOGGER.error("Unexpected exception thrown during shutdown of {}",
						UIManager.class.getSimpleName(),
						e);
			}

			/**
			 * Mark this manager as done.
			 */
			LOGGER.trace("Will now mark " + this + " as 'done'.");
			// Set even when an Error from the catch block is about to propagate, since this runs
			// in finally.
			done = true;
			
		}
	}

	@Override
	public String toString() {
		// Calls isAbortable, which asks the UI manager, so this relies on the constructor having
		// created it; every log line that prints this goes through here.
		return MoreObjects.toStringHelper(this)
				.add("failed",      hasFailed())
				.add("abortable",   isAbortable())
				.add("aborted",     isAborted())
				.add("done",        isDone())
				.add("silent",      isSilentMode())
				.add("uploadagreementdecline", isUploadAgreementDeclined())
				.add("started",     isStarted())
				.add("launcher",    getLauncherFile())
				.add("suite",       getSuiteInformation())
				.add("currentStep", getCurrentStep())
				.add("adminuser",   getAdminUserName())
				.toString();
	}
	
	/**
	 * Throws IllegalStateException once started is true; most setters call it first, but
	 * setSettings, setSuiteBundle and setActiveSuiteBundleElement do not.
	 */
	void validateNotStarted() {
		
		final boolean stateConstraint = !isStarted();
		Preconditions.checkState(stateConstraint,
				"This manager has already been started!");
	}

	@Override
	public boolean hasFailed() {
		return failed;
	}
	
	@Override
	public void markAsFailed() {
		LOGGER.warn("{} failed.", this );
		failed = true;
	}

	@Override
	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	@Override
	public Settings getSettings() {
		return settings;
	}

	@Override
	public void setSuiteBundle(SuiteBundle suiteBundle) {
		// The bundle is stored first; preselection happens only in silent mode, only when no
		// element is active yet, and only for a non-null bundle, checked in that order.
		this.suiteBundle = suiteBundle;

		if(!silent) {
			LOGGER.trace("No need to pre-select active suite element");
			return;
		}

		if(getActiveSuiteBundleElement().isPresent()) {
			LOGGER.trace("Already pre-selected suite element {}", activeSuiteBundleElement);
			return;
		}

		if(this.suiteBundle==null) {
			LOGGER.info("No suite bundle to pre-select suite-element");
			return;
		}  

		preselectSuiteBundleElement();
		LOGGER.info("Preselected suite element {}", activeSuiteBundleElement);
	}

	@Override
	public SuiteBundle getSuiteBundle() {
		return suiteBundle;
	}

	@Override
	public void setActiveSuiteBundleElement(SuiteBundleElement sbe) {
		// Rejects null, so an element chosen here cannot be cleared later; no started check is
		// made.
		Preconditions.checkNotNull(sbe, "missing suite bundle element");
		activeSuiteBundleElement = sbe;
	}

	@Override
	public Optional<SuiteBundleElement> getActiveSuiteBundleElement() {
		return Optional.fromNullable(activeSuiteBundleElement);
	}

	private void preselectSuiteBundleElement() {

		LOGGER.info("Pre-selecting suite element with suite information {}", suiteInformation);
		// Takes the first element in the bundle's order that matches; with no match the active
		// element stays null and suiteInformation is left unchanged.
		activeSuiteBundleElement = suiteBundle.getElements()
				.stream()
				.filter(this::isPreselectedElement)
				.findFirst()
				.orElse(null);

		if(activeSuiteBundleElement != null) {		
			// Copies the chosen element's identity back into suiteInformation, so later readers
			// see the concrete identifier and version.
			suiteInformation.setSuiteIdentifier(activeSuiteBundleElement.getIdentifier());
			suiteInformation.setSuiteVersion(activeSuiteBundleElement.getVersion());
		}
	}

	private Boolean isPreselectedElement(SuiteBundleElement element) {
		String suiteIdentifier = suiteInformation != null ? suiteInformation.getSuiteIdentifier().orNull() : null;
		Integer suiteVersion = suiteInformation != null ? suiteInformation.getSuiteVersion().orNull() : null;

		// A missing identifier or version acts as a wildcard. Example: identifier X and no version
		// match the first element with identifier X of any version; with neither set, the bundle's
		// first element is chosen.
		return (suiteIdentifier == null || suiteIdentifier.equals(element.getIdentifier())) &&
				(suiteVersion == null || suiteVersion.equals(element.getVersion()));
	}

}
