/*
 * Holds a job's settings as two string maps: system properties under the fixed keys of
 * Properties4JobSystemKeyType, and job properties stored without their "job." prefix. One
 * constructor loads both maps from an existing properties file and rejects any other key; the
 * other fills only the system map from settings objects and leaves the file field null until
 * updateProperties4jobsFile writes and checks the file. The typed getters parse the stored strings
 * on every call and give an empty Optional, or null for two of them, when a key is absent. Writing
 * adds the prefix back, so a written file can be read again by the first constructor.
 */
package de.mitalio.updater.utils.job.properties4jobs;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.utils.OSType;

import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.SerializationException;
import org.apache.commons.lang.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link Properties4Jobs}.<br/>
 *
 */
public class Properties4JobImpl implements Properties4Jobs, Serializable {

	/** SVUID. */
	private static final long serialVersionUID = -8170606118780764282L;
	/** Logger. */
	public static final Logger LOGGER = LoggerFactory.getLogger(Properties4JobImpl.class);
	/** Start value for hash-code calculation. */
	private static final int HASH_CODE_START = 7;
	/** Multiplication factor for hash-code calculation. */
	private static final int HASH_CODE_FACTOR = 31;
	/** The file which contains the properties. */
	private File file;
	/** {@link #targetFileLocation}. */
	private final File targetFileLocation;
	/** All properties, which are provided the system. */
	private Map<String, String> systemPropertiesMap;
	/** All properties, which are processed by the job. */
	private Map<String, String> jobPropertiesMap;

