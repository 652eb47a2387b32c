package de.mitalio.updater.utils.job.resultproperties;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.job.JobStateType;

import java.nio.file.Path;
import java.util.Optional;

/** Property Store for Job Result Properties, which may return values from execution
 * 
 * <p>
 * Job Result Properties are handled by commons configuration API
 * </p>
 *
 */
public interface JobResultProperties {
	/**
	 * returns the properties' file
	 * 
	 * @return properties' file this instance is bound to
	 */
	public Path getFile();

	/**
	 * returns the job result's production status
	 * 
	 * @return the status
	 */
	public de.mitalio.updater.utils.job.JobStateType getStatus();

	/**
	 * sets the new properties' status
	 * 
	 * @param newStatus
	 *            new status for this properties
	 */
	public void setStatus(de.mitalio.updater.utils.job.JobStateType newStatus);

	/**
	 * returns the additional status message for this job properties
	 * 
	 * <p>
	 * <b>Hint:</b> for results only
	 * </p>
	 *
	 * @return the status message, may have been corrupted from last setting. Similar to {@link #getStatus()}, the accountable entity should have checked it and returned the appropriate value
	 */
	public String getStatusMessage();

	/**
	 * sets the status message, whose value corresponds to {@link #getStatus()}
	 * 
	 * <p>
	 * <b>Hint:</b> for results only
	 * </p>
	 *
	 * @param message
	 *            new status message
	 */
	public void setStatusMessage(String message);

	/**
	 * returns the plain value to process
	 * 
	 * @param key
	 *            label to use to get a value
	 * @return value as String, if found - empty otherwise. The value may be empty.
	 */
	public Optional<String> getString(final String key);

	/**
	 * returns the integer value to process
	 * 
	 * @param key
	 *            label to use to get a value
	 * @return value as integer, if found - empty otherwise
	 * @throws NumberFormatException
	 *             whenever a value for key <code>key</code> cannot be taken as an integer, unless there is no value
	 */
	public Optional<Integer> getInteger(final String key) throws NumberFormatException;

	/**
	 * returns the long value to process
	 * 
	 * @param key
	 *            label to use to get a value
	 * @return value as long, if found - empty otherwise
	 * @throws NumberFormatException
	 *             whenever a value for key <code>key</code> cannot be taken as a long, unless there is no value
	 * 
	 */
	public Optional<Long> getLong(final String key) throws NumberFormatException;

	/**
	 * returns the float value to process
	 * 
	 * @param key
	 *            label to use to get a value
	 * @return value as float, if found - empty otherwise
	 * @throws NumberFormatException
	 *             whenever a value for key <code>key</code> cannot be taken as a float, unless there is no value
	 */
	public Optional<Float> getFloat(final String key) throws NumberFormatException;

	/**
	 * returns the double value to process
	 * 
	 * @param key
	 *            label to use to get a value
	 * @return value as double, if found - empty otherwise
	 * @throws NumberFormatException
	 *             whenever a value for key <code>key</code> cannot be taken as a double, unless there is no value
	 */
	public Optional<Double> getDouble(final String key) throws NumberFormatException;

	/**
	 * returns the boolean value to process.
	 * 
	 * @param key
	 *            label to use to get a value
	 * @return value as boolean, if found - empty otherwise
	 * @throws BooleanFormatException
	 *             whenever a value for key <code>key</code> cannot be taken as a boolean, unless there is no value
	 */
	public Optional<Boolean> getBoolean(final String key) throws BooleanFormatException;

	/**
	 * internal exception for invalid boolean property paths or values
	 *
	 */
	public final static class BooleanFormatException extends IllegalArgumentException {
		private static final long serialVersionUID = 2441630291267333767L;

		/**
		 * @param cause non-<code>NULL</code>-cause
		 */
		public BooleanFormatException(final Throwable cause) {
			super(Preconditions.checkNotNull(cause, "missing cause"));
		}
	}

	/**
	 * sets a new value for a given key
	 * 
	 * @param key
	 *            key to use for result property
	 * @param value
	 *            value for the result property
	 */
	public void set(final String key, final String value);

	/**
	 * sets a new integer value for a given key
	 * 
	 * @param key
	 *            key to use for result property
	 * @param value
	 *            value for the result property
	 */
	public void set(final String key, final int value);

	/**
	 * sets a new long value for a given key
	 * 
	 * @param key
	 *            key to use for result property
	 * @param value
	 *            value for the result property
	 */
	public void set(final String key, final long value);

	/**
	 * sets a new float value for a given key
	 * 
	 * @param key
	 *            key to use for result property
	 * @param value
	 *            value for the result property
	 */
	public void set(final String key, final float value);

	/**
	 * sets a new double value for a given key
	 * 
	 * @param key
	 *            key to use for result property
	 * @param value
	 *            value for the result property
	 */
	public void set(final String key, final double value);

	/**
	 * sets a new boolean value for a given key
	 * 
	 * @param key
	 *            key to use for result property
	 * @param value
	 *            value for the result property
	 */
	public void set(final String key, final boolean value);
}
