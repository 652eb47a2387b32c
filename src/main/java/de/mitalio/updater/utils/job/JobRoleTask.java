package de.mitalio.updater.utils.job;

/**
 * Gemeinsame Basis der Tasks einer {@link JobRole}.
 */
public interface JobRoleTask {

	/**
	 * Liefert, ob der Task verpflichtend ist.
	 * 
	 * @return Standardmäßig {@code true}.
	 */
	default boolean isMandatory() {
		// Tasks count as mandatory unless an implementation overrides this.
		return true;
	}
}
