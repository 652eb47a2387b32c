/*
 * Checks Application.parseArguments against a real update manager. Command line options must reach
 * the manager's settings, and the VM property must override command line values. Unknown options
 * and unbalanced quotes must raise the matching option exceptions.
 */
package de.mitalio.updater.application.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mitalio.updater.application.main.manager.EnvironmentOption;
import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.application.main.manager.UpdaterManagerFactory;
import de.mitalio.utils.OSUtils;
import de.mitalio.utils.options.MitalioOptionException;
import de.mitalio.utils.options.MitalioUnmatchableWordQuoteException;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationArgumentsTest {

    @TempDir
    Path dir;

    /**
     * Each call builds a new manager on the temp directory for the current OS, so tests share no
     * manager state.
     */
    private UpdateManager manager() {
        return UpdaterManagerFactory.INSTANCE.newUpdaterManager(dir, OSUtils.getCurrentOS(),
                Application.determineJavaJarExecutionExecutable(), Collections.<String> emptyList(), null);
    }

    /**
     * The property is global to the JVM, so clearing it after every test keeps it out of later
     * tests.
     */
    @AfterEach
    void clearOverride() {
        System.clearProperty(Application.VM_ARG_TO_OVERRIDE_CLI_ARGS_NAME);
    }

    @Test
    void commandLineConfiguresManagerAndVmArgumentWins() throws Exception {
        // One string holds the override arguments. It is set before parsing and must beat the
        // -suiteversion 1 on the command line.
        System.setProperty(Application.VM_ARG_TO_OVERRIDE_CLI_ARGS_NAME, "-suiteversion 7");
        final UpdateManager manager = manager();
        Application.parseArguments(new String[] { "-meta", dir.resolve("meta").toString(), "-silent", "-suite", "demo",
                "-suiteversion", "1", "-environment", "snapshot", "/S" }, dir, manager);

        assertEquals(dir.resolve("meta"), manager.getMetaDirectory());
        assertTrue(manager.isSilentMode());
        assertEquals("demo", manager.getSuiteInformation().getSuiteIdentifier().get());
        // 7 comes from the VM property, not the 1 on the command line.
        assertEquals(Integer.valueOf(7), manager.getSuiteInformation().getSuiteVersion().get());
        assertEquals(EnvironmentOption.SNAPSHOT, manager.getEnvironment());
    }

    @Test
    void mistakesAreReported() {
        assertThrows(MitalioOptionException.class,
                () -> Application.parseArguments(new String[] { "-unknown" }, dir, manager()));
        // The opening quote has no partner. Parsing fails even with no command line arguments,
        // which shows the property is parsed on its own.
        System.setProperty(Application.VM_ARG_TO_OVERRIDE_CLI_ARGS_NAME, "-meta \"/tmp/x");
        assertThrows(MitalioUnmatchableWordQuoteException.class,
                () -> Application.parseArguments(new String[0], dir, manager()));
    }
}
