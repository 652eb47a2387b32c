/*
 * Scans the manager's jobs and docs directories, where each subdirectory with a meta.properties
 * file describes one job or one doc. Each such subdirectory becomes a Job or Doc, which is
 * appended to the job schedule or doc schedule built in the constructor. scanForJobs and
 * scanForDocs list the top-level entries and pass each subdirectory to scanSingleJobDir or
 * scanSingleDocDir. They stop with false at the first subdirectory that fails. A single-directory
 * scan loads the properties, checks the required keys, builds the object with createJob or
 * createDoc and appends it, and problems are logged and reported as false rather than thrown.
 */
package de.mitalio.updater.application.main.tasks;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.io.Closer;

import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.utils.DocMetaPropertyKeyType;
import de.mitalio.updater.utils.DocType;
import de.mitalio.updater.utils.JobMetaPropertyKeyType;
import de.mitalio.updater.utils.JobType;
import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataobject.immutable.ImmutableDOIFactory;
import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.utils.OSType;

import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@link DirectoryScanner}.
 */
public class DirectoryScannerImpl implements DirectoryScanner {

    /** Logger of this type. */
    private static final Logger LOGGER = LoggerFactory.getLogger(DirectoryScannerImpl.class);
    /**
     * Name of the properties file that scanSingleJobDir and scanSingleDocDir look for directly
     * inside each job or doc subdirectory.
     */
    public static final String META_FILE = "meta.properties";
    /**
     * Name of a job's result file; in this class it appears only in the log line written when
     * createJob applies state from an existing result file.
     */
    public static final String RESULT_FILE = "result.properties";

    private final UpdateManager updateManager;
    /**
     * Both schedules are created once per scanner with the same manager, and each successful
     * single-directory scan appends to one of them.
     */
    private final JobSchedule jobSchedule;
    private final DocSchedule docSchedule;

    public DirectoryScannerImpl(final UpdateManager updateManager) {
        super();
        this.updateManager = updateManager;
        this.jobSchedule = new DefaultJobSchedule(this.updateManager);
        // The field keeps the DocSchedule type, but scanSingleDocDir casts it back to
        // DocScheduleImpl to reach appendDoc, so it must stay this class.
        this.docSchedule = new DocScheduleImpl(this.updateManager);
    }

    /** {@inheritDoc} */
    @Override
    public final UpdateManager getManager() {
        return this.updateManager;
    }

    /** {@inheritDoc} */
    @Override
    public final JobSchedule getJobSchedule() {
        return this.jobSchedule;
    }

