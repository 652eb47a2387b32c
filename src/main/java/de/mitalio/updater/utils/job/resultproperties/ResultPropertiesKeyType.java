package de.mitalio.updater.utils.job.resultproperties;

/** enum of all used metric job result type keys written into result.properties
 * 
 * 
 */
public enum ResultPropertiesKeyType {
	/** property key to determine (as integer value) the {@link de.mitalio.updater.utils.job.JobStateType} */
	STATUS("status"),
	/** property key to determine (as string message) to explain the {@link #STATUS} */
	STATUSMESSAGE("statusmessage");

	/** properties key to be used */
	private String key;

	/**
	 * constructs an instance of {@link ResultPropertiesKeyType}
	 * 
	 * @param propertiesKey properties key to be used for this type
	 */
	private ResultPropertiesKeyType(final String propertiesKey) {
		this.key = propertiesKey;
	}

	/**
	 * returns the properties key
	 * 
	 * @return properties key used for this type
	 */
	public String getKey() {
		return key;
	}
}
