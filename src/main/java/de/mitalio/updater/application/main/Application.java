/*
 * Starts the updater and exits with a status code. A static initializer reads the version and
 * build number from classpath resources, falling back to fixed placeholder strings. main applies
 * the look and feel, finds the application directory, and builds an UpdateManager from the Java
 * executable, the JVM arguments and the native launcher file. It then guards against a second
 * running instance with a lock file in the temp directory, configures the manager from merged
 * command-line and system-property options, and starts it. The finally block shuts down the UI and
 * deletes the lock file; the exit code comes from the manager's failure state.
 */
package de.mitalio.updater.application.main;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Resources;

import de.mitalio.updater.application.main.errors.Error.ErrorBuilder;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.errors.ErrorManager;
import de.mitalio.updater.application.main.errors.ErrorSeverityType;
import de.mitalio.updater.application.main.errors.impl.ErrorFactory;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.manager.EnvironmentOption;
import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.application.main.manager.UpdaterManagerFactory;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.UpdaterApplicationCLIArgumentsType;
import de.mitalio.utils.I18N;
import de.mitalio.utils.OSType;
import de.mitalio.utils.OSUtils;
import de.mitalio.utils.nio.FileVisitors;
import de.mitalio.utils.options.MitalioOptionException;
import de.mitalio.utils.options.MitalioOptionParseResult;
import de.mitalio.utils.options.MitalioUnmatchableWordQuoteException;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.UserPrincipal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only holder; LOGGER, I18N and ERROR_MANAGER are shared by every method here and are
 * public, so other classes can log, localize and record errors through them.
 */
public final class Application {

    // added on top of the data provision timeout
    private static final long TIMEOUT_ADDITION = TimeUnit.MINUTES.toMillis(1);
    /**
     * Empty marker file resolved against the OS temp directory in main; while it exists, a newly
     * started instance treats another instance as running.
     */
    private static final String APPLICATION_LOCK_FILENAME = "charly-Updater.lock";

    public static final Logger LOGGER = LoggerFactory.getLogger(Application.class);
    /**
     * Localization bundle "main"; handleLockFile takes the caption and text of the already-running
     * dialog from it.
     */
    public static final I18N<ApplicationI18NKeyType> I18N = new I18N<ApplicationI18NKeyType>("main");

    /**
     * Blank finals assigned exactly once, in the finally block of the static initializer, so they
     * hold a value on every path through it.
     */
    public static final String BUILD_NUMBER;
    public static final ArtifactVersion VERSION;
    /**
     * Fallbacks used whenever reading the build or version resource fails; the version fallback
     * must still parse as an ArtifactVersion.
     */
    public static final String UNKNOWN_BUILD_STRING = "unknown";
    public static final String UNKNOWN_VERSION_STRING = "0.0.0.unknown";
    public static final String DEFAULT_FTP_DATASOURCE_IDENTIFIER = "default.ftp";
    /**
     * System property whose value is parsed with the same option grammar as the command line, e.g.
     * -Dupdaterupdate="...", and whose options take priority over the real arguments during
     * merging.
     */
    public static final String VM_ARG_TO_OVERRIDE_CLI_ARGS_NAME = "updaterupdate";

    /**
     * Four days, i.e. 4 * 86,400,000 = 345,600,000 ms; handleLockFile deletes any lock file last
     * modified longer ago than this as stale.
     */
    static final long AGEOFLOCKFILE = TimeUnit.DAYS.toMillis(4);

    /**
     * Must stay above the static block: static initializers run in textual order, and the block
     * uses ERROR_MANAGER to create its builders.
     */
    public static final ErrorManager ERROR_MANAGER = ErrorFactory.INSTANCE.newErrorManager();

    /**
     * Prevents instantiation; all behavior is reached through static members.
     */
    private Application() {
    }

