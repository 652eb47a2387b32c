package de.mitalio.updater.utils.job.properties4jobs;

import de.mitalio.utils.OSType;

import java.nio.file.Path;
import java.util.List;

/**
 * Plain value holder that performs no checks, so any field may be null; the Properties4JobImpl
 * building constructor rejects a null in any of them with NullPointerException. The vmargs list is
 * stored by reference, not copied, so changes the caller makes to it stay visible through
 * getVmargs. Paths are kept as given and are made absolute only when Properties4JobImpl stores
 * them.
 */
public class Properties4JobSettings {

    /** {@link #targetFileLocation}. */
    private final Path targetFileLocation;
    /** {@link #dataDirectory}. */
    private final Path dataDirectory;
    /** {@link #currentOS}. */
    private final OSType currentOS;
    /** {@link #javaJarExecutionExecutable}. */
    private final Path javaJarExecutionExecutable;
    /** {@link #vmargs}. */
    private final List<String> vmargs;

    /**
     * Default constructor.
     *
     * @param targetFileLocation
     *            {@link #targetFileLocation}
     * @param dataDirectory
     *            {@link #dataDirectory}
     * @param currentOS
     *            {@link #currentOS}
     * @param javaJarExecutionExecutable
     *            {@link #javaJarExecutionExecutable}
     * @param vmargs
     *            {@link #vmargs}
     */
    public Properties4JobSettings(final Path targetFileLocation, final Path dataDirectory, final OSType currentOS, final Path javaJarExecutionExecutable,
            final List<String> vmargs) {
        super();
        this.targetFileLocation = targetFileLocation;
        this.dataDirectory = dataDirectory;
        this.currentOS = currentOS;
        this.javaJarExecutionExecutable = javaJarExecutionExecutable;
        this.vmargs = vmargs;
    }

    /**
     * {@link #targetFileLocation}.
     *
     * @return {@link #targetFileLocation}
     */
    public final Path getTargetFileLocation() {
        return this.targetFileLocation;
    }

    /**
     * {@link #dataDirectory}.
     *
     * @return {@link #dataDirectory}
     */
    public final Path getDataDirectory() {
        return this.dataDirectory;
    }

    /**
     * {@link #currentOS}.
     *
     * @return {@link #currentOS}
     */
    public final OSType getCurrentOS() {
        return this.currentOS;
    }

    /**
     * {@link #javaJarExecutionExecutable}.
     *
     * @return {@link #javaJarExecutionExecutable}
     */
    public final Path getJavaJarExecutionExecutable() {
        return this.javaJarExecutionExecutable;
    }

    /**
     * {@link #vmargs}.
     *
     * @return {@link #vmargs}
     */
    public final List<String> getVmargs() {
        return this.vmargs;
    }

}
