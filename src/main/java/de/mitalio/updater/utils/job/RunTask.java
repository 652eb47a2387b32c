package de.mitalio.updater.utils.job;

import de.mitalio.updater.utils.job.exception.RunFailedException;

/**
 * Führt den Task für die lokale Instanz aus.
 *
 * @param <T>
 *            Benötigte Laufzeit für die Ausführung des Tasks.
 */
public interface RunTask<T extends TaskRuntime> extends JobRoleTask {

	/**
	 * Führt den Task aus.
	 * 
	 * @throws RunFailedException
	 *             Falls die Ausführung aufgrund eines bekannten Fehlers fehlschlägt.
	 */
	public abstract JobStateType executeRun(T runtime) throws RunFailedException;
}
