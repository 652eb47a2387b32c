package de.mitalio.updater.application.main.manager;

/**
 * Type of the environment to install
 * 
 */
public enum EnvironmentOption {

	/**
	 * snapshot
	 */
	SNAPSHOT,
	/**
	 * preliminary
	 */
	VORABVERSION,
	/**
	 * release
	 */
	RELEASE;
}
