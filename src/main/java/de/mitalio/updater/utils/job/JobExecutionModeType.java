/*
 * Names the three modes a job runs in: backup, run and revert.
 */
package de.mitalio.updater.utils.job;

public enum JobExecutionModeType {
	BACKUP,
	RUN,
	REVERT;
}