    /** {@inheritDoc} */
    @Override
    public final DocSchedule getDocSchedule() {
        return this.docSchedule;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean scanForJobs() {
        try {
            // A missing or non-directory jobs path returns false; an IOException while listing
            // also returns false, without a log entry.
            if (Files.isDirectory(getManager().getJobsDirectory())) {
                LOGGER.debug("Reading job directory: '{}'", getManager().getJobsDirectory());
                final Closer closer = Closer.create();
                try {
                    try (final DirectoryStream<Path> jobsDirStream = Files.newDirectoryStream(getManager().getJobsDirectory())) {
                        final List<Path> files = ImmutableList.copyOf(jobsDirStream);
                        // An existing but empty jobs directory logs an error yet returns true, so
                        // having no jobs does not count as a failed scan.
                        if (files == null || files.size() == 0) {
                            LOGGER.error("The jobs directory '{}' has no jobs.", getManager().getJobsDirectory());
                            return true;
                        } else {
                            // Entries are handled in the order the directory stream returned them,
                            // which the file system decides; each subdirectory is one job.
                            for (final Path file : files) {
                                if (Files.isDirectory(file)) {
                                    LOGGER.info("Found single job directory: '{}'", file);
                                    final boolean singlesuccess = scanSingleJobDir(file);
                                    if (!singlesuccess) {
                                        // The first job directory that fails ends the scan with
                                        // false; jobs from earlier directories stay appended and
                                        // later directories are not looked at.
                                        return false;
                                    }
                                } else {
                                    // Plain files never fail the scan: names ending in "zip", for
                                    // example "job.zip", are logged at trace level, any other file
                                    // at warn level, and both are skipped.
                                    if (file.getFileName().toString().endsWith("zip")) {
                                        LOGGER.trace("Found zip file in jobs directory: '{}'", file);
                                    } else {
                                        LOGGER.warn("Unexpected file in jobs directory: '{}'", file);
                                    }
                                }
                            }
                        }
                        return true;
                    }
                } finally {
                    closer.close();
                }
            } else {
                LOGGER.error("The jobs directory '{}' is no directory.", getManager().getJobsDirectory());
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean scanSingleJobDir(final Path jobDir) {
        if (jobDir != null && Files.exists(jobDir)) {
            boolean success;
            LOGGER.info("Processing single job directory '{}'", jobDir);
            final Path propertiesFile = jobDir.resolve(META_FILE);
            if (Files.exists(propertiesFile)) {
                PropertiesConfiguration meta = null;
                try {
                    // A ConfigurationException is only logged; meta stays null and the next check
                    // turns that into the same failure as missing entries.
                    meta = new PropertiesConfiguration(propertiesFile.toFile());
                } catch (final ConfigurationException e) {
                    LOGGER.error("Error while loading file='{}'", propertiesFile, e);
                }
                if (meta == null || !checkMandatoryJobFields(meta)) {
                    LOGGER.error("Missing entries in " + META_FILE + " file. Aborting.");
                    success = false;
                } else {
                    // createJob returns null for an unknown type or for any exception during
                    // construction, which is reported here as a failure.
                    final Job job = createJob(jobDir, meta);
                    if (job != null) {
                        // Once the job is built, the result of this scan is whatever appendJob
                        // returns.
                        success = this.jobSchedule.appendJob(job);
                        if (success) {
                            LOGGER.info("Append job '{}' successfully to jobschedule '{}'.", job,
                                    this.jobSchedule);
                        } else {
                            LOGGER.error("Append job '{}' to jobschedule '{}' failed.", job,
                                    this.jobSchedule);
                        }
                    } else {
                        LOGGER.error("Job has not been created.");
                        success = false;
                    }
                }
            } else {
                LOGGER.error("Missing properties file='{}'", propertiesFile);
                success = false;
            }
            return success;
        } else {
            LOGGER.error("Single job directory does not exist.");
            return false;
        }
    }

    /**
     * Checks the seven keys every job meta file needs; optional keys such as jar file, vm args,
     * script files, backup flag and initial status message are not checked, and createJob falls
     * back to defaults for them. On a miss each absent key is logged separately before false is
     * returned, so one run reports all of them.
     */
    public final boolean checkMandatoryJobFields(final PropertiesConfiguration meta) {
        if (meta.containsKey(JobMetaPropertyKeyType.TYPE.getKey())
                && meta.containsKey(JobMetaPropertyKeyType.SUPPORTED_OSS.getKey())
                && meta.containsKey(JobMetaPropertyKeyType.LABEL.getKey())
                && meta.containsKey(JobMetaPropertyKeyType.DESCRIPTION.getKey())
                && meta.containsKey(JobMetaPropertyKeyType.IDENTIFIER.getKey())
                && meta.containsKey(JobMetaPropertyKeyType.VERSION.getKey())
                && meta.containsKey(JobMetaPropertyKeyType.REQUIRED_DOIS.getKey())) {
            LOGGER.info("Found all mandatory entries in job " + META_FILE + " file.");
            return true;
        } else {
            if (!meta.containsKey(JobMetaPropertyKeyType.TYPE.getKey())) {
                LOGGER.error("Missing type entry in " + META_FILE + " file.");
            }
            if (!meta.containsKey(JobMetaPropertyKeyType.SUPPORTED_OSS.getKey())) {
                LOGGER.error("Missing supportedOSs entry in " + META_FILE + " file.");
            }
            if (!meta.containsKey(JobMetaPropertyKeyType.LABEL.getKey())) {
                LOGGER.error("Missing label entry in " + META_FILE + " file.");
            }
            if (!meta.containsKey(JobMetaPropertyKeyType.DESCRIPTION.getKey())) {
                LOGGER.error("Missing description entry in " + META_FILE + " file.");
            }
            if (!meta.containsKey(JobMetaPropertyKeyType.IDENTIFIER.getKey())) {
                LOGGER.error("Missing identifier entry in " + META_FILE + " file.");
            }
            if (!meta.containsKey(JobMetaPropertyKeyType.VERSION.getKey())) {
                LOGGER.error("Missing version entry in " + META_FILE + " file.");
            }
            if (!meta.containsKey(JobMetaPropertyKeyType.REQUIRED_DOIS.getKey())) {
                LOGGER.error("Missing requiredDOIs entry in " + META_FILE + " file.");
            }
            return false;
        }
    }

    /**
     * Builds a JAR or script job from the meta properties, then copies the shared fields, required
     * DOIs and supported OSs onto it; any exception on the way, such as an unknown OS name, is
     * logged and yields null instead of a partly built job.
     */
    private Job createJob(final Path jobDirectory, final PropertiesConfiguration meta) {
        Job job = null;
        try {
            final String typeString = meta.getString(JobMetaPropertyKeyType.TYPE.getKey());
            final String identifierString = meta.getString(JobMetaPropertyKeyType.IDENTIFIER.getKey());
            // The type value must equal an enum constant name exactly, e.g. "JAR" or "SCRIPT";
            // "jar" matches neither, so the job stays null and the caller reports a failure.
            if (typeString.equals(JobType.JAR.name())) {
                // Optional keys fall back to defaults: jar file "main.jar" and vm args "-ea"; the
                // jar file name is resolved against the job directory.
                final String jarFilename = meta.getString(JobMetaPropertyKeyType.JAR_FILE.getKey(), "main.jar");
                final String vmargsString = meta.getString(JobMetaPropertyKeyType.JAR_VMARGS.getKey(), "-ea");
                LOGGER.debug("Jar filename for job creation: '{}'", jarFilename);
                LOGGER.debug("Jar vmargs for job creation: '{}'", vmargsString);
                final Path jarFile = jobDirectory.resolve(jarFilename);
                job = new JarExecutionJobImpl(identifierString, jobDirectory, jarFile, vmargsString);
            } else if (typeString.equals(JobType.SCRIPT.name())) {
                // Both script names are resolved against the job directory, defaulting to
                // "main.bat" and "main.sh", and both are passed to the job whatever the platform.
                final String scriptBatFilename = meta.getString(JobMetaPropertyKeyType.SCRIPT_BATCH_FILE.getKey(),
                        "main.bat");
                final String scriptShFilename = meta.getString(JobMetaPropertyKeyType.SCRIPT_SHELL_FILE.getKey(),
                        "main.sh");
                LOGGER.debug("Sh filename for job creation: '{}'", scriptShFilename);
                LOGGER.debug("Bat filename for job creation: '{}'", scriptBatFilename);
                final Path scriptBatFile = jobDirectory.resolve(scriptBatFilename);
                final Path scriptShFile = jobDirectory.resolve(scriptShFilename);
                job = new ScriptExecutionJobImpl(identifierString, jobDirectory, scriptBatFile, scriptShFile);
            } else {
                LOGGER.warn("Unknown jobtype: '{}'", typeString);
            }
            if (job != null) {
                job.setDescription(meta.getString(JobMetaPropertyKeyType.DESCRIPTION.getKey()));
                job.setLabel(meta.getString(JobMetaPropertyKeyType.LABEL.getKey()));
                job.setVersion(meta.getString(JobMetaPropertyKeyType.VERSION.getKey()));
                // Backup defaults to enabled when the key is absent, and the initial status
                // message defaults to null.
                job.setBackupEnabled(meta.getBoolean(JobMetaPropertyKeyType.BACKUP_ENABLED.getKey(), true));
                job.setInitialStateMessage(meta.getString(JobMetaPropertyKeyType.INITIAL_STATUSMESSAGE.getKey(), null));

                // required dois
                final Iterable<String> requiredDOIsList = Iterables.filter(
                        meta.getList(JobMetaPropertyKeyType.REQUIRED_DOIS.getKey()), String.class);
                for (final String requiredDOIString : requiredDOIsList) {
                    final String trimmedDOIString = requiredDOIString.trim();
                    // Blank entries, such as an empty value between two delimiters, are skipped;
                    // any other entry is split on "/", so "a/b/c" becomes the DOI segments ["a",
                    // "b", "c"].
                    if (trimmedDOIString.length() > 0) {
                        final DOI requiredDOI = ImmutableDOIFactory.INSTANCE.newDOI(Splitter.on("/").splitToList(requiredDOIString));
                        job.addRequiredDOI(requiredDOI);
                    }
                }

                // supported oss
                final Iterable<String> supportedOSsList = Iterables.filter(
                        meta.getList(JobMetaPropertyKeyType.SUPPORTED_OSS.getKey()), String.class);
                for (final String s : supportedOSsList) {
                    final String trimmedOSsString = s.trim();
                    if (trimmedOSsString.length() > 0) {
                        // valueOf needs an exact OSType constant name after trimming; an unknown
                        // name throws IllegalArgumentException, caught below, so the whole job is
                        // discarded.
                        final OSType osType = OSType.valueOf(trimmedOSsString);
                        job.addSupportedOS(osType);
                    }
                }
                // When the job reports an existing result file, its stored status and status
                // message replace the initial state, so a rescanned job starts in the state
                // recorded there.
                if (job.hasResultFile()) {
                    final JobStateType statusFromResultfile = job.readStatusFromResultfile();
                    final String statusmessageFromResultfile = job.readStatusmessageFromResultfile();
                    job.changeStatus(statusFromResultfile, statusmessageFromResultfile);
                    LOGGER.info("Set job status '{}' and job statusmessage '{}' because a "
                            + RESULT_FILE + " file already exists.", statusFromResultfile.toString(),
                            statusmessageFromResultfile);
                }
            }
        } catch (final Exception e) {
            // Resetting to null drops a job that was only partly configured when the exception was
            // thrown.
            job = null;
            LOGGER.error("Exception thrown during job creation.", e);
        }
        return job;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean scanForDocs() {
        // Unlike scanForJobs, an IOException here is logged before false is returned.
        try {
            if (Files.isDirectory(getManager().getDocsDirectory())) {
                LOGGER.debug("Reading doc directory: '{}'", getManager().getDocsDirectory());
                List<Path> files;
                try (final DirectoryStream<Path> stream = Files.newDirectoryStream(getManager().getDocsDirectory())) {
                    // The directory stream is closed right after copying, before any doc directory
                    // is scanned.
                    files = ImmutableList.copyOf(stream);
                }
                // An empty docs directory is treated as success and logged only at info level.
                if (files == null || files.size() == 0) {
                    LOGGER.info("The docs directory '{}' has no docs.", getManager().getDocsDirectory());
                    return true;
                } else {
                    for (final Path p : files) {
                        if (Files.isDirectory(p)) {
                            LOGGER.info("Found single doc directory: '{}'", p);
                            final boolean singelsuccess = scanSingleDocDir(p);
                            if (!singelsuccess) {
                                LOGGER.info("Failed to scan single doc directory: '{}'", p);
                                // The first doc directory that fails ends the scan with false;
                                // docs appended from earlier directories remain in the schedule.
                                return false;
                            }
                        } else {
                            if (p.getFileName().toString().endsWith("zip")) {
                                LOGGER.trace("Found zip file in docs directory: '{}'", p);
                            } else {
                                LOGGER.warn("Unexpected file in docs directory: '{}'", p);
                            }
                        }
                    }
                    return true;
                }
            } else {
                LOGGER.error("The docs directory '{}' is no directory.", getManager().getDocsDirectory());
                return false;
            }
        } catch (IOException e) {
            LOGGER.error("Failed to scan for docs", e);
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean scanSingleDocDir(final Path docDir) {
        if (docDir != null && Files.exists(docDir)) {
            boolean success;
            LOGGER.info("Processing single doc directory '{}'", docDir);
            final Path propertiesFile = docDir.resolve(META_FILE);
            if (Files.exists(propertiesFile)) {
                PropertiesConfiguration meta = null;
                try {
                    meta = new PropertiesConfiguration(propertiesFile.toFile());
                } catch (final ConfigurationException e) {
                    LOGGER.error("Error while loading the properties file: '{}'", propertiesFile, e);
                }
                // valid is false whenever meta is null, so a load error and a failed validation
                // both take the failure branch.
                final boolean valid = meta != null && validateDocMetaProperties(meta);
                if (meta == null || !valid) {
                    // The path of the loaded file goes into the log, or an empty name when no
                    // configuration was loaded.
                    String fileName = "";
                    if (meta == null || meta.getFile() == null) {
                        fileName = "";
                    } else {
                        fileName = meta.getFile().getPath();
                    }
                    if (valid) {
                        LOGGER.error("Missing entries in {} file: '{}'", META_FILE, fileName);
                    } else {
                        LOGGER.error("Invalid " + META_FILE + " file: '{}'", fileName);
                    }
                    success = false;
                } else {
                    LOGGER.debug("'{}' is a valid {} file for '{}'", meta.getFile(), META_FILE, docDir);
                    final Doc doc = createDoc(docDir, meta);
                    if (doc != null) {
                        // The cast is needed because appendDoc is declared on DocScheduleImpl, not
                        // on the DocSchedule interface; appendDoc returns false for a doc already
                        // in the schedule.
                        success = ((DocScheduleImpl) this.docSchedule).appendDoc(doc);
                        if (success) {
                            LOGGER.info("Append doc '{}' successfully to docschedule '{}'", doc,
                                    this.docSchedule);
                        } else {
                            LOGGER.error("Append doc '{}' to docschedule '{}' failed.", doc,
                                    this.docSchedule);
                        }
                    } else {
                        LOGGER.error("Doc has not been created.");
                        success = false;
                    }
                }
            } else {
                LOGGER.error("Missing '{}'", propertiesFile);
                success = false;
            }
            return success;
        } else {
            LOGGER.error("Single doc directory does not exist.");
            return false;
        }
    }

    /**
     * Reads title, type, affirm text and HTML file name, resolves the HTML file against the doc
     * directory and turns it into a file URL; any exception, for example from an unknown type
     * name, is logged and gives null.
     */
    private Doc createDoc(final Path docDir, final PropertiesConfiguration meta) {
        Doc doc;
        try {
            final String titleString = meta.getString(DocMetaPropertyKeyType.TITLE.getKey());
            final String typeString = meta.getString(DocMetaPropertyKeyType.TYPE.getKey());
            // The affirm text is read for every type and is null when the key is absent, which
            // validation allows for docs whose type is not AFFIRM.
            final String affirmTextString = meta.getString(DocMetaPropertyKeyType.AFFIRM_TEXT.getKey());
            final String htmlFileString = meta.getString(DocMetaPropertyKeyType.HTML_FILE.getKey());
            final Path htmlFile = docDir.resolve(htmlFileString);
            final URL docURL = htmlFile.toUri().toURL();
            doc = new HTMLDocImpl(docURL, titleString, DocType.valueOf(typeString), affirmTextString);
        } catch (final Exception e) {
            LOGGER.error("Exception thrown during creation of doc object.", e);
            doc = null;
        }
        return doc;
    }

    /**
     * Checks every required key rather than stopping at the first miss, logging each problem:
     * htmlfile, title and type are always required, and the affirm text only when the type is
     * AFFIRM, so type=AFFIRM without an affirm text entry yields false.
     */
    public final boolean validateDocMetaProperties(final PropertiesConfiguration meta) {
        boolean valid = true;
        if (!meta.containsKey(DocMetaPropertyKeyType.HTML_FILE.getKey())) {
            LOGGER.error("Missing htmlfile entry in " + META_FILE + " file.");
            valid = false;
        }
        if (!meta.containsKey(DocMetaPropertyKeyType.TITLE.getKey())) {
            LOGGER.error("Missing title entry in " + META_FILE + " file.");
            valid = false;
        }
        if (!meta.containsKey(DocMetaPropertyKeyType.TYPE.getKey())) {
            LOGGER.error("Missing type entry in " + META_FILE + " file.");
            valid = false;
        } else {
            try {
                // valueOf throws IllegalArgumentException for a type name that is not an exact
                // DocType constant, which marks the meta file invalid.
                final DocType type = DocType.valueOf(meta.getString(DocMetaPropertyKeyType.TYPE.getKey()));
                // Only AFFIRM has an extra requirement; every other type passes the switch
                // unchanged.
                switch (type) {
                case AFFIRM:
                    if (!meta.containsKey(DocMetaPropertyKeyType.AFFIRM_TEXT.getKey())) {
                        LOGGER.error("Missing affirm text entry in " + META_FILE + " file.");
                        valid = false;
                    }
                    break;
                }
            } catch (final IllegalArgumentException e) {
                LOGGER.error("Exception trown during validation of " + META_FILE + " file.", e);
                valid = false;
            }
        }
        return valid;
    }

}
