/*
 * Runs ACD commands on Windows by passing one command line to CMD /C. Whitespace in the script
 * path is replaced, and standard input is taken from NUL.
 */
package de.mitalio.utils.acd;

import static com.google.common.base.Preconditions.checkNotNull;

import de.mitalio.utils.Terminal;
import de.mitalio.utils.Terminal.ExecStatus;

import java.io.IOException;
import java.nio.file.Path;

final class WinACDCommandLineExecutor extends AbstractACDCommandLineExecutor implements ACDCommandLineExecutor
{

    private static String toWildcardPath(Path path)
    {
        // Each run of whitespace becomes a single ?, so the path stays one unquoted token. For
        // example, C:\Program Files\x becomes C:\Program?Files\x.
        return path.toString().replaceAll("\\s+", "?");
    }

    private final Terminal terminal;

    private final Path acdExecutable;

    public WinACDCommandLineExecutor(Terminal terminal, Path acdExecutable)
    {
        this.terminal = checkNotNull(terminal, "missing terminal");
        this.acdExecutable = checkNotNull(acdExecutable, "missing acdExectuable");
    }

    @Override
    protected final ExecStatus runCommand(String command) throws IOException
    {
        checkNotNull(command, "missing command");
        // The whole line goes to CMD as one argument after /C. Because input comes from NUL, a
        // script that reads from the console gets end of input instead of blocking.
        return terminal.prepare().command("CMD").argument("/C").argument(toWildcardPath(acdExecutable) + " " + command + " <NUL").execute();
    }
}
