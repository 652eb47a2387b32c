package de.mitalio.updater.utils.job.properties4jobs;

import com.google.common.base.Preconditions;

import de.mitalio.utils.SocketUtils;

/**
 * Fields have no setters and are assigned only after validation, so every instance holds a port
 * inside SocketUtils.IANA_VALID_PORT_RANGE and a timeout of at least 1.
 */
public final class DataProvisioningSettings {

	/** Port at which the internal server is listening. */
	private int dataProvisionPort;
	/** How long the internal server should try to provide the data. */
	private long dataProvisionTimeout;

	/**
	 * Default constructor.
	 *
	 * @param dataProvisionPort
	 *            {@link #dataProvisionPort}
	 * @param dataProvisionTimeout
	 *            {@link #dataProvisionTimeout}
	 */
	public DataProvisioningSettings(final int dataProvisionPort, final long dataProvisionTimeout) {
		// preconditions
		Preconditions.checkArgument(SocketUtils.IANA_VALID_PORT_RANGE.contains(dataProvisionPort),
				"dataProvisionPort not in range %s", SocketUtils.IANA_VALID_PORT_RANGE);
		Preconditions.checkArgument(dataProvisionTimeout > 0, "dataProvisionTimeout must be > 0: %s", dataProvisionTimeout);

		// Both checks throw IllegalArgumentException before any field is assigned, so no
		// half-built instance escapes.
		this.dataProvisionPort = dataProvisionPort;
		this.dataProvisionTimeout = dataProvisionTimeout;
	}

	/**
	 * {@link #dataProvisionPort}.
	 *
	 * @return {@link #dataProvisionPort}
	 */
	public final int getDataProvisionPort() {
		return this.dataProvisionPort;
	}

	/**
	 * {@link #dataProvisionTimeout}.
	 *
	 * @return {@link #dataProvisionTimeout}
	 */
	public final long getDataProvisionTimeout() {
		return this.dataProvisionTimeout;
	}
}
