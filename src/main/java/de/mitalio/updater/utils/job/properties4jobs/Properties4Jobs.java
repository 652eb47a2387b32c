package de.mitalio.updater.utils.job.properties4jobs;

import de.mitalio.utils.OSType;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Property Store for Job Properties, which may hold values between job invocations.
 * 
 * <p>
 * When executed, PlCUpdate creates a property store with key / value pairs before the first job is run. Subsequent
 * job runs may store new values under a given key.
 * </p>
 * 
 */
public interface Properties4Jobs {
	public final static String JOB_PROPERTY_KEY_PREFIX = "job.";

	/** returns the properties4jobs file
	 * 
	 * @return properties4jobs file 
	 */
	public Path getFile();

	/** returns location where updated properties4jobs file is saved
	 * 
	 * @return location where updated properties4jobs file is saved
	 */
	public Path getTargetFileLocation();

	/** returns a copy of the system properties read from the JVM at startup time.
	 * 
	 * @return copy of the system properties read from the JVM at startup time.
	 */
	public Map<String, String> getSystemPropertiesMap();

	/** 
	 * returns an immutable copy of those job properties, which are stored in properties4jobs file
	 * 
	 * <p>
	 * This is a snapshot on display at time of request. For updated values use {@link #updateProperties4jobsFile()} first.
	 * </p>
	 * 
	 * @return properties from properties4jobs file
	 */
	public Map<String, String> getJobPropertiesMap();

	/** 
	 * returns the property value found in properties4jobs file, when present for key key minus {@value #JOB_PROPERTY_KEY_PREFIX}
	 * 
	 * <p>
	 * This is a snapshot on display at time of request. For updated values use {@link #updateProperties4jobsFile()} first.
	 * </p>
	 * 
	 * @param key key under which stored property is found without {@value #JOB_PROPERTY_KEY_PREFIX}
	 * @return property value found in properties4jobs file, when present for key key minus {@value #JOB_PROPERTY_KEY_PREFIX}
	 */
	public Optional<Boolean> getBooleanJobProperty(String key);

	/** 
	 * returns the property value found in properties4jobs file, when present for key key minus {@value #JOB_PROPERTY_KEY_PREFIX}
	 * 
	 * <p>
	 * This is a snapshot on display at time of request. For updated values use {@link #updateProperties4jobsFile()} first.
	 * </p>
	 * 
	 * @param key key under which stored property is found without {@value #JOB_PROPERTY_KEY_PREFIX}
	 * @return property value found in properties4jobs file, when present for key key minus {@value #JOB_PROPERTY_KEY_PREFIX}
	 */
	public Optional<String> getStringJobProperty(String key);

	/** 
	 * returns the property value found in properties4jobs file, when present for key key minus {@value #JOB_PROPERTY_KEY_PREFIX}
	 * 
	 * <p>
	 * This is a snapshot on display at time of request. For updated values use {@link #updateProperties4jobsFile()} first.
	 * </p>
	 * 
	 * @param key key under which stored property is found without {@value #JOB_PROPERTY_KEY_PREFIX}
	 * @return property value found in properties4jobs file, when present for key key minus {@value #JOB_PROPERTY_KEY_PREFIX}
	 */
	public Optional<Integer> getIntegerJobProperty(String key);

	/** forces reload, map update and persist of current system state to / from properties4jobs file
	 * 
	 * <p>
	 * When refreshing props, changes from properties4jobs file plus in-memory changes
	 * are mixed but in-memory changes take precedence on properties4jobs file when conflicts happen.
	 * </p>
	 * 
	 * @throws IOException in case of error
	 */
	public void updateProperties4jobsFile() throws IOException;

	/** checks for properties4jobs file availabilty and structural-correctness 
	 * 
	 * @return <code>true</code> when properties4jobs file is valid, <code>false</code> otherwise.
	 */
	public boolean hasValidFile();

	/**
	 * creates a full backup of the properties4jobs properties
	 * 
	 * @return copy of {@link Properties4Jobs}, which may be used as a backup
	 */
	public Properties4Jobs createBackupCopy();

	/**
	 * returns current OS type
	 * 
	 * @return OS type
	 */
	Optional<OSType> getCurrentOS();

	/**
	 * Returns the data directory to be used by other applications.
	 * 
	 * @return the data directory to be used by other applications.
	 */
	Optional<Path> getDataDirectory();

	/**
	 * Returns the port on which other applications may request data.
	 * 
	 * @return port on which other applications may request data.
	 */
	Optional<Integer> getDataProvisionPort();

	/**
	 * Returns the timeout in milliseconds, which other applications may use to shutdown
	 * the data provision port.
	 * 
	 * @return the timeout if present, empty otherwise
	 */
	Optional<Long> getDataProvisionTimeout();

	/**
	 * Returns the port on which other applications may query messages.
	 * 
	 * @return port on which other applications may query messages.
	 */
	public Optional<Integer> getMessagePort();

	/**
	 * Returns the executable by which other java applications may be executed.
	 * 
	 * @return path of the java executable
	 */
	Path getJavaJarExecutionExecutable();

	/**
	 * Returns the list of all JVM arguments for current java execution
	 * 
	 * @return list of all JVM arguments for current java execution
	 */
	List<String> getCurrentVMArgs();

	/**
	 * adds a new or updates an existing property to properties4jobs file from a job's results file using {@link #JOB_PROPERTY_KEY_PREFIX} + key
	 * as the properties4jobs file's key.
	 * 
	 * <p>
	 * Calling this will access the properties4jobs file a second time.
	 * </p>
	 * 
	 * @param key key to be used after {@link #JOB_PROPERTY_KEY_PREFIX} in properties4jobs file - key must not contain {@link #JOB_PROPERTY_KEY_PREFIX}.
	 * @param value value of the property to store under key
	 * @param overwriteIfAlreadyExists set to <code>true</code> if existing properties should be overwritten, prevents update of existing properties otherwise
	 * @return <code>true</code> when property file could be updated, <code>false</code> otherwise or in case the property already exists and update was not requested.
	 */
	public boolean addPropertyFromJob(String key, String value, boolean overwriteIfAlreadyExists);

	/**
	 * reads a property from results file and returns its value as a {@link String}.
	 * 
	 * <p>
	 * Calling this will access the results file - so do not use it for JRE/PJRE/PlCUpdate properties.
	 * Instead use {@link #getBooleanJobProperty(String)}, {@link #getIntegerJobProperty(String)} or {@link #getStringJobProperty(String)}.
	 * </p>
	 * 
	 * @param key key to be used after {@link #JOB_PROPERTY_KEY_PREFIX} in properties4jobs file - key must not contain {@link #JOB_PROPERTY_KEY_PREFIX}.
	 * @param defaultValue value returned when no property is stored under key
	 * @return property, when found, or <code>null</code> otherwise.
	 */
	public String readPropertyFromJob(final String key, final String defaultValue);

	/**
	 * defines whether automatic actions shall be performed without user interaction
	 * 
	 * @return boolean flag for <code>silent</code> mode
	 */
	Optional<Boolean> isSilent();

	/**
	 * returns the name of the admin user, which may not be changed.
	 * 
	 * @return the name of the admin user, which may not be changed.
	 */
	public Optional<String> getAdminUsr();
}
