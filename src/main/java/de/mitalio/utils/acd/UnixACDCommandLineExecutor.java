/*
 * Runs ACD commands on Linux and macOS by calling the script through sudo, with the command text
 * as its argument.
 */
package de.mitalio.utils.acd;

import static com.google.common.base.Preconditions.checkNotNull;

import de.mitalio.utils.Terminal;
import de.mitalio.utils.Terminal.ExecStatus;

import java.io.IOException;
import java.nio.file.Path;

final class UnixACDCommandLineExecutor extends AbstractACDCommandLineExecutor implements ACDCommandLineExecutor
{

    private final Terminal terminal;
    private final Path acdExecutable;

    public UnixACDCommandLineExecutor(Terminal terminal, Path acdExecutable)
    {
        this.terminal = checkNotNull(terminal, "missing terminal");
        this.acdExecutable = checkNotNull(acdExecutable, "missing acdExectuable");
    }

    @Override
    protected final ExecStatus runCommand(String command) throws IOException
    {
        checkNotNull(command, "missing command");
        // For the command "start web" the line is sudo, the script path, then "start web" as one
        // argument. How the terminal quotes or splits these is left to Terminal.
        return terminal.prepare().command("sudo").escapedArgument(acdExecutable.toString()).argument(command).execute();
    }
}