    static {
        // Builders prepared up front so that each failure path only has to call now().build() to
        // record a TRIVIAL error with the matching code.
        ErrorBuilder unknownVersionErrorBuilder =
                ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_UNKNOWN_VERSION).severity(ErrorSeverityType.TRIVIAL);
        ErrorBuilder unknownBuildErrorBuilder =
                ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_UNKNOWN_BUILD).severity(ErrorSeverityType.TRIVIAL);

        // Preset to the fallbacks so that the finally block assigns sensible values even if an
        // exception escapes before a read completes.
        String readBuildNumberString = UNKNOWN_BUILD_STRING;
        String readVersionString = UNKNOWN_VERSION_STRING;
        try {
            // read version
            try {
                // Reads the whole classpath resource "version" as UTF-8 text; the resulting
                // string, not a trimmed form, is what gets logged and parsed.
                readVersionString =
                        Resources.asCharSource(Application.class.getClassLoader().getResource("version"),
                                Charsets.UTF_8).read();
                // The null branch keeps the fallback and records the unknown-version error, just
                // like the IOException branch.
                if (readVersionString != null) {
                    LOGGER.debug("{} version: {}", Application.class.getSimpleName(), readVersionString);
                } else {
                    LOGGER.error("{} version is unknown!", Application.class.getSimpleName());
                    readVersionString = UNKNOWN_VERSION_STRING;
                    unknownVersionErrorBuilder.now().build();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LOGGER.error("Exception thrown while reading version.txt", e);
                readVersionString = UNKNOWN_VERSION_STRING;
                unknownVersionErrorBuilder.now().build();
            }

            // read build number
            try {
                // Same pattern as the version read, using the classpath resource "build"; an
                // IOException here leaves the already read version untouched.
                readBuildNumberString =
                        Resources.asCharSource(Application.class.getClassLoader().getResource("build"),
                                Charsets.UTF_8).read();
                if (readBuildNumberString != null) {
                    LOGGER.debug("{} buildnumber: {}", Application.class.getSimpleName(), readBuildNumberString);
                } else {
                    LOGGER.error("{} buildnumber is unknown!", Application.class.getSimpleName());
                    readBuildNumberString = UNKNOWN_BUILD_STRING;
                    unknownBuildErrorBuilder.now().build();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LOGGER.error("Exception thrown while reading version.txt", e);
                readBuildNumberString = UNKNOWN_BUILD_STRING;
                unknownBuildErrorBuilder.now().build();
            }

        } catch (Exception e) {
            // Reached only for exceptions other than IOException from either read; it resets both
            // values and records both errors, even if one read had succeeded.
            e.printStackTrace();
            readVersionString = UNKNOWN_VERSION_STRING;
            unknownVersionErrorBuilder.now().build();

            readBuildNumberString = UNKNOWN_BUILD_STRING;
            unknownBuildErrorBuilder.now().build();
        } finally {
            BUILD_NUMBER = readBuildNumberString;
            // Parses the text as a Maven-style version, e.g. the fallback "0.0.0.unknown" yields
            // numeric parts 0.0.0 plus a qualifier.
            VERSION = new DefaultArtifactVersion(readVersionString);
        }
    }

    /**
     * Determine and log application directory.
     * 
     * @return the directory
     */
    public static Path determineApplicationDirectory() {

        // Stays null only when the code-source URL cannot become a URI; the state checks below
        // throw instead of returning null.
        Path applicationDir = null;
        try {
            // The code-source location is the jar (or class directory) this class was loaded from;
            // its parent is the result, e.g. /opt/app/updater.jar gives /opt/app.
            File codeLocation =
                    new File(Application.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            applicationDir = Paths.get(codeLocation.getParentFile().toURI());
            LOGGER.info("Determined application directory: {}", applicationDir);
            // These IllegalStateExceptions leave the method; main calls it before its try block,
            // so they escape main and reach the default uncaught-exception handler.
            Preconditions.checkState(Files.exists(applicationDir), "missing application directory %s",
                    applicationDir);
            Preconditions.checkState(Files.isDirectory(applicationDir),
                    "missing application directory is no directory %s", applicationDir);

        } catch (URISyntaxException e) {
            LOGGER.error("Exception thrown while determining application directory.", e);
        }

        return applicationDir;
    }

    /**
     * Determine java execution executable for executing jar files.
     * 
     * @return java execution executable - may be null, if no executable could be determined
     */
    public static Path determineJavaJarExecutionExecutable() {

        // Builds <java.home>/bin from the running JVM, e.g. java.home=/usr/lib/jvm/jre gives
        // /usr/lib/jvm/jre/bin.
        Path javaBinDir =
                Paths.get(new File(System.getProperties().getProperty("java.home")).toURI()).resolve("bin");

        // Only the bin directory is tested; the returned path is bin/java without any platform
        // extension, and its existence is not checked.
        if (Files.exists(javaBinDir)) {
            Path javaJarExecutionExecutable = javaBinDir.resolve("java");

            LOGGER.info("Determined java bin dir at '{}' and java jar execution executable at '{}'.", javaBinDir,
                    javaJarExecutionExecutable);

            return javaJarExecutionExecutable;

        } else {
            LOGGER.error(
                    "Determined java bin directory '{}' does not exist, therefore no executable could be determined.",
                    javaBinDir);

            return null;
        }
    }

    /**
     * Determine the file name where native launcher can be found.
     * 
     * @param currentOS
     *            current os
     * @return path
     */
    public static Path determineNativeLauncherFile(final OSType currentOS) {

        // Stays null for operating systems other than Windows and macOS, which leads to the
        // missing-launcher error below.
        String systemProp = null;
        try {

            // Each native launcher passes its own file path as a system property; the property
            // name read depends on the OS.
            if (currentOS.isWindows()) {
                systemProp = System.getProperty("launch4j.exefile");

                LOGGER.info("Detected native windows launcher: {}", systemProp);

            } else if (currentOS.isMacOSX()) {
                systemProp = System.getProperty("launch.appfile");

                LOGGER.info("Detected native mac launcher: {}", systemProp);

            } else {
                LOGGER.warn(
                        "This os '{}' is not supported, therefore no launcher file exists. Null is returned.",
                        currentOS);
            }
        } catch (Exception e) {
            LOGGER.error("Error while determining native launcher file.", e);
        }

        // Built for every call, but an error is recorded only when the property is absent or names
        // a file that does not exist.
        final ErrorBuilder missingLauncherFileErrorBuilder = Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_MISSINGLAUNCHERFILE);

        Path launchFile = null;
        if (systemProp != null) {

            // Going through File and its URI yields an absolute Path even when the property value
            // is relative.
            Path file = Paths.get(new File(systemProp).toURI());
            if (Files.exists(file)) {
                launchFile = file;

                LOGGER.info("launcher file '{}' exists.", file);
            } else {

                LOGGER.warn("launcher file '{}' does not exist.", file);
                missingLauncherFileErrorBuilder.now().build();
            }

        } else {

            LOGGER.warn("No launcher file path in system properties found.");
            missingLauncherFileErrorBuilder.now().build();
        }

        return launchFile;
    }

    /**
     * Returns the options the running JVM was started with (such as -Xmx or -D settings),
     * excluding main-class arguments; main hands them to the manager factory.
     */
    public static List<String> determineCurrentVMArgs() {
        List<String> vmArgs = ManagementFactory.getRuntimeMXBean().getInputArguments();
        LOGGER.info("Determined current vm arguments: {}", vmArgs);
        return vmArgs;
    }

    /**
     * Parse command line arguments and configure update manager according to them.
     * 
     * @param cliArgs
     *            command line arguments
     * @param appDir
     *            directory where the application is
     * @param updateManager
     *            manager
     * @throws MitalioOptionException
     *             the mitalio option exception
     * @throws MitalioUnmatchableWordQuoteException
     *             the mitalio unmatchable word quote exception
     */
    public static void parseArguments(String[] cliArgs, final Path appDir, final UpdateManager updateManager)
            throws MitalioOptionException, MitalioUnmatchableWordQuoteException {

        Preconditions.checkNotNull(cliArgs);
        Preconditions.checkNotNull(appDir);
        Preconditions.checkNotNull(updateManager);

        LOGGER.debug("Start with parsing of command line arguments: {}", Arrays.deepToString(cliArgs));

        String[] cleanedCLIArguments;
        // A trailing "/S" is stripped before parsing, e.g. ["-a", "/S"] becomes ["-a"]; a "/S"
        // anywhere else is passed on to the parser unchanged.
        if (cliArgs.length > 0 && "/S".equals(cliArgs[cliArgs.length - 1])) {
            cleanedCLIArguments = Arrays.copyOfRange(cliArgs, 0, cliArgs.length - 1);
        } else {
            cleanedCLIArguments = cliArgs;
        }

        final MitalioOptionParseResult cliResult = UpdaterApplicationCLIArgumentsType.parse(cleanedCLIArguments);
        LOGGER.info("Parsed cli arguments '{}': {}", cliResult.getParsedWordsList(), cliResult);

        // An unset property parses an empty string, so the merge below then contributes only the
        // command-line options.
        final MitalioOptionParseResult vmArgResult =
                UpdaterApplicationCLIArgumentsType.parse(System.getProperty(VM_ARG_TO_OVERRIDE_CLI_ARGS_NAME, ""));
        LOGGER.info("Parsed arguments from vm arg '{}': {}", vmArgResult.getParsedWordsList(), vmArgResult);

        // vm args have priority
        final MitalioOptionParseResult mergedResult =
                vmArgResult.createMergedCopy(cliResult);
        // Parse problems are collected in the results rather than thrown during parsing; they
        // surface only at the throwExceptionsIfPresent call below.
        LOGGER.info("Argument parsing result: {}", mergedResult.getValuesMappedByOption());
        // check if any errors exist
        mergedResult.throwExceptionsIfPresent();

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("'{}' will now configure '{}' using mergedResult='{}'", Application.class.getName(),
                    updateManager.toString(), mergedResult);
        }

        // Runs before setAdminCredentialsOnManager, so the admin name it passes along is whatever
        // the manager held before parsing.
        setDirectoriesOnManager(updateManager, mergedResult);
        // Suite information is applied only when an identifier is given; a suite version without
        // an identifier is ignored.
        if (mergedResult.hasOption(UpdaterApplicationCLIArgumentsType.SUITE_IDENTIFIER)) {
            setSuiteInformationOnManager(updateManager, mergedResult);
        }

        // Silent mode and upload-agreement decline are presence flags; their absence explicitly
        // sets false.
        updateManager
                .setSilentMode(mergedResult.hasOption(UpdaterApplicationCLIArgumentsType.SILENT_MODE));
        updateManager.setUploadagreementdecline(mergedResult
                .hasOption(UpdaterApplicationCLIArgumentsType.UPLOADAGREEMENT_DECLINE));
        setAdminCredentialsOnManager(updateManager, mergedResult);

        // Fixed, not taken from options: 3 h = 10,800,000 ms plus TIMEOUT_ADDITION 60,000 ms gives
        // 10,860,000 ms.
        updateManager.setDataProvisionTimeout(TimeUnit.HOURS.toMillis(3) + TIMEOUT_ADDITION);

        LOGGER.debug("Finish with parsing of command line arguments: '{}'",
                updateManager.toString());

        // Parse environment option
        if (mergedResult.hasOption(UpdaterApplicationCLIArgumentsType.ENVIRONMENT)) {
            // Matched case-insensitively by upper-casing, e.g. "release" selects RELEASE; an
            // unknown name is logged with the valid names and also falls back to RELEASE.
            String environmentOptionValue = mergedResult.getFirstOptionStringValue(UpdaterApplicationCLIArgumentsType.ENVIRONMENT).get();
            try {
                EnvironmentOption environmentOption = EnvironmentOption.valueOf(environmentOptionValue.toUpperCase());
                updateManager.setEnvironment(environmentOption);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Invalid environment option: {}. Valid options are: {}", 
                        environmentOptionValue, Arrays.toString(EnvironmentOption.values()));
                updateManager.setEnvironment(EnvironmentOption.RELEASE); // Default
            }
        } else {
            updateManager.setEnvironment(EnvironmentOption.RELEASE); // Default
        }

    }

    private static void setSuiteInformationOnManager(final UpdateManager updateManager,
            final MitalioOptionParseResult parseResult) {
        // Values are written into the SuiteInformation returned by the manager rather than into a
        // new object passed back.
        SuiteInformation suiteInformation = updateManager.getSuiteInformation();

        suiteInformation.setSuiteIdentifier(parseResult.getFirstOptionStringValue(
                UpdaterApplicationCLIArgumentsType.SUITE_IDENTIFIER).get());
        LOGGER.debug("Set suite identifier of '{}' to value provided via command line: '{}'",
                updateManager.toString(), parseResult.getFirstOptionStringValue(
                        UpdaterApplicationCLIArgumentsType.SUITE_IDENTIFIER).get());

        if (parseResult.hasOption(UpdaterApplicationCLIArgumentsType.SUITE_VERSION)) {
            try {
                // Accepts only a decimal int, e.g. "12" gives 12; "12a" or a value beyond int
                // range throws NumberFormatException, which aborts the manager while the method
                // carries on to the log below.
                Integer suiteVersion = Integer.valueOf(parseResult.getFirstOptionStringValue(
                        UpdaterApplicationCLIArgumentsType.SUITE_VERSION).get());
                suiteInformation.setSuiteVersion(suiteVersion);
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid suite version: '{}'",
                        parseResult.getFirstOptionStringValue(UpdaterApplicationCLIArgumentsType.SUITE_VERSION).get(), nfe);
                updateManager.abort();
            }

            LOGGER.debug("Set suite version of '{}' to value provided via command line: '{}'",
                    updateManager.toString(), parseResult.getFirstOptionStringValue(
                            UpdaterApplicationCLIArgumentsType.SUITE_VERSION).get());
        }
    }


    /**
     * The admin name comes from the option when present, otherwise from the current OS user, so
     * the manager always receives a name here.
     */
    private static void setAdminCredentialsOnManager(final UpdateManager updateManager,
            final MitalioOptionParseResult parseResult) {

        // VM var for username
        final String adminUserName;
        if (parseResult.hasOption(UpdaterApplicationCLIArgumentsType.ADMIN_USER_NAME)) {

            adminUserName =
                    parseResult.getFirstOptionStringValue(UpdaterApplicationCLIArgumentsType.ADMIN_USER_NAME).get();

            LOGGER.debug("Admin user of '{}' has been provided provided via command line: '{}'",
                    updateManager.toString(),
                    parseResult.getFirstOptionStringValue(UpdaterApplicationCLIArgumentsType.ADMIN_USER_NAME).get());
        } else {
            adminUserName = OSUtils.getUserName();

            LOGGER.debug("No admin user of '{}' has been provided via command line. Will use current os-user instead: '{}'",
                    updateManager.toString(),
                    adminUserName);
        }

        updateManager.setAdminUserName(adminUserName);
    }

    /**
     * createDirectories also succeeds when the directory already exists; the ACL step runs on
     * every call.
     */
    private static Path prepareMitalioBaseDirectory(final String username) throws IOException {
        final Path mitalioBaseDirectory = OSUtils.getProgramDataDirPath().resolve("mitalio");
        Files.createDirectories(mitalioBaseDirectory);
        // The view is null on file systems without ACL support, in which case the directory is
        // returned unchanged.
        AclFileAttributeView view = Files.getFileAttributeView(mitalioBaseDirectory, AclFileAttributeView.class);

        if (view != null) {
            try {
                UserPrincipal user;

                // A name that is unknown makes the lookup throw an IOException subtype, so the
                // German name is tried first and the English name second; if both fail, the outer
                // catch logs a warning and the directory is still returned.
                try {
                    // German User
                    user =
                            FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName("Jeder");
                } catch (IOException e) {
                    // English User
                    user =
                            FileSystems.getDefault().getUserPrincipalLookupService()
                                    .lookupPrincipalByName("Everyone");
                }

                // Grants the everyone group all permissions, inherited by subdirectories and files
                // created below this directory.
                AclEntry newEntry =
                        AclEntry.newBuilder().setPrincipal(user).setType(AclEntryType.ALLOW)
                                .setPermissions(FileVisitors.ALL_ACL_PERMISSIONS)
                                .setFlags(AclEntryFlag.DIRECTORY_INHERIT, AclEntryFlag.FILE_INHERIT).build();

                // The whole ACL is replaced by the single entry only when the current list is
                // non-empty and its first entry differs; an empty ACL is left as it is.
                if (view.getAcl().size() > 0 && !view.getAcl().get(0).equals(newEntry)) {
                    view.setAcl(ImmutableList.of(newEntry));
                }

                // Logged after the check whether or not the ACL was actually changed.
                LOGGER.info("Corrected ACL permissions of {} to {}", mitalioBaseDirectory, newEntry);
            } catch (IOException e) {
                LOGGER.warn("Failed to correct acl", e);
            }
        }
        return mitalioBaseDirectory;
    }

    private static void setDirectoriesOnManager(final UpdateManager updateManager,
            final MitalioOptionParseResult parseResult) {

        final Path mitalioBaseDirectory;
        try {
            // The IOException is wrapped in IOError, an Error rather than an Exception, so none of
            // main's catch clauses handle it; main's finally block still runs before it
            // propagates.
            mitalioBaseDirectory = prepareMitalioBaseDirectory(updateManager.getAdminUserName());
        } catch (IOException e) {
            throw new IOError(e);
        }

        // Resulting layout: <program data>/<base>/updater/data, /jobs, /docs and, unless
        // overridden, /meta.
        final Path updaterBaseDirectory = mitalioBaseDirectory.resolve("updater");
        updateManager.setDataDirectory(updaterBaseDirectory.resolve("data"));
        updateManager.setJobDirectory(updaterBaseDirectory.resolve("jobs"));
        updateManager.setDocDirectory(updaterBaseDirectory.resolve("docs"));

        final Path metaDirPath;

        // Only the meta directory can be overridden by an option; its value is normalized by
        // convertPath before it becomes a Path.
        if (parseResult.hasOption(UpdaterApplicationCLIArgumentsType.META_DIRECTORY)) {
            metaDirPath = Paths.get(convertPath(parseResult.getFirstOptionStringValue(
                    UpdaterApplicationCLIArgumentsType.META_DIRECTORY).get()));

        } else {
            metaDirPath = updaterBaseDirectory.resolve("meta");
        }

        LOGGER.debug("Set meta directory of '{}' to value='{}'", updateManager.toString(),
                metaDirPath);

        updateManager.setMetaDirectory(metaDirPath);
    }

    /**
     * All escaped spaces are converted to normal ones. Paths
     * which start with '~/' are converted to home paths.
     * 
     * @param path
     *            string
     * @return converted path string
     */
    private static String convertPath(final String path) {
        // Example on Unix: "~/my\ dir" becomes "~/my dir", then "/home/u/my dir" when user.home is
        // /home/u.
        LOGGER.debug("Start with converting path '{}'", path);
        Preconditions.checkNotNull(path, "Path must not be null!");

        String convertedPath = path;

        // Escaped spaces are separators in command line arguments but in
        // paths they mean real spaces.
        convertedPath = path.replace("\\ ", " ");

        // Replace home dir sign with home dir String.
        if (convertedPath.startsWith("~" + File.separator)) {
            // substring(1) keeps the separator, so only the tilde is replaced by the home
            // directory.
            convertedPath = System.getProperty("user.home") + convertedPath.substring(1);
        }

        return convertedPath;
    }


    /**
     * Thin wrapper that logs the manager and calls start on it; main reaches it only after the
     * lock file and argument handling have succeeded.
     */
    public static void startManager(final UpdateManager updateManager) {

        LOGGER.info("'{}' will now start '{}'", Application.class.getName(), updateManager.toString());

        updateManager.start();
    }

    /**
     * main calls this first so that dialogs shown later, such as the already-running message, use
     * the configured look and feel.
     */
    public static void setupSwingLookAndFeel() {
        ThemeFactory.getInstance().getThemeManager().initializeLookAndFeel();
    }

    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(final String[] args) {
        Thread.currentThread().setName(Application.class.getSimpleName() + "-Thread");

        LOGGER.info("Received arguments in '{}': '{}'", Application.class.getName(), Arrays.deepToString(args));

        // The handler only logs the exception; it neither records an error nor exits the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LOGGER.error("Uncaught exception thrown in '{}'", t, e);
            }
        });

        setupSwingLookAndFeel();

        // Evaluated before the try block, so failures here skip the lock-file cleanup and the exit
        // call.
        final Path appDir = determineApplicationDirectory();
        final Path tempDir = OSUtils.getTempDirPath();
        final Path lockfile = tempDir.resolve(APPLICATION_LOCK_FILENAME);

        UpdateManager updateManager = null;
        try {
            LOGGER.info("Running '{}' with the following arguments: '{}'", Application.class.getName(),
                    Arrays.deepToString(args));
            // create manager
            final OSType currentOS = OSUtils.getCurrentOS();
            // The Java executable and the launcher file may be null; the factory receives them as
            // computed.
            updateManager =
                    UpdaterManagerFactory.INSTANCE.newUpdaterManager(appDir, currentOS,
                            determineJavaJarExecutionExecutable(), determineCurrentVMArgs(),
                            determineNativeLauncherFile(currentOS));

            // handle lockfile before argument parsing
            handleLockFile(lockfile, updateManager);

            // configure manager out of command line arguments
            parseArguments(args, appDir, updateManager);

            // start manager
            startManager(updateManager);
        } catch (IllegalStateException e) {
            // Logged without recording an error; the exit code then depends only on the manager's
            // state.
            LOGGER.error("Problem while starting manager.", e);
        } catch (MitalioOptionException e) {
            LOGGER.error("Command line arguments can not be parsed.", e);

            // Error
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_PARSEEXCEPTION).arguments(e.getMessage()).now()
                    .build();
        } catch (Exception e) {

            // Records an error without a code for any other exception.
            LOGGER.error("A unhandled exception has been thrown.", e);

            // Error
            Application.ERROR_MANAGER.newErrorBuilder().now().build();
        } finally {
            // Shuts down the UI only if the manager and its UI manager exist and the UI manager is
            // not already shut down.
            if (updateManager != null && updateManager.getUiManager() != null
                    && !updateManager.getUiManager().isShutdown()) {
                updateManager.getUiManager().shutdown();
            }

            try {
                // Deletes this instance's lock on every path through the try block; a second
                // instance that exited inside handleLockFile never gets here.
                de.mitalio.utils.nio.Files.deleteAnyway(lockfile);
            } catch (IOException e) {
                LOGGER.error("Failed to delete lock file {}", lockfile);
            }

            LOGGER.info("Terminating '{}'", Application.class.getName());
        }

        LOGGER.info("Reached end of application-main-method.");

        // Exits with 0 only if a manager was created and has not failed; otherwise with -1, which
        // POSIX shells report as 255.
        System.exit(updateManager != null && !updateManager.hasFailed() ? 0 : -1);
    }

    /**
     * Must run after the manager exists, since it uses the manager's UI to show the
     * already-running dialog.
     */
    private static void handleLockFile(final Path lockfile, final UpdateManager updateManager) {

        Preconditions.checkArgument(lockfile != null, "lockfile must not be null!");
        Preconditions.checkArgument(updateManager != null, "manager must not be null!");

        try {
            // A lock older than AGEOFLOCKFILE is treated as left over from a crashed run and
            // removed; a deletion failure is only logged.
            cleanupOldLockFile(AGEOFLOCKFILE, lockfile);
        } catch (IOException e) {
            LOGGER.error("Failed to delete {}", lockfile, e);
        }

        // The lock still exists, so another instance is assumed to be running; the user can remove
        // the lock with Ctrl+U while the dialog is open.
        if (Files.exists(lockfile)) {

            KeyEventDispatcher keyEventDispatcher = new KeyEventDispatcher() {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // Reacts only to KEY_PRESSED with Control held, so a single press triggers one
                    // deletion; returning true consumes the event when the deletion succeeded.
                    if (event.isControlDown() && event.getKeyCode() == KeyEvent.VK_U
                            && event.getID() == KeyEvent.KEY_PRESSED) {
                        LOGGER.info("Manually triggered deletion of lock file by pressing key combination: Control + u");
                        try {
                            de.mitalio.utils.nio.Files.deleteAnyway(lockfile);
                            return true;
                        } catch (IOException e) {
                            LOGGER.error("Failed to delete lockfile {}", lockfile, e);
                            return false;
                        }
                    }
                    return false;
                }
            };

            // Registered before the dialog and removed in the finally block, so the shortcut is
            // active only while this check runs.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);

            final String message =
                    Application.I18N.getLocalizedString(ApplicationI18NKeyType.APPLICATION_MULTIPLERUNNING);
            final String caption =
                    Application.I18N
                            .getLocalizedString(ApplicationI18NKeyType.APPLICATION_MULTIPLERUNNING_CAPTION);

            // Display failures are only logged; the finally block decides either way whether
            // startup continues.
            try {
                updateManager.getUiManager().getUIFactory().getDisplay().synchron(new Runnable() {

                    @Override
                    public void run() {
                        updateManager.getUiManager().getUIFactory().displayErrorMessage(caption, message);
                    }
                });
            } catch (IllegalStateException e) {
                LOGGER.error("Failed to display error message: caption={}, message={}", caption, message);
            } catch (InterruptedException e) {
                LOGGER.error("Failed to display error message: caption={}, message={}", caption, message);
            } catch (InvocationTargetException e) {
                LOGGER.error("Failed to display error message: caption={}, message={}", caption, message);
            } finally {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);

                // If the user did not delete the lock, the process exits with status 0 without
                // touching the other instance's lock file; if the lock was removed, startup
                // continues and this instance creates its own.
                if (Files.exists(lockfile)) {
                    LOGGER.error("Found existing lockfile {}. Is application already running?", lockfile);
                    System.exit(0);
                }
            }
        }

        // createFile fails with an IOException subtype if the file already exists, for example
        // when another instance created it after the check above; the failure is only logged and
        // startup continues.
        try {
            // create an empty lock file
            Files.createFile(lockfile);

            // setup deletion of lock file on jvm exit
            lockfile.toFile().deleteOnExit();

            LOGGER.info("Creation of lock file {} succeeded.", lockfile);
        } catch (IOException e) {
            LOGGER.warn("Failed or interrupted I/O operation. Can not create lock file {}.", lockfile, e);
        } catch (SecurityException e) {
            LOGGER.warn("Failed or interrupted I/O operation. Can not create lock file {}.", lockfile, e);
        }

        // Deletes the lock file when the JVM shuts down, including through the System.exit calls
        // in main; it is registered even if creating the lock failed.
        Thread shutdownHook = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    de.mitalio.utils.nio.Files.deleteAnyway(lockfile);
                } catch (IOException e) {
                    LOGGER.error("Failed to delete lockfile {}", lockfile, e);
                }
            }
        });

        // Daemon flag and name are set before registration, because a started or already
        // registered thread cannot be added as a hook.
        shutdownHook.setDaemon(true);
        shutdownHook.setName("Shutdown hook for disposing lock file.");

        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }

    /**
     * Deletes lock file if it is older than given time.
     * 
     * @param millisBack
     *            time back in time
     * @param lockFile
     *            lock file which is checked
     * @return always true; failures are reported by the exception
     * @throws IOException
     *             if deletion is required and fails the exception is forwarded
     */
    public static boolean cleanupOldLockFile(final Long millisBack, final Path lockFile) throws IOException {

        // Never changes, so the method returns true whenever it returns; a failure shows up only
        // as an IOException.
        boolean success = true;

        LOGGER.info(
                "Cleanup old lock file: Delete '{}' if it is older than {} milliseconds and if it exists.",
                lockFile, millisBack);

        if (Files.exists(lockFile)) {

            final Long purgeTime;
            // A null age means the lock file is deleted unconditionally; otherwise, e.g.
            // now=1,000,000,000,000 and 345,600,000 back gives a purge time of 999,654,400,000.
            if (millisBack != null) {
                purgeTime = System.currentTimeMillis() - millisBack;
            } else {
                purgeTime = null;
            }

            boolean todelete = false;
            if (purgeTime == null) {
                LOGGER.trace("Delete lock file '{}'", lockFile);
                todelete = true;
            } else if (Files.getLastModifiedTime(lockFile).toMillis() < purgeTime) {
                LOGGER.trace(
                        "Delete lock file '{}', because it is last modified at {} (older than {})",
                        lockFile, new Date(Files.getLastModifiedTime(lockFile).toMillis()), new Date(
                                purgeTime));
                todelete = true;
            }

            if (todelete) {
                // Reached only when the file exists and is due for deletion; an IOException from
                // the deletion propagates to the caller.
                de.mitalio.utils.nio.Files.deleteAnyway(lockFile);
            }

        } else {

            LOGGER.trace("Cleanup old lock file: '{}' does not exist. Therefore, it must not be deleted.",
                    lockFile);
        }

        return success;
    }
}
