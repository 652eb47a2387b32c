/*
 * Enumerates the outcomes a job step can report, each with a numeric code, a German label, a
 * success flag and a priority. A code map and a priority-ordered set are built once at class load.
 * The query methods group states by phase (backup, run, revert, error) and derive whether a phase
 * counts as completed; JobStateValidations uses them to accept or reject states around each task.
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Mögliche Zustände, welche durch den UpdateJob angenommen werden können.
 */
public enum JobStateType {

	/**
	 * Codes group by phase: negatives are errors, 0 is not executed, 1 to 3 run, 11 to 13 revert,
	 * 21 to 24 backup, the last digit being 1 succeeded, 2 with warnings, 3 failed.
	 */
	ERROR_AFTERBACKUP(
			-2,
			"Unerwarteter Fehler (Backup vorhanden)",
			false,
			0),
	ERROR(
			-1,
			"Unerwarteter Fehler",
			false,
			0),

	NOT_EXECUTED(
			0,
			"Teilaufgabe nicht ausgeführt",
			false,
			0),

	RUN_SUCCEEDED(
			1,
			"Ausführung erfolgreich abgeschlossen",
			true,
			3),
	RUN_SUCCEEDED_WITH_WARNINGS(
			2,
			"Ausführung mit Warnungen erfolgreich abgeschlossen",
			true,
			2),
	RUN_FAILED(
			3,
			"Ausführung fehlgeschlagen",
			false,
			1),

	REVERT_SUCCEEDED(
			11,
			"Rücksetzung erfolgreich abgeschlossen",
			true,
			3),
	REVERT_SUCCEEDED_WITH_WARNINGS(
			12,
			"Rücksetzung mit Warnungen erfolgreich abgeschlossen",
			true,
			2),
	REVERT_FAILED(
			13,
			"Rücksetzung fehlgeschlagen",
			false,
			1),

	BACKUP_SUCCEEDED(
			21,
			"Backup erfolgreich abgeschlossen",
			true,
			3),
	BACKUP_SUCCEEDED_WITH_WARNINGS(
			22,
			"Backup mit Warnungen erfolgreich abgeschlossen",
			true,
			2),
	BACKUP_FAILED(
			23,
			"Backup fehlgeschlagen",
			false,
			1),
	BACKUP_SKIPPED(
			24,
			"Backup übersprungen",
			true,
			4);

	private static final Map<Integer, JobStateType> STATES_MAPPED_BY_CODE;

	private static final Set<JobStateType> VALUES_BY_PRIORITY;

	static {
		// ImmutableMap.Builder fails on duplicate keys when built, so two constants sharing a code
		// would break class initialization.
		ImmutableMap.Builder<Integer, JobStateType> statesMappedByCodeBuilder = ImmutableMap.builder();

		for (JobStateType state : values())
			statesMappedByCodeBuilder.put(state.getCode(), state);

		STATES_MAPPED_BY_CODE = statesMappedByCodeBuilder.build();

		// values() returns a fresh array, so sorting it leaves the declaration order of the enum
		// untouched.
		JobStateType[] values = values();

		// Arrays.sort on objects is stable, so ties keep declaration order: the set starts
		// ERROR_AFTERBACKUP, ERROR, NOT_EXECUTED (priority 0) and ends with BACKUP_SKIPPED (4).
		Arrays.sort(values, (v1, v2) -> v1.priority - v2.priority);

		VALUES_BY_PRIORITY = ImmutableSet.copyOf(values);
	}

	/**
	 * Liefert alle möglichen {@link JobStateType JobStateTypes} aufsteigend nach {@link #priority} sortiert.
	 * 
	 * @return Alle möglichen {@link JobStateType JobStateTypes} aufsteigend nach {@link #priority} sortiert.
	 */
	public static Set<JobStateType> valuesByPriority() {
		return VALUES_BY_PRIORITY;
	}

	/**
	 * Unknown codes such as 4 or 14 raise IndexOutOfBoundsException rather than returning null.
	 */
	public static JobStateType getByCode(int code) throws IndexOutOfBoundsException {
		if (STATES_MAPPED_BY_CODE.containsKey(code))
			return STATES_MAPPED_BY_CODE.get(code);
		else
			throw new IndexOutOfBoundsException("invalid state code: " + code);
	}

	private final int code;

	private final String label;

	/**
	 * Hohe Werte repräsentieren analog Erfolg, niedrige Werte analog Misserfolg.
	 */
	private final int priority;

	private final boolean success;

	private JobStateType(int code, String label, boolean success, int priority) {
		this.code = code;
		this.label = Preconditions.checkNotNull(label, "missing label");
		this.success = success;
		this.priority = priority;
	}

	public boolean isNotExecuted() {
		return equals(NOT_EXECUTED);
	}

	public boolean isBackupCompleted() {
		// && binds tighter than ||, so this is true for a successful backup including
		// BACKUP_SKIPPED, for every run or revert state even when failed, and for
		// ERROR_AFTERBACKUP; e.g. RUN_FAILED yields true, BACKUP_FAILED false.
		return isBackup() && isSuccess() || isRun() || isRevert() || isErrorAfterBackup();
	}

	public boolean isRevertCompleted() {
		return isRevert() && isSuccess();
	}

	public boolean isRunCompleted() {
		// Every revert state counts, including REVERT_FAILED, while of the run states only the two
		// successful ones do.
		return isRun() && isSuccess() || isRevert();
	}

	public boolean isExecuted() {
		// Failed phase states still count as executed; only NOT_EXECUTED and the two error states
		// do not.
		return !isNotExecuted() && !isError();
	}

	public boolean isBackup() {
		switch (this) {
			case BACKUP_FAILED:
			case BACKUP_SKIPPED:
			case BACKUP_SUCCEEDED:
			case BACKUP_SUCCEEDED_WITH_WARNINGS:
				return true;
			default:
				return false;
		}
	}

	public boolean isRevert() {
		switch (this) {
			case REVERT_FAILED:
			case REVERT_SUCCEEDED:
			case REVERT_SUCCEEDED_WITH_WARNINGS:
				return true;
			default:
				return false;
		}
	}

	public boolean isRun() {
		switch (this) {
			case RUN_FAILED:
			case RUN_SUCCEEDED:
			case RUN_SUCCEEDED_WITH_WARNINGS:
				return true;
			default:
				return false;
		}
	}

	public boolean isError() {
		switch (this) {
			case ERROR:
			case ERROR_AFTERBACKUP:
				return true;
			default:
				return false;
		}
	}

	public boolean isErrorAfterBackup() {
		switch (this) {
			case ERROR_AFTERBACKUP:
				return true;
			default:
				return false;
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailed() {
		return !success;
	}

	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
}
