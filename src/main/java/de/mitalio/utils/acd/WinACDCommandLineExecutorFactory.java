/*
 * Builds Windows executors that run the acd.bat script found directly inside ncjsPath, giving the
 * one stored terminal to every executor it creates.
 */
package de.mitalio.utils.acd;

import static com.google.common.base.Preconditions.checkNotNull;

import de.mitalio.utils.Terminal;

import java.nio.file.Path;

final class WinACDCommandLineExecutorFactory implements ACDCommandLineExecutorFactory
{

    private final Terminal terminal;

    private final Path ncjsPath;

    public WinACDCommandLineExecutorFactory(Terminal terminal, Path ncjsPath)
    {
        this.terminal = checkNotNull(terminal, "missing terminal");
        this.ncjsPath = checkNotNull(ncjsPath, "missing ncjsPath");
    }

    private Path getACDExecutablePath()
    {
        // For ncjsPath C:\x this gives C:\x\acd.bat. Whitespace in the path is handled later by
        // the executor, not here.
        return ncjsPath.resolve("acd.bat");
    }

    @Override
    public ACDCommandLineExecutor create()
    {
        return new WinACDCommandLineExecutor(terminal, getACDExecutablePath());
    }

}
