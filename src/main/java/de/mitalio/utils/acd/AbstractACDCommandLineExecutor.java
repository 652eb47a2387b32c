/*
 * Implements every executor operation once and leaves subclasses only the job of running a command
 * line on their platform. Each public method builds a command word, optionally followed by a space
 * and a service name, passes it to runCommand, and turns a non-success ExecStatus or an
 * IOException into a CommandFailedError. Success is only logged at trace level. The public
 * operations are final, so a platform subclass cannot change this error handling or the logging.
 */
package de.mitalio.utils.acd;

import static com.google.common.base.Preconditions.checkNotNull;

import de.mitalio.utils.Terminal.ExecStatus;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractACDCommandLineExecutor implements ACDCommandLineExecutor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractACDCommandLineExecutor.class);
    
    /**
     * Subclasses put the shell and script path in front of this text. Callers treat an IOException
     * and a non-success status alike: both become CommandFailedError.
     */
    protected abstract ExecStatus runCommand(String command) throws IOException;

    /**
     * Joins a command and a service with one space, for example start and web give "start web",
     * then hands the result to the subclass hook. Null arguments fail fast with
     * NullPointerException.
     */
    private final ExecStatus runCommand(String command, String file) throws IOException
    {
        checkNotNull(command, "missing command");
        checkNotNull(file, "missing service");
        String appendix = command + " " + file;
        return runCommand(appendix);
    }

    @Override
    public final void startAll() throws CommandFailedError
    {
        try
        {
            ExecStatus execStatus = runCommand(ACDCommandLineConstants.CMD_START_ALL);
            // A run that completes with a non-success status becomes an error carrying the status
            // message, so callers never have to inspect ExecStatus themselves.
            if (!execStatus.isSuccess())
            {
                throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_START_ALL + ": " + execStatus.getMessage());
            }
            LOGGER.trace("executed " + ACDCommandLineConstants.CMD_START_ALL + ": " + execStatus.getMessage());
        }
        catch (IOException exception)
        {
            // Only IOException reaches here; the status error thrown above is not an IOException
            // and leaves the method as it is. The cause is kept, so the I/O failure stays in the
            // stack trace.
            throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_START_ALL, exception);
        }
    }

    /**
     * Same pattern as startAll, using the stopall command word.
     */
    @Override
    public final void stopAll() throws CommandFailedError
    {
        try
        {
            ExecStatus execStatus = runCommand(ACDCommandLineConstants.CMD_STOP_ALL);
            if (!execStatus.isSuccess())
            {
                throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_STOP_ALL + ": " + execStatus.getMessage());
            }
            LOGGER.trace("executed " + ACDCommandLineConstants.CMD_STOP_ALL + ": " + execStatus.getMessage());
        }
        catch (IOException exception)
        {
            throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_STOP_ALL, exception);
        }
    }

    /**
     * Same pattern as startAll, using the registerall command word.
     */
    @Override
    public final void registerAll() throws CommandFailedError
    {
        try
        {
            ExecStatus execStatus = runCommand(ACDCommandLineConstants.CMD_REGISTER_ALL);
            if (!execStatus.isSuccess())
            {
                throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_REGISTER_ALL + ": " + execStatus.getMessage());
            }
            LOGGER.trace("executed " + ACDCommandLineConstants.CMD_REGISTER_ALL + ": " + execStatus.getMessage());
        }
        catch (IOException exception)
        {
            throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_REGISTER_ALL, exception);
        }
    }

    /**
     * Same pattern as startAll, using the unregisterall command word.
     */
    @Override
    public final void unregisterAll() throws CommandFailedError
    {
        try
        {
            ExecStatus execStatus = runCommand(ACDCommandLineConstants.CMD_UNREGISTER_ALL);
            if (!execStatus.isSuccess())
            {
                throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_UNREGISTER_ALL + ": " + execStatus.getMessage());
            }
            LOGGER.trace("executed " + ACDCommandLineConstants.CMD_UNREGISTER_ALL + ": " + execStatus.getMessage());
        }
        catch (IOException exception)
        {
            throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_UNREGISTER_ALL, exception);
        }
    }

    @Override
    public final void start(String serviceName) throws CommandFailedError
    {
        // Checked before the try, so a null name fails with NullPointerException instead of being
        // wrapped; the two-argument helper checks it again.
        checkNotNull(serviceName, "missing service");
        try
        {
            ExecStatus execStatus = runCommand(ACDCommandLineConstants.CMD_START, serviceName);
            if (!execStatus.isSuccess())
            {
                // For service web this gives: failed to start 'web': followed by the status
                // message. The quotes show where the name starts and ends.
                throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_START + " '" + serviceName + "': " + execStatus.getMessage());
            }
            LOGGER.trace("executed " + ACDCommandLineConstants.CMD_START + " '" + serviceName + "': " + execStatus.getMessage());
        }
        catch (IOException exception)
        {
            throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_START + " '" + serviceName + "'", exception);
        }
    }

    /**
     * Same pattern as start, using the stop command word and the same message layout.
     */
    @Override
    public final void stop(String serviceName) throws CommandFailedError
    {
        checkNotNull(serviceName, "missing service");
        try
        {
            ExecStatus execStatus = runCommand(ACDCommandLineConstants.CMD_STOP, serviceName);
            if (!execStatus.isSuccess())
            {
                throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_STOP + " '" + serviceName + "': " + execStatus.getMessage());
            }
            LOGGER.trace("executed " + ACDCommandLineConstants.CMD_STOP + " '" + serviceName + "': " + execStatus.getMessage());
        }
        catch (IOException exception)
        {
            throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_STOP + " '" + serviceName + "'", exception);
        }
    }

    /**
     * The value is appended to the register command exactly as start appends a service name.
     */
    @Override
    public final void register(String serviceName) throws CommandFailedError
    {
        checkNotNull(serviceName, "missing service");
        try
        {
            ExecStatus execStatus = runCommand(ACDCommandLineConstants.CMD_REGISTER, serviceName);
            if (!execStatus.isSuccess())
            {
                throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_REGISTER + " '" + serviceName + "': " + execStatus.getMessage());
            }
            LOGGER.trace("executed " + ACDCommandLineConstants.CMD_REGISTER + " '" + serviceName + "': " + execStatus.getMessage());
        }
        catch (IOException exception)
        {
            throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_REGISTER + " '" + serviceName + "'", exception);
        }
    }

    /**
     * Same pattern as register, using the unregister command word.
     */
    @Override
    public final void unregister(String serviceName) throws CommandFailedError
    {
        checkNotNull(serviceName, "missing service");
        try
        {
            ExecStatus execStatus = runCommand(ACDCommandLineConstants.CMD_UNREGISTER, serviceName);
            if (!execStatus.isSuccess())
            {
                throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_UNREGISTER + " '" + serviceName + "': " + execStatus.getMessage());
            }
            LOGGER.trace("executed " + ACDCommandLineConstants.CMD_UNREGISTER + " '" + serviceName + "': " + execStatus.getMessage());
        }
        catch (IOException exception)
        {
            throw new CommandFailedError("failed to " + ACDCommandLineConstants.CMD_UNREGISTER + " '" + serviceName + "'", exception);
        }
    }

}
