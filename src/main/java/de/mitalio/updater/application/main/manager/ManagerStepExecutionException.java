/*
 * Checked exception thrown from ManagerStep.run that always carries the step it came from. Every
 * constructor rejects a null step, and both getMessage and toString include that step.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

public class ManagerStepExecutionException extends Exception {

	/**
	 * Never null; each constructor checks it.
	 */
	private final ManagerStep managerStep;

	public ManagerStepExecutionException(ManagerStep step) {
		super();
		this.managerStep = Preconditions.checkNotNull(step, "missing manager step");
	}

	public ManagerStepExecutionException(ManagerStep step, String message) {
		super(message);
		this.managerStep = Preconditions.checkNotNull(step, "missing manager step");
	}

	public ManagerStepExecutionException(ManagerStep step, String message, Throwable cause) {
		super(message, cause);
		this.managerStep = Preconditions.checkNotNull(step, "missing manager step");
	}

	/**
	 * With only a cause, Throwable derives the message from the cause's toString, so getMessage
	 * starts with that text.
	 */
	public ManagerStepExecutionException(ManagerStep step, Throwable cause) {
		super(cause);
		this.managerStep = Preconditions.checkNotNull(step, "missing manager step");
	}

	@Override
	public final String toString() {
		// getLocalizedMessage goes through getMessage by default, so the message here normally
		// already ends with the step suffix.
		final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this).add("managerstep", this.managerStep);
		final String message = this.getLocalizedMessage();
		if (message != null) {
			helper.add("message", message);
		}
		return helper.toString();
	}

	@Override
	public final String getMessage() {
		// The super message is concatenated as is; when none was given, the result starts with the
		// text null before the tab and step part.
		return super.getMessage() + "\t[ManagerStep: '" + this.managerStep + "']";
	}
}