	/**
	 * Constructor. Reads all information from the given properties-file. This file must be written using the Properties4JobImpl-format.
	 *
	 * @param sourceFile
	 *            {@link File} containing all relevant information.
	 *
	 * @see Properties4Jobs
	 */
	public Properties4JobImpl(final Path sourceFile) {
		super();
		// init
		this.systemPropertiesMap = new HashMap<>();
		this.jobPropertiesMap = new HashMap<>();
		// preconditions
		Preconditions.checkNotNull(sourceFile, "missing sourceFile");
		// Files.isRegularFile is false both for a missing path and for a directory, so either
		// fails here with IllegalArgumentException before anything is read.
		Preconditions.checkArgument(Files.isRegularFile(sourceFile), "%s is no regular file", sourceFile);

		LOGGER.debug("Building Properties4Jobs from properties file: {}", sourceFile);
		// Both fields point at the source file, so a loaded instance starts with a valid file and
		// a later updateProperties4jobsFile overwrites that same file.
		this.targetFileLocation = sourceFile.toFile();
		this.file = sourceFile.toFile();

		// read entries
		PropertiesConfiguration properties;
		try {
			// from file
			properties = new PropertiesConfiguration();
			// With delimiter parsing on, a value such as "a,b" would become a list and getString
			// would return only "a"; turning it off keeps each value as one string, matching how
			// the values are written.
			properties.setDelimiterParsingDisabled(true);
			properties.load(this.targetFileLocation);
		} catch (final ConfigurationException e) {
			// The constructor declares no checked exception, so a failed read is rethrown as the
			// unchecked IOError with the original cause.
			throw new IOError(e);
		}
		// all keys
		for (final Iterator<String> i = properties.getKeys(); i.hasNext();) {
			final String keyvalue = i.next();
			// check for system-property
			final Properties4JobSystemKeyType systemKey = Properties4JobSystemKeyType.getProperties4JobSystemKeyForKeyValue(keyvalue);
			if (systemKey != null) {
				this.systemPropertiesMap.put(systemKey.getKey(), properties.getString(keyvalue));
			} else if (keyvalue.startsWith("job.")) {
				// no known system-property, check for job-property
				this.jobPropertiesMap.put(keyvalue.substring("job.".length()), properties.getString(keyvalue));
			} else {
				// Before an unknown key aborts construction, the valid system keys are logged at
				// info level; the "job." prefix is not part of that list.
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Valid keys are...");
					for (final Properties4JobSystemKeyType key : Properties4JobSystemKeyType.values()) {
						LOGGER.info("\t{}", key.getKey());
					}
				}
				// illegal key
				throw new IllegalStateException("'" + keyvalue + "' is no valid key for " + this);
			}
		}
		// If debug logging is enabled, formatting this message calls toString, which parses the
		// loaded port, timeout and OS values.
		LOGGER.debug("Completed building of {} from file: {}", this, sourceFile);
	}

	/**
	 * Construct a {@link Properties4Jobs} using the given properties.
	 *
	 * @param properties4JobSettings
	 *            basic settings
	 * @param dataProvisioningSettings
	 *            settings for data provisioning
	 * @param messagePort
	 *            on which port to broadcast messages
	 * @param silentMode
	 *            {@code true} if this job should be run in silent mode
	 * @param username
	 *            name of the admin user
	 */
	public Properties4JobImpl(final Properties4JobSettings properties4JobSettings, final DataProvisioningSettings dataProvisioningSettings, final int messagePort,
			final boolean silentMode, final String username) {
		super();
		// init
		this.systemPropertiesMap = new HashMap<>();
		this.jobPropertiesMap = new HashMap<>();
		// preconditions
		Preconditions.checkNotNull(properties4JobSettings.getTargetFileLocation());
		Preconditions.checkNotNull(properties4JobSettings.getDataDirectory());
		Preconditions.checkNotNull(properties4JobSettings.getCurrentOS());
		Preconditions.checkNotNull(properties4JobSettings.getJavaJarExecutionExecutable());
		Preconditions.checkNotNull(properties4JobSettings.getVmargs());
		// The settings object already enforced the IANA port range in its own constructor; here
		// only the lower bound is checked again.
		Preconditions.checkArgument(dataProvisioningSettings.getDataProvisionPort() > 0);
		Preconditions.checkArgument(dataProvisioningSettings.getDataProvisionTimeout() > 0, "data provision timeout must be > 0: %s", dataProvisioningSettings.getDataProvisionTimeout());
		// The message port is checked only for being positive; no upper bound is applied.
		Preconditions.checkArgument(messagePort > 0, "Message port must be > 0: %s", messagePort);
		Preconditions.checkNotNull(username);
		// values
		this.targetFileLocation = properties4JobSettings.getTargetFileLocation().toFile();
		// Stored as an absolute path, resolved against the working directory at construction time,
		// so the written value does not depend on where it is read later.
		this.systemPropertiesMap.put(Properties4JobSystemKeyType.DATA_DIRECTORY.getKey(), properties4JobSettings.getDataDirectory().toAbsolutePath().toString());
		// getCurrentOS reads this back with OSType.valueOf, so toString of the OS value and
		// valueOf must use matching strings.
		this.systemPropertiesMap.put(Properties4JobSystemKeyType.CURRENT_OS.getKey(), properties4JobSettings.getCurrentOS().toString());
		this.systemPropertiesMap.put(Properties4JobSystemKeyType.JAVA_JAR_EXECUTION_EXECUTABLE.getKey(),
				properties4JobSettings.getJavaJarExecutionExecutable().toAbsolutePath().toString());
		this.systemPropertiesMap.put(Properties4JobSystemKeyType.VM_ARGS.getKey(), serializeVMArgs(properties4JobSettings.getVmargs()));
		this.systemPropertiesMap.put(Properties4JobSystemKeyType.DATAPROVISION_PORT.getKey(), String.valueOf(dataProvisioningSettings.getDataProvisionPort()));
		this.systemPropertiesMap.put(Properties4JobSystemKeyType.DATAPROVISION_TIMEOUT.getKey(), String.valueOf(dataProvisioningSettings.getDataProvisionTimeout()));
		this.systemPropertiesMap.put(Properties4JobSystemKeyType.MESSAGE_PORT.getKey(), String.valueOf(messagePort));
		// Stored as "true" or "false"; isSilent reads it with Boolean.valueOf, which gives false
		// for any string other than "true" in any case.
		this.systemPropertiesMap.put(Properties4JobSystemKeyType.SILENT_MODE.getKey(), String.valueOf(silentMode));
		this.systemPropertiesMap.put(Properties4JobSystemKeyType.ADMIN_USER_NAME.getKey(), username);
	}

	/**
	 * Compile all VMArgs to a String
	 *
	 * @param vmArgs
	 *            given VMArgs
	 * @return {@link String} containing all VMArgs, separated by {@link File#pathSeparator}
	 */
	private String serializeVMArgs(final List<String> vmArgs) {
		// Joins with File.pathSeparator, e.g. [-Xmx512m, -Da=1] becomes "-Xmx512m:-Da=1" on Unix
		// and "-Xmx512m;-Da=1" on Windows. A null or empty list gives "". getCurrentVMArgs splits
		// only where a separator is followed by the '-' of the next argument, so "-XX:+UseG1GC" stays whole.
		final StringBuilder buffer = new StringBuilder();
		if (vmArgs != null && vmArgs.size() > 0) {
			buffer.append(vmArgs.get(0));
			for (int i = 1; i < vmArgs.size(); i++) {
				buffer.append(File.pathSeparator);
				buffer.append(vmArgs.get(i));
			}
		}
		return buffer.toString();
	}

	/** {@inheritDoc} */
	@Override
	public final String toString() {
		return MoreObjects.toStringHelper(this).add("currentOS", getCurrentOS()).add("dataDir", getDataDirectory()).add("currentVMArgs", getCurrentVMArgs())
				.add("javaExecutable", getJavaJarExecutionExecutable()).add("provisionPort", getDataProvisionPort()).add("dataprovisionTimeout", getDataProvisionTimeout())
				.add("file", getFile()).toString();
	}

	/** {@inheritDoc} */
	@Override
	public final boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		final Properties4JobImpl properties = (Properties4JobImpl) o;
		LOGGER.info("Properties4Jobs file is equal: {}", Objects.equals(this.file, properties.file));
		LOGGER.info("Properties4Jobs jobPropertiesMap is equal: {}", this.jobPropertiesMap.equals(properties.jobPropertiesMap));
		LOGGER.info("Properties4Jobs targetFileLocation is equal: {}", this.targetFileLocation.equals(properties.targetFileLocation));
		LOGGER.info("Properties4Jobs systemPropertiesMap is equal: {}", this.systemPropertiesMap.equals(properties.systemPropertiesMap));
		// file is compared null-safely because it stays null until a file is written;
		// targetFileLocation is set by both constructors, so it is compared directly. Each of the
		// four comparisons is also logged at info level on every call that gets this far.
		return Objects.equals(this.file, properties.file) && this.jobPropertiesMap.equals(properties.jobPropertiesMap) && this.targetFileLocation.equals(properties.targetFileLocation)
				&& this.systemPropertiesMap.equals(properties.systemPropertiesMap);
	}

	@Override
	public final int hashCode() {
		int hashCode = HASH_CODE_START;
		// The hash combines the same four fields as equals, so equal objects hash equally.
		// Example: with file null the first step gives 31 * 7 + 0 = 217, which is then multiplied
		// by 31 before the map hash is added.
		hashCode = HASH_CODE_FACTOR * hashCode + (this.file == null ? 0 : this.file.hashCode());
		hashCode = HASH_CODE_FACTOR * hashCode + (this.jobPropertiesMap == null ? 0 : this.jobPropertiesMap.hashCode());
		hashCode = HASH_CODE_FACTOR * hashCode + (this.targetFileLocation == null ? 0 : this.targetFileLocation.hashCode());
		hashCode = HASH_CODE_FACTOR * hashCode + (this.systemPropertiesMap == null ? 0 : this.systemPropertiesMap.hashCode());
		return hashCode;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean addPropertyFromJob(final String key, final String value, final boolean overwriteIfAlreadyExists) {
		// Returns false only when the key is already present and overwriting was not requested; an
		// absent key or overwriteIfAlreadyExists true stores the value and returns true.
		if (this.jobPropertiesMap.containsKey(key) && !overwriteIfAlreadyExists) {
			// skip
			LOGGER.trace("{} is contained in {} -> skip", key, this.jobPropertiesMap);
			return false;
		}
		LOGGER.trace("{} is not contained in {} -> add it", key, this.jobPropertiesMap);
		this.jobPropertiesMap.put(key, value);
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final String readPropertyFromJob(final String key, final String defaultValue) {
		// containsKey is used instead of a null check, so a key stored with a null value returns
		// null rather than defaultValue.
		if (this.jobPropertiesMap.containsKey(key)) {
			LOGGER.trace("{} is contained in {}", key, this.jobPropertiesMap);
			return this.jobPropertiesMap.get(key);
		}
		LOGGER.trace("{} is not contained in {}", key, this.jobPropertiesMap);
		return defaultValue;
	}

	/** {@inheritDoc} */
	@Override
	public final void updateProperties4jobsFile() throws IOException {
		LOGGER.info("{} tries to create a properties-file at {}", this, this.targetFileLocation);
		if (this.targetFileLocation == null) {
			throw new IOException(this + " failed creation a properties file, because no target location has been provided.");
		}
		// This check comes before the delete, because deleteIfExists would remove an empty
		// directory and fail on a non-empty one.
		if (Files.isDirectory(this.targetFileLocation.toPath())) {
			throw new IOException(this + " failed creation a properties file, because the given target location " + this.targetFileLocation
					+ " points to a directory, but a file is required.");
		}
		// create a new file, overwriting any older file
		Files.deleteIfExists(this.targetFileLocation.toPath());
		// save
		try {
			// setFile gives save() its target, so the configuration is built empty in memory and
			// written in one step.
			final PropertiesConfiguration properties = new PropertiesConfiguration();
			// Disabled for the same reason as when reading: a value containing commas is written
			// as one entry instead of being split into several.
			properties.setDelimiterParsingDisabled(true);
			properties.setFile(this.targetFileLocation);
			// add system-properties
			LOGGER.debug("{} will now add it's system-properties to {}", this, this.targetFileLocation);
			// Keys come from a HashMap, so the order of lines in the written file is not fixed.
			for (final String keyvalue : this.systemPropertiesMap.keySet()) {
				properties.addProperty(keyvalue, this.systemPropertiesMap.get(keyvalue));
				LOGGER.trace("Adding system-property to '{}': {} => '{}'", this.targetFileLocation, keyvalue, this.systemPropertiesMap.get(keyvalue));
			}
			// add job-properties
			LOGGER.debug("{} will now add it's job-properties to {}", this, this.targetFileLocation);
			for (final String keyvalue : this.jobPropertiesMap.keySet()) {
				// Every key gets the prefix, since the reading constructor strips exactly one,
				// so a job key "job.x" reloads as "job.x".
				final String keyWithPrefix = "job." + keyvalue;
				properties.addProperty(keyWithPrefix, this.jobPropertiesMap.get(keyvalue));
				LOGGER.trace("Adding job-property to '{}': {} (without prefix: {}) => '{}'", this.targetFileLocation, keyWithPrefix, keyvalue,
						this.jobPropertiesMap.get(keyvalue));
			}
			// write
			properties.save();
		} catch (final ConfigurationException e) {
			// failed, cleanup
			LOGGER.error("Failed creating/saving Properties4Job object.", e);
			// By this point the old file has already been deleted and the file field is unchanged,
			// so the caller gets an IOException with no file on disk.
			throw new IOException(e);
		}
		// ensure that the file was successfully written
		if (isValidProperties4jobsFile(this.targetFileLocation.toPath())) {
			// file is set only after the written file is confirmed to be a readable regular file,
			// which makes hasValidFile true from here on.
			this.file = this.targetFileLocation;
		} else {
			// undo
			Files.deleteIfExists(this.targetFileLocation.toPath());
			// On failure both the target and any earlier file are removed and file is cleared, so
			// hasValidFile returns false afterwards.
			if (this.file != null) {
				Files.deleteIfExists(this.file.toPath());
			}
			this.file = null;
			throw new IOException(this + " is invalid");
		}
	}

	/**
	 * Return whether the given file is a valid properties4jobs file, i.e. an existing, readable regular file.
	 *
	 * @param file
	 *            file to be checked
	 * @return whether the given file is a valid properties4jobs file
	 */
	private boolean isValidProperties4jobsFile(final Path file) {
		// The checks run in order and stop at the first failure, so a null path never reaches the
		// Files calls. Example: a missing file fails isRegularFile and the readability check is
		// skipped.
		boolean valid = true;
		if (file == null) {
			LOGGER.debug("null is no valid properties4jobs file.");
			valid = false;
		} else if (!Files.isRegularFile(file)) {
			LOGGER.debug("{} is no valid properties4jobs file, because it does not exist.", file);
			valid = false;
		} else if (!Files.isReadable(file)) {
			LOGGER.debug("{} is no valid properties4jobs file, because it is not readable.", file);
			valid = false;
		}
		return valid;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean hasValidFile() {
		// For an instance built from settings and not yet written, getFile is null and this
		// returns false.
		return isValidProperties4jobsFile(getFile());
	}

	/** {@inheritDoc} */
	@Override
	public final Optional<OSType> getCurrentOS() {
		if (this.systemPropertiesMap.containsKey(Properties4JobSystemKeyType.CURRENT_OS.getKey())) {
			// The Optional is empty only when the key is absent; a present value is passed to
			// OSType.valueOf as it is stored.
			return Optional.ofNullable(OSType.valueOf(this.systemPropertiesMap.get(Properties4JobSystemKeyType.CURRENT_OS.getKey())));
		}
		return Optional.empty();
	}

	/** {@inheritDoc} */
	@Override
	public final Optional<Path> getDataDirectory() {
		if (this.systemPropertiesMap.containsKey(Properties4JobSystemKeyType.DATA_DIRECTORY.getKey())) {
			// The stored string is turned back into a Path with Paths.get on every call.
			return Optional.ofNullable(Paths.get(this.systemPropertiesMap.get(Properties4JobSystemKeyType.DATA_DIRECTORY.getKey())));
		}
		return Optional.empty();
	}

	@Nullable
	@Override
	public final Properties4Jobs createBackupCopy() {
		Properties4Jobs backup;
		try {
			// SerializationUtils.clone copies through Java serialization, so the copy gets its own
			// maps and file fields; changes to one object do not reach the other. A serialization
			// failure becomes an Error.
			backup = (Properties4Jobs) SerializationUtils.clone(this);
		} catch (final SerializationException e) {
			throw new Error("failed to clone " + this, e);
		}
		return backup;
	}

	@Nullable
	@Override
	public final Path getJavaJarExecutionExecutable() {
		if (this.systemPropertiesMap.containsKey(Properties4JobSystemKeyType.JAVA_JAR_EXECUTION_EXECUTABLE.getKey())) {
			// Unlike most getters here, an absent key gives null instead of an empty Optional.
			return Paths.get(this.systemPropertiesMap.get(Properties4JobSystemKeyType.JAVA_JAR_EXECUTION_EXECUTABLE.getKey()));
		}
		return null;
	}

	@Nullable
	@Override
	public final List<String> getCurrentVMArgs() {
		if (this.systemPropertiesMap.containsKey(Properties4JobSystemKeyType.VM_ARGS.getKey())) {
			// Example on Unix: "-Xmx512m:-Da=1" splits into ["-Xmx512m", "-Da=1"]. An empty stored
			// string gives a list holding one empty string, not an empty list.
			final String[] splitted = this.systemPropertiesMap.get(Properties4JobSystemKeyType.VM_ARGS.getKey()).split(File.pathSeparator + "(?=-)");
			final List<String> vmArgs = new ArrayList<>();
			// The array is copied into an ArrayList, so the caller gets a list it can grow or
			// change.
			vmArgs.addAll(Arrays.asList(splitted));
			return vmArgs;
		}
		return null;
	}

	@Override
	public final Optional<Integer> getDataProvisionPort() {
		if (this.systemPropertiesMap.containsKey(Properties4JobSystemKeyType.DATAPROVISION_PORT.getKey())) {
			// Integer.valueOf throws NumberFormatException if the stored port is not a number.
			return Optional.of(Integer.valueOf(this.systemPropertiesMap.get(Properties4JobSystemKeyType.DATAPROVISION_PORT.getKey())));
		}
		return Optional.empty();
	}

	@Override
	public final Optional<Long> getDataProvisionTimeout() {
		if (this.systemPropertiesMap.containsKey(Properties4JobSystemKeyType.DATAPROVISION_TIMEOUT.getKey())) {
			// Long.valueOf throws NumberFormatException if the stored timeout is not a number.
			return Optional.of(Long.valueOf(this.systemPropertiesMap.get(Properties4JobSystemKeyType.DATAPROVISION_TIMEOUT.getKey())));
		}
		return Optional.empty();
	}

	@Override
	public final Optional<Integer> getMessagePort() {
		if (this.systemPropertiesMap.containsKey(Properties4JobSystemKeyType.MESSAGE_PORT.getKey())) {
			// As with the data provision port, a non-numeric stored value throws
			// NumberFormatException instead of giving an empty Optional.
			return Optional.of(Integer.valueOf(this.systemPropertiesMap.get(Properties4JobSystemKeyType.MESSAGE_PORT.getKey())));
		}
		return Optional.empty();
	}

	@Override
	public final Path getFile() {
		// Null until a file was loaded or successfully written.
		return this.file == null ? null : this.file.toPath();
	}

	@Override
	public final Path getTargetFileLocation() {
		return this.targetFileLocation.toPath();
	}

	@Override
	public final Map<String, String> getSystemPropertiesMap() {
		// The live map is returned, so a caller's changes alter this object and what
		// updateProperties4jobsFile writes.
		return this.systemPropertiesMap;
	}

	@Override
	public final Map<String, String> getJobPropertiesMap() {
		// Keys here carry no "job." prefix; the prefix is added only when writing.
		return this.jobPropertiesMap;
	}

	@Override
	public final Optional<Boolean> isSilent() {
		if (this.systemPropertiesMap.containsKey(Properties4JobSystemKeyType.SILENT_MODE.getKey())) {
			// Any stored value other than "true" in any case reads as false.
			return Optional.of(Boolean.valueOf(this.systemPropertiesMap.get(Properties4JobSystemKeyType.SILENT_MODE.getKey())));
		}
		return Optional.empty();
	}

	@Override
	public final Optional<String> getAdminUsr() {
		if (this.systemPropertiesMap.containsKey(Properties4JobSystemKeyType.ADMIN_USER_NAME.getKey())) {
			return Optional.of(this.systemPropertiesMap.get(Properties4JobSystemKeyType.ADMIN_USER_NAME.getKey()));
		}
		return Optional.empty();
	}

	@Override
	public final Optional<Boolean> getBooleanJobProperty(final String key) {

		if (this.jobPropertiesMap.containsKey(key)) {
			// Keys are given without the "job." prefix, as stored when the file was read.
			return Optional.of(Boolean.valueOf(this.jobPropertiesMap.get(key)));
		}
		return Optional.empty();
	}

	@Override
	public final Optional<String> getStringJobProperty(final String key) {

		if (this.jobPropertiesMap.containsKey(key)) {
			return Optional.of(this.jobPropertiesMap.get(key));
		}
		return Optional.empty();
	}

	@Override
	public final Optional<Integer> getIntegerJobProperty(final String key) {

		if (this.jobPropertiesMap.containsKey(key)) {
			// A stored value that is not an integer throws NumberFormatException.
			return Optional.of(Integer.valueOf(this.jobPropertiesMap.get(key)));
		}
		return Optional.empty();
	}
}
