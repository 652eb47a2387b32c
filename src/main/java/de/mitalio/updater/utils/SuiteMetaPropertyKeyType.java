/*
 * Names the property keys of a suite's metadata; getKey(String) builds per-item keys by appending
 * a suffix to a constant's base key.
 */
package de.mitalio.updater.utils;

public enum SuiteMetaPropertyKeyType {

	DESCRIPTION("description"),
	LABEL("label"),
	MIN_UPDATERVERSION("min.updaterversion"),
	MAX_UPDATERVERSION("max.updaterversion"),
	SUITEVERSION("suiteversion"),

	/**
	 * SUITELABEL has the same key "label" as LABEL, so both read the same property.
	 */
	SUITEIDENTIFIER("suite"),
	SUITELABEL("label"),

	NR_JOBS("nr.jobs"),
	NR_DOCS("nr.docs"),
	REQUIRES_RESTART("requires.restart"),

	SENDBACK_SCHEMA("sendback.schema"),
	SENDBACK_HOST("sendback.host"),
	SENDBACK_PORT("sendback.port"),
	SENDBACK_PATH("sendback.path"),
	SENDBACK_USER("sendback.user"),
	SENDBACK_PASSWORD("sendback.password"),

	MESSAGE_FAIL("message.fail"),
	MESSAGE_SUCCESS("message.success"),

	PARAMETER_DEFINITION_TYPE("parameter.definition.type"),
	PARAMETER_DEFINITION_DEFAULT("parameter.definition.default"),
	PARAMETER_DEFINITION_LABEL("parameter.definition.label"),
	PARAMETER_DEFINITION_CAPTION("parameter.definition.caption"),
	PARAMETER_DEFINITION_DESCRIPTION("parameter.definition.description"),
	PARAMETER_DEFINITION_RANGE("parameter.definition.range");

	private String key;

	private SuiteMetaPropertyKeyType(String key) {
		this.key = key;
	}

	/**
	 * Adds a dot unless the trimmed suffix starts with one:
	 * PARAMETER_DEFINITION_TYPE.getKey("foo") and getKey(" .foo") both give
	 * "parameter.definition.type.foo", and "" gives "parameter.definition.type.". A null suffix
	 * throws a NullPointerException.
	 */
	public String getKey(String suffix) {
		if (!suffix.trim().startsWith(".")) {
			return getKey() + "." + suffix.trim();
		} else {
			return getKey() + suffix.trim();
		}
	}

	public String getKey() {
		return this.key.trim();
	}

}
