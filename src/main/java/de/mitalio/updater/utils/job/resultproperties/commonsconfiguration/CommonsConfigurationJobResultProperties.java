package de.mitalio.updater.utils.job.resultproperties.commonsconfiguration;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.updater.utils.job.resultproperties.JobResultProperties;
import de.mitalio.updater.utils.job.resultproperties.ResultPropertiesKeyType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.PropertiesConfiguration;

final class CommonsConfigurationJobResultProperties implements JobResultProperties {
	private final PropertiesConfiguration properties;

	private static String checkKey(final String key) {
		Preconditions.checkNotNull(key, "missing key");
		for (final ResultPropertiesKeyType propertyKey : ResultPropertiesKeyType.values()) {
			Preconditions.checkArgument(!key.equals(propertyKey.getKey()), "%s is a locked key type", key);
		}
		return key;
	}

	public CommonsConfigurationJobResultProperties(final Path resultFile) throws ConfigurationException {
		Preconditions.checkNotNull(resultFile, "missing resultFile");
		Preconditions.checkArgument(Files.isRegularFile(resultFile), "%s is no regular file", resultFile);

		this.properties = new PropertiesConfiguration(resultFile.toFile());
		this.properties.setAutoSave(true);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).toString();
	}

	/**
	 * @return the status
	 */
	@Override
	public de.mitalio.updater.utils.job.JobStateType getStatus() {
		return JobStateType.getByCode(this.properties.getInt(ResultPropertiesKeyType.STATUS.getKey(), JobStateType.NOT_EXECUTED.getCode()));
	}

	/**
	 * @return the status message, may have been corrupted from last setting
	 */
	@Override
	public String getStatusMessage() {
		return this.properties.getString(ResultPropertiesKeyType.STATUSMESSAGE.getKey(), "");
	}

	/**
	 * Sets the new status.
	 * 
	 * @param newStatus new status for this properties
	 */
	@Override
	public void setStatus(final de.mitalio.updater.utils.job.JobStateType newStatus) {
		Preconditions.checkNotNull(newStatus, "missing status");
		this.properties.setProperty(ResultPropertiesKeyType.STATUS.getKey(), newStatus.getCode());
	}

	/**
	 * sets the status message, whose value corresponds to {@link #getStatus()}
	 *
	 * @param statusMessage new status message
	 */
	@Override
	public void setStatusMessage(final String statusMessage) {
		Preconditions.checkNotNull(statusMessage, "missing statusMessage");
		this.properties.setProperty(ResultPropertiesKeyType.STATUSMESSAGE.getKey(), statusMessage);
	}

	/**
	 * sets a new value for a given key
	 * 
	 * @param key key to use for result property
	 * @param value value for the result property
	 */
	@Override
	public void set(final String key, final String value) {
		checkKey(key);
		Preconditions.checkNotNull(value, "missing value");
		this.properties.setProperty(key, value);
	}

	/**
	 * sets a new integer value for a given key
	 * 
	 * @param key key to use for result property
	 * @param value integer value for the result property
	 */
	@Override
	public void set(final String key, final int value) {
		checkKey(key);
		this.properties.setProperty(key, value);
	}

	/**
	 * sets a new double value for a given key
	 * 
	 * @param key key to use for result property
	 * @param value double value for the result property
	 */
	@Override
	public void set(final String key, final double value) {
		checkKey(key);
		this.properties.setProperty(key, value);
	}

	/**
	 * sets a new long value for a given key
	 * 
	 * @param key key to use for result property
	 * @param value long value for the result property
	 */
	@Override
	public void set(final String key, final long value) {
		checkKey(key);
		this.properties.setProperty(key, value);
	}

	/**
	 * sets a new float value for a given key
	 *
	 * @param key key to use for result property
	 * @param value float value for the result property
	 */
	@Override
	public void set(final String key, final float value) {
		checkKey(key);
		this.properties.setProperty(key, value);
	}

	/**
	 * sets a new boolean value for a given key
	 * 
	 * @param key key to use for result property
	 * @param value {@link Boolean} value for the result property
	 */
	@Override
	public void set(final String key, final boolean value) {
		checkKey(key);
		this.properties.setProperty(key, value);
	}

	/**
	 * returns the mapped string value for a given <code>key</code>.
	 * 
	 * @param key label to use to get a value
	 * @return value - Optional.empty() otherwise
	 *         <b>or </b> an empty string
	 */
	@Override
	public Optional<String> getString(final String key) {
		checkKey(key);
		this.properties.reload();
		if (this.properties.containsKey(key)) {
			return Optional.of(this.properties.getString(key));
		} else {
			return Optional.empty();
		}
	}

	/**
	 * returns the mapped integer value for a given <code>key</code>.
	 * 
	 * @param key label to use to get a value
	 * @return value - Optional.empty() otherwise
	 */
	@Override
	public Optional<Integer> getInteger(final String key) throws NumberFormatException {
		checkKey(key);
		this.properties.reload();
		try {
			if (this.properties.containsKey(key)) {
				return Optional.of(this.properties.getInt(key));
			}
			return Optional.empty();
		} catch (final ConversionException e) {
			throw new NumberFormatException("invalid integer: " + this.properties.getString(key));
		}
	}

	/**
	 * returns the mapped long value for a given <code>key</code>.
	 *
	 * @param key label to use to get a value
	 * @return value - Optional.empty() otherwise
	 */
	@Override
	public Optional<Long> getLong(final String key) throws NumberFormatException {
		checkKey(key);
		this.properties.reload();
		try {
			if (this.properties.containsKey(key)) {
				return Optional.of(this.properties.getLong(key));
			}

			return Optional.empty();
		} catch (final ConversionException e) {
			throw new NumberFormatException("invalid long: " + this.properties.getString(key));
		}
	}

	/**
	 * returns the mapped float value for a given <code>key</code>.
	 *
	 * @param key label to use to get a value
	 * @return value - Optional.empty() otherwise
	 */
	@Override
	public Optional<Float> getFloat(final String key) throws NumberFormatException {
		checkKey(key);
		this.properties.reload();
		try {
			if (this.properties.containsKey(key)) {
				return Optional.of(this.properties.getFloat(key));
			}

			return Optional.empty();
		} catch (final ConversionException e) {
			throw new NumberFormatException("invalid float: " + this.properties.getString(key));
		}
	}

	/**
	 * returns the mapped double value for a given <code>key</code>.
	 *
	 * @param key label to use to get a value
	 * @return value - Optional.empty() otherwise
	 */
	@Override
	public Optional<Double> getDouble(final String key) throws NumberFormatException {
		checkKey(key);
		this.properties.reload();
		try {
			if (this.properties.containsKey(key)) {
				return Optional.of(this.properties.getDouble(key));
			}

			return Optional.empty();
		} catch (final ConversionException e) {
			throw new NumberFormatException("invalid double: " + this.properties.getString(key));
		}
	}

	/**
	 * returns the mapped boolean value for a given <code>key</code>.
	 * 
	 * @param key label to use to get a value
	 * @return value of the boolean - Optional.empty() otherwise
	 *
	 * @throws BooleanFormatException in case the property value is not a boolean
	 */
	@Override
	public Optional<Boolean> getBoolean(final String key) {
		checkKey(key);
		this.properties.reload();
		try {
			return Optional.of(this.properties.getBoolean(key));
		} catch (final NoSuchElementException e) {
			return Optional.empty();
		} catch (final ConversionException e) {
			throw new BooleanFormatException(e);
		}
	}

	/**
	 * returns the file bound to this instance
	 * 
	 * @return properties file handled
	 */
	@Override
	public Path getFile() {
		return this.properties.getFile().toPath();
	}

}
