/*
 * Runs one shell command line on the current operating system and finds the shell to run it with.
 * executeCommand picks PowerShell on Windows from a fixed list of install locations, or zsh from
 * the PATH on macOS and Linux. It then hands the command to the default Terminal together with the
 * shell's command option. Both lookup helpers return the first existing file in their search
 * order, or null, which executeCommand treats as failure.
 */
package de.mitalio.updater.application.main.manager;

import de.mitalio.utils.OSType;
import de.mitalio.utils.OSUtils;
import de.mitalio.utils.Terminal;
import de.mitalio.utils.Terminals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for executing external commands and managing process paths.
 * 
 * <p>This utility provides:
 * <ul>
 * <li>Executing commands with appropriate shell wrapper</li>
 * <li>Path utilities for finding executables</li>
 * <li>Logging of execution details</li>
 * </ul>
 * </p>
 * 
 */
public class CommandlineUtils {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandlineUtils.class);
    
    /**
     * Searched in this order, so the System32 Windows PowerShell is chosen whenever it exists,
     * ahead of the other three.
     */
    private static final Path[] STANDARD_POWERSHELL_PATHS = new Path[] { 
        Paths.get("C:\\Windows\\System32\\WindowsPowerShell\\v1.0\\powershell.exe"),
        Paths.get("C:\\Windows\\SysWOW64\\WindowsPowerShell\\v1.0\\powershell.exe"),
        Paths.get("C:\\Program Files\\PowerShell\\7\\pwsh.exe"),
        Paths.get("C:\\Program Files (x86)\\PowerShell\\7\\pwsh.exe")
    };
    
    /**
     * Finds executable in standard locations and additional paths.
     * @param additionalPaths Additional paths
     * @return Found executable path or null
     */
    public static Path findInStandardLocations(final Path... additionalPaths) {
        // Standard locations come before the caller's paths. Calling with no arguments gives an
        // empty array, while passing a null array fails here.
        final Path[] allPaths = Stream.concat(
                Arrays.stream(STANDARD_POWERSHELL_PATHS),
                Arrays.stream(additionalPaths)
                ).toArray(Path[]::new);
        
        for (final Path path : allPaths) {
            if (Files.exists(path)) {
                LOGGER.info("Executable found at location: {}", path);
                return path;
            }
        }
        
        LOGGER.warn("No executable found in standard locations or additional paths");
        // Null is the only not-found signal, and callers must check for it.
        return null;
    }
    
    static Path findInPath(String... executableNames) {
        final String pathEnv = System.getenv("PATH");
        // An unset PATH gives null, the same as nothing found.
        if (pathEnv != null) {
            // Directory order outranks name order. With PATH "/usr/local/bin:/bin" and names ("a",
            // "b"), both /usr/local/bin/a and /usr/local/bin/b are tried before /bin/a.
            for (final String dir : pathEnv.split(File.pathSeparator)) {
                for (final String execName : executableNames) {
                    final Path execPath = Paths.get(dir, execName);
                    if (Files.exists(execPath)) {
                        LOGGER.info("{} found in PATH: {}", execName, execPath);
                        return execPath;
                    }
                }
            }
        }
        return null;
    }
    
    static boolean executeCommand(final String commandLine, final String operationName) {        
        try {
            final OSType currentOS = OSUtils.getCurrentOS();
            final Path executablePath;
            final List<String> args;
            
            // On Windows only the standard PowerShell locations are searched, never the PATH.
            if (currentOS.isWindows()) {
                executablePath = findInStandardLocations();
                args = Arrays.asList("-Command", commandLine);
            } else if (currentOS.isMacOSX() || currentOS.isLinux()) {
                executablePath = findInPath("zsh");
                args = Arrays.asList("-c", commandLine);
            } else {
                LOGGER.error("Unsupported operating system for command execution");
                return false;
            }
            
            // A missing shell fails the call before anything is executed.
            if (executablePath == null) {
                LOGGER.error("Could not find appropriate shell executable for {}", currentOS);
                return false;
            }
            
            LOGGER.info("Using shell: {}", executablePath);
            
            // Only an IOException makes this return false. The returned status is logged, not
            // inspected. Only the Windows command line needs the quoting; zsh gets the line as one
            // unquoted argument, since quotes would reach it literally.
            final Terminal.ExecutionBuilder builder = Terminals.getDefault()
                    .prepare()
                    .command(executablePath.toString());
            final Terminal.ExecStatus status = (currentOS.isWindows()
                    ? builder.escapedArguments(args.toArray(new String[0]))
                    : builder.arguments(args.toArray(new String[0])))
                    .execute();
            
            LOGGER.info("Successfully executed {} command on {}", operationName, currentOS);
            LOGGER.info("Command Output: {}", status.getMessage());
            
            return true;
        } catch (IOException e) {
            LOGGER.error("Error executing {} command: {}", operationName, e.getMessage(), e);
            return false;
        }
    }
}
