package de.mitalio.updater.utils.job.properties4jobs;

import java.util.ArrayList;
import java.util.List;

/**
 * Each key string is written verbatim to properties files and matched exactly when they are read.
 * Renaming a key makes older files fail to load, because the reading constructor rejects any key
 * that is unknown and lacks the "job." prefix.
 */
public enum Properties4JobSystemKeyType {

	/** {@link OSType}. */
	CURRENT_OS("system.currentOS"), //
	/** {@link Path} pointing to updater's data-directory (not job's directory). */
	DATA_DIRECTORY("system.data"), //
	/** {@link Path} pointing to path of java for running jar files. */
	JAVA_JAR_EXECUTION_EXECUTABLE("system.java"), //
	/** Required VM-Args of the current job. */
	VM_ARGS("system.vmargs"),
	/**
	 * Port, which must be used for supplying data only.
	 */
	DATAPROVISION_PORT("system.dataprovision.port"),

	/** Timeout for data-provisioning. */
	DATAPROVISION_TIMEOUT("system.dataprovision.timeout"),

	/** {@link Integer} port at which the updater listens for messages. */
	MESSAGE_PORT("system.message.port"),

	/** {@link Boolean} Whether this job should be silent. */
	SILENT_MODE("system.silent"),

	/** {@link String} Optional UN of the admin user. */
	ADMIN_USER_NAME("system.admin.usrname"),

	;// --> enum end

	/**
	 * All {@link Properties4JobSystemKeyType#getKey()} in a List&lt;{@link String}&gt;.
	 */
	private static final List<String> KEY_VALUE_LIST = new ArrayList<String>() {
		private static final long serialVersionUID = -5641470914469896748L;
		{
			for (final Properties4JobSystemKeyType key : Properties4JobSystemKeyType.values()) {
				add(key.getKey());
			}
		}
	};
	/** Key within a properties file. */
	private String key;

	/**
	 * Key within properties file.
	 *
	 * @return {@link #key}
	 *
	 */
	public String getKey() {
		return this.key;
	}

	private Properties4JobSystemKeyType(final String key) {
		this.key = key;
	}

	/**
	 * Return the key having the given key.
	 *
	 * @param keyvalue
	 *            value of {@link Properties4JobSystemKeyType#getKey()}
	 * @return {@link Properties4JobSystemKeyType} having the given value as key and {@code null} if the given keyvalue does not match any.
	 */
	public static Properties4JobSystemKeyType getProperties4JobSystemKeyForKeyValue(final String keyvalue) {
		// Linear scan that stops at the first match. A null keyvalue throws NullPointerException,
		// and an unknown one returns null.
		Properties4JobSystemKeyType key = null;
		for (int keyIndex = 0; key == null && keyIndex < Properties4JobSystemKeyType.values().length; keyIndex++) {
			final Properties4JobSystemKeyType propertyKey = Properties4JobSystemKeyType.values()[keyIndex];
			if (keyvalue.equals(propertyKey.getKey())) {
				key = propertyKey;
			}
		}
		return key;
	}

	/**
	 * Return all possible keys as {@link List}.
	 *
	 * @return all possible keys as {@link List}
	 */
	public static List<String> getKeyValuesAsList() {
		return KEY_VALUE_LIST;
	}
}
