/*
 * Builds Unix executors that run the acd.sh script found directly inside ncjsPath, giving the one
 * stored terminal to every executor it creates.
 */
package de.mitalio.utils.acd;

import static com.google.common.base.Preconditions.checkNotNull;

import de.mitalio.utils.Terminal;

import java.nio.file.Path;

final class UnixACDCommandLineExecutorFactory implements ACDCommandLineExecutorFactory
{

    private final Terminal terminal;

    private final Path ncjsPath;

    public UnixACDCommandLineExecutorFactory(Terminal terminal, Path ncjsPath)
    {
        this.terminal = checkNotNull(terminal, "missing terminal");
        this.ncjsPath = checkNotNull(ncjsPath, "missing ncjsPath");
    }

    private Path getACDExecutablePath()
    {
        // For ncjsPath /opt/x this gives /opt/x/acd.sh. Resolve does not check that the file
        // exists; a missing script shows up only when a command runs.
        return ncjsPath.resolve("acd.sh");
    }

    @Override
    public ACDCommandLineExecutor create()
    {
        return new UnixACDCommandLineExecutor(terminal, getACDExecutablePath());
    }

}
