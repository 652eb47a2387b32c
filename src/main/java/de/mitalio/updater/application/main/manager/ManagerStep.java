/*
 * Contract for one step run by the update manager: its name and label, the OS check, pausing and
 * continuing, the pre, post and cleanup kinds, completion and result state, and run, which signals
 * failure with ManagerStepExecutionException.
 */
package de.mitalio.updater.application.main.manager;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.utils.I18N;
import de.mitalio.utils.OSType;

public interface ManagerStep {

	/**
	 * Shared localisation bundle named managerstep; the steps in this package look up their labels
	 * through it.
	 */
	public static final I18N<ApplicationI18NKeyType> I18N = new I18N<ApplicationI18NKeyType>("managerstep");

	boolean shouldBeExecutedOnOS(OSType os);

	void continueNow();

	void waitForContinue();

	void waitForContinue(boolean enableContinueButton);

	String getName();

	String getLabel();

	void setManager(UpdateManager manager);

	UpdateManager getManager();

	boolean isDone();

	Boolean getResult();

	boolean isPerforming();

	boolean isUnknownStepKind();

	boolean isPreStep();

	void markAsPreStep();

	boolean isPostStep();

	void markAsPostStep();

	boolean isCleanupStep();

	void markAsCleanupStep();

	/**
	 * The steps here return true when they build their own error codes and false when they build
	 * none.
	 */
	boolean hasIndividualErrors();

	void markAsDone();

	void run() throws ManagerStepExecutionException;
}
