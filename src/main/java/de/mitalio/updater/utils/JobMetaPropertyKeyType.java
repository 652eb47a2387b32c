/*
 * Names the property keys of a job's metadata; each constant carries the literal key string that
 * getKey returns, some dotted such as "jar.filename".
 */
package de.mitalio.updater.utils;

public enum JobMetaPropertyKeyType {

	TYPE("type"),
	IDENTIFIER("identifier"),
	SUPPORTED_OSS("supportedOSs"),
	LABEL("label"),
	DESCRIPTION("description"),
	VERSION("version"),
	REQUIRED_DOIS("requiredDOIs"),
	JAR_FILE("jar.filename"),
	JAR_VMARGS("jar.vmargs"),
	SCRIPT_BATCH_FILE("script.bat.filename"),
	SCRIPT_SHELL_FILE("script.sh.filename"),
	INITIAL_STATUSMESSAGE("statusmessage.initial"),
	BACKUP_ENABLED("backup.enabled");

	private String key;

	private JobMetaPropertyKeyType(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

}
