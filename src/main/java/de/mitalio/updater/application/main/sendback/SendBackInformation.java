/*
 * Read-only view of one updater run. It covers per-job state with timestamped history, when each
 * manager step began, operating system and Java details, directories, locale, errors, overall
 * outcome flags and transferred-byte statistics. The updateJobExecutionInformationState,
 * initJobExecutionInformation and rememberManagerStepExecutionBegin methods write to it, and the
 * getters read back the recorded data.
 */
package de.mitalio.updater.application.main.sendback;

import com.google.common.base.Optional;

import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.utils.OSType;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.annotation.Nullable;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.joda.time.Instant;

public interface SendBackInformation {

	/**
	 * state and stateMessage may be null for a state change without a known state or message.
	 */
	void updateJobExecutionInformationState(final String identifier, @Nullable final JobStateType state, @Nullable final String stateMessage);

	/**
	 * Registers a job under its identifier with a display label, before any state updates for that
	 * identifier.
	 */
	void initJobExecutionInformation(String identifier, String label);

	void rememberManagerStepExecutionBegin(String identifier, Instant beginOfExecution);

	List<JobExecutionInformation> getJobExecutionInformation();

	Map<String, Instant> getManagerStepExecutionBeginsByIdentifier();

	OSType getOSType();

	String getOSVersion();

	String getOSArchitecture();

	String getJavaVersion();

	Path getAppDataDirectory();

	Path getUserDataDirectory();

	Path getUserHomeDirectory();

	Locale getUserLocale();

	Optional<String> getAdminUserName();

	Set<de.mitalio.updater.application.main.errors.Error> getOccuredErrors();

	Set<Integer> getOccuredErrorCodes();

	Optional<String> getMacAddress();

	ArtifactVersion getUpdaterApplicationVersion();

	SuiteInformation getSuiteInformation();

	boolean hasPassedPreSteps();

	boolean hasBeenAborted();

	boolean hasFailed();

	boolean hasNotFailed();

	long getTotalProvidedBytes();

	long getAverageProvidedBytesPerSecond();

	/**
	 * Snapshot of one job's last known state. Its history is a map of earlier snapshots sorted by
	 * their Instant keys.
	 */
	interface JobExecutionInformation {

		String getIdentifier();

		String getLabel();

		Instant getLastUpdateTimestamp();

		Optional<String> getLastKnownStateMessage();

		Optional<JobStateType> getLastKnownState();

		SortedMap<Instant, JobExecutionInformation> getHistory();

		Optional<JobExecutionInformation> getPreviousHistoryEntry();

		/**
		 * Flattens this entry into a single properties value, with history entries divided by the
		 * given separator.
		 */
		String toPropertiesValue(final String historySeparator);
	}
}
