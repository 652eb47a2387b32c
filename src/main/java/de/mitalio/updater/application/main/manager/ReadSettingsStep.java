/*
 * Finds the updater settings, parses them from XML through DefaultSettingsFactory, checks that
 * they list at least one data source and one suite configuration, and stores them in the manager
 * with setSettings. executeSubclass first looks for a local settings.overwrite.xml in five places
 * in a fixed order and stops at the first file that both exists and validates. Only if none does,
 * it fetches the remote default settings. The remote location comes from a system property or a
 * built-in default, and it is read either as a local file or by an authenticated HTTP GET. Read
 * and parse failures end the step with a coded error.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.settings.DefaultSettingsFactory;
import de.mitalio.updater.application.main.settings.Settings;
import de.mitalio.updater.application.main.settings.SettingsDataSource;
import de.mitalio.updater.application.main.settings.SettingsSuiteConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ReadSettingsStep
        extends AbstractManagerStep
        implements ManagerStep {

    /**
     * Remote default settings location, used when the system property below is not set.
     */
    private static final URI SETTINGS_URL = URI
            .create("https://updates.example/protected-files/settings.xml");
    /** System property that, when set, replaces {@link #SETTINGS_URL}. */
    private static final String SETTINGS_URL_PROPERTY = "updater.settings.url";
    private static final String SETTINGS_USER = "<SETTINGS_USER>";
    private static final String SETTINGS_PASSWORD = "<SETTINGS_PASSWORD>";

    /**
     * File name looked up in each of the local settings locations.
     */
    private static final String SETTINGS_OVERWRITE_XML_NAME = "settings.overwrite.xml";

    private static final Logger LOGGER = LoggerFactory.getLogger(ReadSettingsStep.class);

    /**
     * Validates the parsed settings.
     *
     * @param settings the parsed settings
     * @return true=settings valid | false=invalid settings should be handled as error by caller
     */
    private boolean validateSettings(final Settings settings) {

        // check empty datasources
        final List<SettingsDataSource> datasources = settings.getDataSources();
        // A null list throws NullPointerException instead of producing false. An empty list raises
        // a coded error and returns false. Data sources are checked first, so settings that lack
        // both lists report only the missing data sources.
        Preconditions.checkNotNull(datasources, "failed to get datasources from %s", settings);
        if (datasources.size() <= 0) {
            // missing datasources in settings file
            LOGGER.error("Missing datasources in {}", settings);
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSETTINGSSTEP_NO_DATASOURCES).now()
                    .build();
            return false;
        }

        // check empty suiteconfigs
        final List<SettingsSuiteConfiguration> suiteConfigs = settings.getSuiteConfigurations();
        Preconditions.checkNotNull(suiteConfigs, "failed to get suiteConfigs from %s", settings);
        if (suiteConfigs.size() <= 0) {
            // missing suite configuration
            LOGGER.error("Missing suiteconfigs in {}", settings);
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSETTINGSSTEP_NO_SUITECONFIGS)
                    .now().build();
            return false;
        }

        // return valid result
        LOGGER.info("Settings='{}' were successfully validated.", settings);
        return true;
    }

    /**
     * Returns false without an error when the file is absent, so the caller can try the next
     * location. An existing file that fails to read or parse throws instead.
     */
    private final boolean readAndApplySettingsFromPathIfExists(final Path settingsFile)
            throws IOException, JAXBException {
        Preconditions.checkNotNull(settingsFile, "missing target");
        boolean result = false;

        // check source file exists
        if (Files.exists(settingsFile)) {
            LOGGER.info("Parse settings from {}", settingsFile);
            result = this.parseAndApplySettings(settingsFile);
        } else {
            LOGGER.info("{} does not exist", settingsFile);
            result = false;
        }
        return result;
    }

    /**
     * Does not close the stream; each caller opens and closes it. Settings reach the manager only
     * after validation, so invalid settings leave the manager's current settings untouched.
     */
    private final boolean parseAndApplySettings(final InputStream in)
            throws JAXBException, IOException {
        final Settings settings = DefaultSettingsFactory.INSTANCE.newSettingsFromXML(in);

        // a corrupted settings XML structure makes JAXB throw an UnmarshalException,
        // which is passed on to the caller as JAXBException
        LOGGER.debug("Parsed settings: {}", settings);

        if (this.validateSettings(settings)) {
            // valid settings
            LOGGER.info("Settings have been parsed, validated and have been applied to manager: {}", settings);
            this.getManager().setSettings(settings);
            return true;
        } else {
            // invalid settings
            LOGGER.info("Settings are invalid: {}", settings);
            return false;
        }
    }

    /**
     * Try-with-resources closes the file stream even when parsing throws.
     */
    private final boolean parseAndApplySettings(final Path settingsFile)
            throws IOException, JAXBException {
        Preconditions.checkNotNull(settingsFile, "missing settings file");
        final InputStream in = Files.newInputStream(settingsFile);
        try (InputStream closeableIn = in) {

            return this.parseAndApplySettings(closeableIn);

        }
    }

    private final boolean readAndApplyRemoteDefaultSettings()
            throws IOException, JAXBException {
        // When set, the system property is parsed as a URI in place of the default. A file scheme
        // URI is read directly from disk and never goes over HTTP.
        final URI settingsUrl = URI.create(System.getProperty(SETTINGS_URL_PROPERTY, SETTINGS_URL.toString()));
        if (settingsUrl.getScheme().startsWith("file")) {
            // check file protocol
            final InputStream in = Files.newInputStream(Paths.get(settingsUrl));
            try (InputStream closeableIn = in) {

                return this.parseAndApplySettings(closeableIn);

            }
        }

        // http and https protocol
        // setup credentials and HTTP client
        final BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // Credentials are offered only to the settings host, on any port.
        credentialsProvider.setCredentials(new AuthScope(settingsUrl.getHost(), AuthScope.ANY_PORT),
                new UsernamePasswordCredentials(SETTINGS_USER, SETTINGS_PASSWORD));

        try (
                CloseableHttpClient httpClient =
                        HttpClientBuilder.create().setDefaultCredentialsProvider(credentialsProvider)
                                .build();) {
            final HttpGet httpGet = new HttpGet(settingsUrl);

            // execute HTTP GET request for default settings from server
            try (CloseableHttpResponse response = httpClient.execute(httpGet)) {

                final int statusCode = response.getStatusLine().getStatusCode();
                // Any status outside 200 to 299, such as 404 or 401, becomes an IOException, which
                // the caller reports as a missing settings file.
                if (statusCode < 200 || statusCode >= 300) {
                    throw new IOException("Unexpected HTTP status " + statusCode + " from " + settingsUrl);
                }

                // get and consume http entity data
                final HttpEntity entity = response.getEntity();
                // A response without an entity falls through to return false.
                if (entity != null) {
                    // get file content as input stream, close also the source stream
                    try (InputStream in = entity.getContent()) {
                        return this.parseAndApplySettings(in);
                    }
                }
            }
        } catch (IOException | JAXBException e) {
            // rethrow
            throw e;
        } catch (final Exception e) {
            // log
            LOGGER.error("Failed to initialize settings from {}", settingsUrl, e);
        }
        // Reached when the response has no entity, or when an exception other than IOException or
        // JAXBException was logged by the catch above.
        return false;
    }

    @Override
    protected final boolean executeSubclass() {

        final UpdateManager updateManager = Preconditions.checkNotNull(this.getManager(), "Missing this.getManager().");
        // Without a meta directory the step fails at once, before any location is searched.
        if (updateManager.getMetaDirectory() != null) {
            boolean result = false;
            try {
                // 1. local settings in working directory with highest priority
                result = this.readAndApplySettingsFromPathIfExists(Paths.get(SETTINGS_OVERWRITE_XML_NAME));
                // Each later location is tried only while result is still false, because ||
                // short-circuits. For example, a valid overwrite file in the application directory
                // means the parent, meta and launcher directories are never checked. A file that
                // exists but is invalid returns false, and the search goes on.
                result = result
                         // 2. local settings in application directory
                         || (updateManager.getApplicationDirectory() != null
                             && this.readAndApplySettingsFromPathIfExists(
                                     updateManager.getApplicationDirectory().resolve(
                                             SETTINGS_OVERWRITE_XML_NAME)));
                result = result
                         // 3. local settings in parent of application directory
                         || (updateManager.getApplicationDirectory() != null
                             && updateManager.getApplicationDirectory().getParent() != null
                             && this
                                     .readAndApplySettingsFromPathIfExists(
                                             updateManager.getApplicationDirectory().getParent()
                                                     .resolve(SETTINGS_OVERWRITE_XML_NAME)));
                result = result
                         // 4. local settings in meta directory
                         || this.readAndApplySettingsFromPathIfExists(
                                 updateManager.getMetaDirectory().resolve(SETTINGS_OVERWRITE_XML_NAME));
                result = result
                         // 5. local settings in directory of launcher file
                         || (updateManager.getLauncherFile() != null
                             && updateManager.getLauncherFile().getParent() != null
                             && this
                                     .readAndApplySettingsFromPathIfExists(
                                             updateManager.getLauncherFile().getParent()
                                                     .resolve(SETTINGS_OVERWRITE_XML_NAME)));
            } catch (final IOException e) {
                // An IOException or JAXBException from any location stops the search and fails the
                // step, with no fallback to the remaining locations or to the remote settings.
                LOGGER.error("Invalid settings", e);
                Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSETTINGSSTEP_OVERWRITE_SETTINGS_FILE).now()
                        .build();
                return false;
            } catch (final JAXBException e) {
                LOGGER.error("Invalid settings", e);
                Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSETTINGSSTEP_OVERWRITE_SETTINGS_FILE).now()
                        .build();
                return false;
            }

            // Remote errors are split: IO problems map to the missing-settings error and XML
            // problems to the corrupt-settings error. Either way the step returns false.
            try {
                // 6. if no settings are loaded, read default remote settings
                result = result || this.readAndApplyRemoteDefaultSettings();
            } catch (final IOException e) {
                LOGGER.error("Failed init settings from remote source", e);
                Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSETTINGSSTEP_NO_SETTINGS_FILE)
                        .now().build();
                result = false;
            } catch (final JAXBException e) {
                LOGGER.error("Failed parse settings from remote source", e);
                Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSETTINGSSTEP_CORRUPT_SETTINGS_FILE)
                        .now().build();
                result = false;
            }
            return result;
        } else {
            LOGGER.warn("Missing meta directory definition in {}", updateManager);
            return false;
        }

    }

    @Override
    protected final Logger getLogger() {
        return LOGGER;
    }

    @Override
    public final String getLabel() {
        return I18N.getLocalizedString(ApplicationI18NKeyType.READSETTINGSSTEP_LABEL);
    }

    /**
     * Returns true, in line with the coded errors this step raises through
     * Application.ERROR_MANAGER when settings are invalid or cannot be read.
     */
    @Override
    public final boolean hasIndividualErrors() {
        return true;
    }
}
