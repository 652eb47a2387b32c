/*
 * Provides the shared life cycle of an update manager step: a subclass supplies executeSubclass,
 * and run wraps it with checks, logging and result bookkeeping. Before run, a step needs a manager
 * from setManager and a kind from one of the markAs methods. run calls perform, which records the
 * start in the manager's send-back information, sets the running flag around executeSubclass and
 * stores the outcome as result. A failure raises a generic error unless the step reports its own.
 * waitForContinue blocks a step, polling a volatile flag, until continueNow or the manager's state
 * releases it.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.utils.OSType;
import de.mitalio.utils.OSUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.Instant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractManagerStep implements ManagerStep {
	
	public static enum StepKindType {
		/** Step not yet marked as a certain kind */
		UNKNOWN,
		/** Step marked as a pre step */
		PRE,
		/** Step marked as a post step */
		POST,
		/** Step marked as a cleanup step */
		CLEANUP
	}

	/** Time to sleep while waiting for continue */
	private static final long SLEEP_INTERVAL_WHILE_WAITING = 100L;
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractManagerStep.class);

	@Nullable
	private UpdateManager updateManager = null;
	/**
	 * Null until the step finishes; isDone tests exactly this, so a step whose executeSubclass
	 * throws never counts as done.
	 */
	@Nullable
	private Boolean result = null;
	private boolean isRunning = false;
	/**
	 * Volatile because the thread looping in waitForContinue is busy sleeping, so only another
	 * thread can set the flag, and it must see that write.
	 */
	private volatile boolean continueNow = false;
	private StepKindType kind = StepKindType.UNKNOWN;
	/**
	 * Operating systems the step is meant for; unmodifiable once built.
	 */
	private final Set<OSType> executeOnOSs;

	abstract protected Logger getLogger();
	abstract protected boolean executeSubclass();

	public AbstractManagerStep() {
		this(OSType.values());
	}

	/**
	 * At least one OS is required, and the no-argument constructor passes every OSType value.
	 * Passing the same type twice yields a single set entry.
	 */
	public AbstractManagerStep(final OSType... osTypes) {
		Preconditions.checkArgument(osTypes.length > 0);

		executeOnOSs = Collections.unmodifiableSet(new HashSet<OSType>(){
			private static final long serialVersionUID = 1L;
		{
			addAll(Arrays.asList(osTypes));
		}});
	}

	@Override
	public final String toString() {
		final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this)
				.add("result", result)
				.add("kind", kind)
				.add("oss", executeOnOSs)
				.add("running", isRunning)
				.add("continue", continueNow);

		final String subClass = toStringSubclass();
		if (null != subClass) {
			helper.addValue(subClass);
		}

		return helper.toString();
	}

	/**
	 * @return The string value to be added to this steps toString
	 */
	@Nullable
	protected String toStringSubclass() {
		return null;
	}

	@Override
	public final boolean shouldBeExecutedOnOS(final OSType type) {
		Preconditions.checkNotNull(type);

		return executeOnOSs.contains(type);
	}

	/**
	 * Validates that the step is not currently running.
	 *
	 * @throws IllegalStateException on failure
	 */
	protected void validateNotPerforming() {
		final boolean stateConstraint = !isRunning;
		Preconditions.checkState(stateConstraint, "%s is already running.", this);
	}

	@Override
	public void run() throws ManagerStepExecutionException {
		Preconditions.checkNotNull(updateManager, "%s is missing a manager", this);

		Preconditions.checkNotNull(updateManager, "Unable to start a %s without telling him about its %s.", this, updateManager);
		// The kind matters later in isContinueNow, where an aborted manager releases every waiting
		// step except cleanup steps.
		Preconditions.checkState(!isUnknownStepKind(), "%s should have become marked as a certain kind of step before execution.", this);

		try {
			perform();
		} catch (final Throwable t) {
			LOGGER.error("Cought unhandled throwable during run of {}", this, t);
			throw new ManagerStepExecutionException(this, t);
		}
	}

	/**
	 * @return Whether the step must continue now.
	 */
	private boolean isContinueNow() {
		Preconditions.checkNotNull(updateManager, "Missing manager.");
		// Any single condition releases the wait: silent mode on the manager or on its UI manager,
		// an explicit continueNow, a finished manager, or an abort for a non-cleanup step. After
		// an abort, a cleanup step still waits.
		return updateManager.isSilentMode()
			|| updateManager.getUiManager().isSilentMode()
			|| continueNow
			|| updateManager.isDone()

			// on abort every step except the cleanup step continues
			|| (updateManager.isAborted() && !isCleanupStep());
	}

	@Override
	public void continueNow() {
		continueNow = true;
	}

	@Override
	public void waitForContinue() {
		waitForContinue(true);
	}

	@Override
	public void waitForContinue(final boolean enableContinueButton) {
		// Enabling the button gives the user a way to set the flag; a caller passing false relies
		// on another source to release the wait.
		if (enableContinueButton) {
			getManager().getUiManager().enableContinueButton();
		}

		try {
			LOGGER.debug("{} is waiting for continue.", this);
			while (!isContinueNow()) {
				Thread.sleep(SLEEP_INTERVAL_WHILE_WAITING);
			}
			// Reset so the next waitForContinue blocks again instead of passing straight through
			// on a leftover flag.
			continueNow = false;
			LOGGER.debug("{} is continueing now.", this);
		} catch(final InterruptedException e) {
			LOGGER.warn("InterruptedException thrown while {} was waiting for continue.", this, e);
		}
	}

	@VisibleForTesting
	void perform() throws ManagerStepExecutionException {
		validateNotPerforming();
		Preconditions.checkNotNull(getManager(), "Missing manager.");
		LOGGER.info("start execution of {} for {}", this, getManager());
		getManager().getSendBackInformation().rememberManagerStepExecutionBegin(getClass().getSimpleName(), Instant.now());

		final OSType os = OSUtils.getOSType();
		// A mismatched OS is only logged; the step runs regardless.
		if (!shouldBeExecutedOnOS(os)) {
			LOGGER.warn("{} should not be executed on currentOS={}", this, os);
		}

		isRunning = true;

		boolean success;
		try {
			success = executeSubclass();
		} catch (final Throwable t) {
			LOGGER.error("Cought unhandled throwable during execution of {}", this, t);
			success = false;
			isRunning = false;
			throw new ManagerStepExecutionException(this, "Cought unhandled throwable during execution of " + this, t);
		}
		LOGGER.debug("Execution of {} returned {}", this, success);

		isRunning = false;

		if (success) {
			LOGGER.info("Completed execution of {} for {} successfully.", this, getManager());
		} else {
			LOGGER.warn("{} failed during execution of {}", getManager(), this);

			// Steps whose hasIndividualErrors returns true skip this generic error, which carries
			// the step's label as its argument.
			if (!hasIndividualErrors()) {
				// generate a generic error message

				Application.ERROR_MANAGER.newErrorBuilder()
				.code(ErrorCodes.APPLICATION_MANAGERSTEP_FAILED)
				.now()
				.addArgument(getLabel())
				.build();
			}
		}

		// Stored last, so isDone turns true only after logging and any error reporting have
		// finished.
		result = Boolean.valueOf(success);
		Preconditions.checkNotNull(getResult(), "Missing result for %s", this);
	}

	@Override
	public boolean isPerforming() {
		return isRunning;
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void setManager(final UpdateManager updateManager) {
		validateNotPerforming();
		this.updateManager = Preconditions.checkNotNull(updateManager);
	}

	@Override
	@Nullable
	public UpdateManager getManager() {
		return updateManager;
	}

	@Override
	public boolean isDone() {
		return getResult() != null;
	}

	@Override
	@Nullable
	public Boolean getResult() {
		return result;
	}

	@Override
	public void markAsCleanupStep() {
		LOGGER.debug("{} has been marked as {}.", this, StepKindType.CLEANUP);
		kind = StepKindType.CLEANUP;
	}

	@Override
	public boolean isCleanupStep() {
		return kind.equals(StepKindType.CLEANUP);
	}

	@Override
	public boolean isUnknownStepKind() {
		return kind.equals(StepKindType.UNKNOWN);
	}

	@Override
	public boolean isPreStep() {
		return kind.equals(StepKindType.PRE);
	}

	@Override
	public void markAsPreStep() {
		LOGGER.debug("{} has been marked as {}.", this, StepKindType.PRE);
		kind = StepKindType.PRE;
	}

	@Override
	public boolean isPostStep() {
		return kind.equals(StepKindType.POST);
	}

	@Override
	public void markAsPostStep() {
		LOGGER.debug("{} has been marked as {}.", this, StepKindType.POST);
		kind = StepKindType.POST;
	}

	@Override
	public void markAsDone() {
		// Counts the step as done and successful without executing it, since result is no longer
		// null.
		result = Boolean.TRUE;
	}
}
