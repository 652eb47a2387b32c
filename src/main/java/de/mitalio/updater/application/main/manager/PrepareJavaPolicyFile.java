/*
 * Copies the java.policy resource from the classpath into the manager's meta directory, replacing
 * any earlier copy, and registers the copied file with the manager through setJavaPolicyFile. The
 * step reports success only when the file exists after the copy. IO failures are logged and turn
 * into false without raising a coded error.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;
import com.google.common.io.Closer;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PrepareJavaPolicyFile
        extends AbstractManagerStep
        implements ManagerStep {

    public static final String JAVAPOLICY_NAME = "java.policy";
    public static final Logger LOGGER = LoggerFactory.getLogger(PrepareJavaPolicyFile.class);

    @Override
    protected final Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected final boolean executeSubclass() {

        final UpdateManager manager = Preconditions.checkNotNull(this.getManager(), "Missing this.getManager().");
        // The Closer closes the resource stream in the finally block. This includes the case of an
        // IllegalStateException from the checks below, which is not caught here and leaves the
        // method after the stream is closed.
        final Closer closer = Closer.create();
        boolean result = true;

        try {
            final URL javaPolicyURL = this.getClass().getClassLoader().getResource(JAVAPOLICY_NAME);
            Preconditions.checkState(javaPolicyURL != null, "missing url for %s", JAVAPOLICY_NAME);
            final InputStream in = this.getClass().getClassLoader().getResourceAsStream(JAVAPOLICY_NAME);
            Preconditions.checkState(in != null, "failed to create input stream for %s", JAVAPOLICY_NAME);
            closer.register(in);

            // The parent of this path is the meta directory, created below if missing, because
            // Files.copy does not create parent directories.
            final URI targetPolicyURI = manager.getMetaDirectory().resolve(JAVAPOLICY_NAME).toUri();
            final Path targetPolicyPath = Paths.get(targetPolicyURI);

            // create parent directories
            Files.createDirectories(targetPolicyPath.getParent());

            // copy policy file
            Files.copy(in, targetPolicyPath, StandardCopyOption.REPLACE_EXISTING);
            // The manager receives the path only after the copy is confirmed on disk.
            if (Files.exists(targetPolicyPath)) {
                LOGGER.info("Successfully extracted java policy file from {} to {}", javaPolicyURL, targetPolicyURI);
                manager.setJavaPolicyFile(targetPolicyPath);
                result = true;
            } else {
                LOGGER.warn("Failed to extract java policy file from {} to {}", javaPolicyURL, targetPolicyURI);
                result = false;
            }

        } catch (final IOException e) {
            LOGGER.error("Failed to prepare java policy file", e);
            result = false;
        } finally {
            try {
                closer.close();
            } catch (final IOException e) {
                LOGGER.error("Failed to close {}", closer, e);
            }
        }
        return result;
    }

    @Override
    public final String getLabel() {
        return I18N.getLocalizedString(ApplicationI18NKeyType.PREPAREJAVAPOLICYFILE4JOBSSTEP_LABEL);
    }

    /**
     * Returns false because this step only logs its failures and raises no error codes of its own.
     */
    @Override
    public final boolean hasIndividualErrors() {
        return false;
    }
}
