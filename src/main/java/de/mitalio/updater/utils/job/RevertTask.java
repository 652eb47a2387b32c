package de.mitalio.updater.utils.job;

import de.mitalio.updater.utils.job.exception.RevertFailedException;

/**
 * Führt das Revert der Backup Operation für die lokale Instanz eines Tasks aus. Ermöglicht das Zurücksetzen des
 * durch den Task veränderten Systems auf den Stand von vor dem {@link RunTask}.
 */
public interface RevertTask<T extends TaskRuntime> extends JobRoleTask {

	/**
	 * Führt das Revert der Backup Operation für die lokale Instanz eines Tasks aus.
	 * 
	 * @throws RevertFailedException
	 *             Falls das Revert aufgrund eines bekannten Fehlers fehlschlägt.
	 */
	public JobStateType executeRevert(T runtime) throws RevertFailedException;
}
