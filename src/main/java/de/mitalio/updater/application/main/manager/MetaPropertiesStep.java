/*
 * Runs as a manager step in three stages that must succeed in order. It fetches the suite's meta
 * properties file from the update manager's default data source into the meta directory, loads
 * that file into the manager's SuiteInformation, and checks the running updater version against
 * the minimum and maximum updater versions the file declares. executeSubclass stores the target
 * path in a field before it calls synchronizeSuiteMeta, which also needs the suite identification
 * to be present in SuiteInformation already. Each failing stage raises its own error code and ends
 * the step with false.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.DataSourceManager;
import de.mitalio.utils.annotations.NonFinalForMocking;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronizes the suite meta properties file from the default data sources, applies it to the manager's suite
 * information and checks that the updater application version is supported by the suite.
 */
@NonFinalForMocking
class MetaPropertiesStep
        extends AbstractManagerStep
        implements ManagerStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetaPropertiesStep.class);

    /**
     * File name fetched from the data source below the suite identification and stored directly in
     * the meta directory.
     */
    @VisibleForTesting
    static final String SUITEMETA_FILE = "suitemeta.properties";
    /**
     * Local target of the meta properties, null until executeSubclass sets it.
     * synchronizeSuiteMeta deletes and writes this path, so the field must be set before that
     * method runs.
     */
    private Path metapropertiesFile = null;

    @Override
    protected final boolean executeSubclass() {


        // synchronize suite meta
        final UpdateManager manager = Preconditions.checkNotNull(this.getManager(), "Missing this.getManager().");
        final Path metaDir = manager.getMetaDirectory();

        // remember meta file
        this.metapropertiesFile = metaDir.resolve(MetaPropertiesStep.SUITEMETA_FILE);

        // Only used as an argument of the error messages below; this step does not read
        // settings.xml itself.
        final Path settingsXml = manager.getMetaDirectory().resolve("settings.xml");

        LOGGER.debug("1. Synchronizes the suitemeta.properties file...");

        // 1. synchronize suite meta from managers data sources
        try {
            // Throws IOException when the suite identification is absent, the file is not
            // providable or copying fails; any of these skips the remaining stages.
            this.synchronizeSuiteMeta();
            LOGGER.info(
                    "Successfully synchronized suite meta properties " + this.metapropertiesFile
                    + " and validated updater application version.");

            // log all properties only on TRACE level
            if (LOGGER.isTraceEnabled()) {
                // Reads the file a second time only for the trace dump; a read failure here only
                // warns and does not fail the step.
                try {
                    final List<String> lines = Files.readAllLines(this.metapropertiesFile, Charsets.UTF_8);
                    LOGGER.trace("Suite Meta Properties:\n\t{}", Joiner.on("\n\t").join(lines));
                } catch (final IOException e) {
                    LOGGER.warn("Failed to read content of meta properties file for logging: {}", this.metapropertiesFile, e);
                }
            }
        } catch (final Exception e) {
            // Catching Exception also covers NullPointerException from the null checks in
            // synchronizeSuiteMeta. A missing manager, data source manager, data source or suite
            // information therefore ends in the same NOPROPERTIES error, which names the meta
            // directory and the settings.xml path.
            LOGGER.error(
                    "Failed synchronization of suite meta properties {} and/or validation of updater application version.",
                    this.metapropertiesFile);
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_METAPROPERTIESSTEP_NOPROPERTIES)
                    .addArgument(metaDir.toAbsolutePath().toString())
                    .addArgument(settingsXml.toAbsolutePath().toString()).now().build();
            return false;
        }


        // X. read and set suite meta properties
        LOGGER.debug("2. Update the manager suite object...");
        try {
            // Loads the freshly copied file into the manager's SuiteInformation. The version
            // bounds below are read from this object, so this must precede the version check.
            manager.getSuiteInformation().readFromFile(this.metapropertiesFile);
        } catch (final IOException e) {
            LOGGER.error("Failed to read suite meta properties from {}", this.metapropertiesFile);
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_METAPROPERTIESSTEP_PROPERTIESFAILED)
                    .addArgument(settingsXml.toAbsolutePath().toString()).now().build();
            return false;
        }


        // X. check if updater application version is valid with suites configuration
        LOGGER.debug("3. Checks if the updater application version is supported from suite...");
        final ArtifactVersion updaterApplicationVersion = this.getUpdaterApplicationVersion();
        // An absent bound is replaced by the text "unknown" and parsed as a Maven version like any
        // other value.
        final ArtifactVersion minVersion = new DefaultArtifactVersion(
                manager.getSuiteInformation().getMinUpdaterversion().or("unknown"));
        final ArtifactVersion maxVersion = new DefaultArtifactVersion(
                manager.getSuiteInformation().getMaxUpdaterversion().or("unknown"));
        // Bounds are inclusive because only strictly smaller or larger versions fail. With min 1.2
        // and max 2.0, version 2.0 passes, 2.0.1 compares greater than max and fails, and 1.1
        // compares less than min and fails.
        if (updaterApplicationVersion.compareTo(minVersion) < 0
            || updaterApplicationVersion.compareTo(maxVersion) > 0) {
            // application version is not supported
            LOGGER.error("The updater application version {} is not supported by suite.",
                    updaterApplicationVersion);
            // The error carries the actual version and both bounds as its arguments.
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_METAPROPERTIESSTEP_INVALIDVERSION).now()
                    .arguments(
                            updaterApplicationVersion.toString(), minVersion.toString(), maxVersion.toString())
                    .build();
            return false;
        }

        // OKAY
        return true;
    }


    /**
     * Returns the running application's version. The annotations keep it package-visible and
     * overridable, so the check in executeSubclass can be driven with other versions in tests.
     */
    @VisibleForTesting
    @NonFinalForMocking
    ArtifactVersion getUpdaterApplicationVersion() {
        return Application.VERSION;
    }

    @Override
    protected final Logger getLogger() {
        return LOGGER;
    }

    final void synchronizeSuiteMeta()
            throws IOException {
        final UpdateManager updateManager = Preconditions.checkNotNull(this.getManager(), "missing manager");
        final SuiteInformation suiteInformation = Preconditions
                .checkNotNull(updateManager.getSuiteInformation(), "missing suite information for {}", this.getManager());
        final Optional<String> suiteIdentification = suiteInformation.getSuiteIdentification();

        // check existence of suiteidentification
        if (!suiteIdentification.isPresent()) {
            // Without an identification the remote path cannot be built, so the method fails
            // before touching the local file.
            LOGGER.error("missing suiteidentification in {}", suiteInformation);
            throw new IOException("missing suiteidentification");
        }
        LOGGER.info("Starting download and copy process of suite meta properties file immediately...");
        // Relative path in the data source, given as two segments. For the identification "suiteA"
        // this is suiteA then suitemeta.properties, the same segments that
        // provideFileFromDatasource builds.
        final String[] relativepath = new String[] { suiteIdentification.get(), SUITEMETA_FILE };
        final DataSourceManager dataSourceManager = Preconditions.checkNotNull(updateManager.getDataSourceManager());
        final DataSource defaultDataSources = Preconditions.checkNotNull(dataSourceManager.getDefaultDataSources());
        // Deletion only happens after the data source reports the file as providable. An
        // unavailable source therefore leaves any earlier copy on disk while the step still fails.
        try {
            // download, then copy
            if (defaultDataSources.isProvidable(relativepath)) {

                // delete file anyway if exists for update
                de.mitalio.utils.nio.Files.deleteAnyway(this.metapropertiesFile);

                // copy
                this.provideFileFromDatasource(suiteIdentification.get(), SUITEMETA_FILE, this.metapropertiesFile);
                LOGGER.info("Synchronized suite meta properties file.");
            } else {
                LOGGER.error("Suite meta properties file {} is not providable by {}", Arrays.deepToString(relativepath),
                        defaultDataSources);
                throw new IOException(
                        "Suite meta properties file " + Arrays.deepToString(relativepath) + " is not providable by "
                        + defaultDataSources);
            }
        } catch (final IOException e) {
            // Every IOException from this block, including the not-providable one thrown just
            // above, is logged with its cause. It is then replaced by a new IOException with a
            // fixed message and no cause.
            LOGGER.error("Failed to synchronize suite meta properties file {}", Arrays.deepToString(relativepath), e);
            throw new IOException("Failed to synchronize suite meta properties file");
        }
    }

    /**
     * providing localFile from remoteFileName path from primary data source.
     *
     * @param suiteIdentification {@link String} instance
     * @param remoteFileName the relative remote path to the file
     * @param localFile the {@link Path} instance where the file will be stored on the local file system
     */
    final void provideFileFromDatasource(final String suiteIdentification, final String remoteFileName,
            final Path localFile)
            throws IOException {
        // Deletes any existing local file first, then asks the default data sources to write the
        // remote file there. The text "Update-Informationen" is passed along to provide.
        Preconditions.checkNotNull(suiteIdentification, "missing suite identification");
        Preconditions.checkNotNull(remoteFileName, "missing remoteFileName");
        Preconditions.checkNotNull(localFile, "missing localFile");


        // delete file if exists
        de.mitalio.utils.nio.Files.deleteAnyway(localFile);

        // build relative remote path
        final List<String> remotePathSegments = new ArrayList<String>();
        // An empty identification adds no segment, so the file is looked up at the data source
        // root. Otherwise the path is the identification followed by the file name.
        if (!suiteIdentification.equals("")) {
            remotePathSegments.add(suiteIdentification);
        }
        remotePathSegments.add(remoteFileName);

        // generate final remoteRelativePath
        final String[] relativePath = remotePathSegments.toArray(new String[remotePathSegments.size()]);

        final UpdateManager updateManager = Preconditions.checkNotNull(this.getManager());
        final DataSourceManager dataSourceManager = Preconditions.checkNotNull(updateManager.getDataSourceManager());
        final DataSource defaultDataSources = Preconditions.checkNotNull(dataSourceManager.getDefaultDataSources());

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Trying to get {} from {}", Arrays.deepToString(relativePath), defaultDataSources);
        }
        // Any IOException from provide propagates to synchronizeSuiteMeta, which wraps it.
        defaultDataSources.provide(relativePath, localFile, "Update-Informationen");
    }


    @Override
    public final String getLabel() {
        return I18N.getLocalizedString(ApplicationI18NKeyType.METAPROPERTIESSTEP_LABEL);
    }

    /**
     * Returns true, matching that every false result of executeSubclass is preceded by a coded
     * error raised through Application.ERROR_MANAGER.
     */
    @Override
    public final boolean hasIndividualErrors() {
        return true;
    }
}
