package de.mitalio.utils;

import static com.google.common.base.Preconditions.checkNotNull;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.stream.StreamSupport;

import javax.annotation.Nullable;

/**
 * Terminal to execute commands
 */
public interface Terminal {
    /**
     * Status information about an a executed command execution
     */
    interface ExecStatus {
        /**
         * Status message
         * 
         * @return status message of executed command
         */
        String getMessage();

        /**
         * Status code
         * 
         * @return status code of executed command
         */
        int getStatus();

        /**
         * Indicates if the related command execution was successful
         * 
         * @return true when the related command execution was successful
         */
        boolean isSuccess();
    }

    /**
     * Container for a command argument
     */
    interface CommandArgument {
        /**
         * Unchanged value of the argument.
         * 
         * @return argument value
         */
        String getRawValue();

        /**
         * Indicates if the value of the argument should be escapted before it is provided to the command execution.
         * 
         * @return <code>true</code> if the value should be escaped
         */
        boolean hasToBeEscaped();
    }
    
    /**
     * Builder for a command execution
     */
    interface ExecutionBuilder {
        /**
         * Set the command to be executed.
         * 
         * @param command to be executed
         * @return this builder
         */
        ExecutionBuilder command(String command);

        /**
         * Sets the working directory of command.
         * 
         * @param workingDirectory
         *            of command
         * @return this builder
         */
        ExecutionBuilder workingDirectory(Path workingDirectory);

        /**
         * Sets additional environment variables to command.
         * 
         * @param additionalEnvironmentVariables
         *            to overwrite during command execution
         * @return this builder
         */
        ExecutionBuilder additionalEnvironmentVariables(Map<String, String> additionalEnvironmentVariables);
        
        /**
         * Append a command argument that will be provided unescaped to the provided console.
         * 
         * @param rawArgument that will be provided unescaped
         * @return this builder
         */
        ExecutionBuilder argument(String rawArgument);
        
        /**
         * Append a command argument that will be provided escaped (if needed) to the provided console.
         * 
         * @param rawArgument that will be provided escaped (if needed) to the provided console
         * @return this builder
         */
        ExecutionBuilder escapedArgument(String rawArgument);

        /**
         * Append command arguments that will be provided unescaped to the provided console.
         * 
         * @param rawArguments that will be provided unescaped
         * @return this builder
         */
        default ExecutionBuilder arguments(String[] rawArguments){
            // A null array fails here with NullPointerException before any argument is appended.
            checkNotNull(rawArguments);
            // Each element goes through argument, so the array order is the argument order.
            Arrays.stream(rawArguments).forEach(this::argument);
            return this;
        }
        
        /**
         * Append command arguments that will be provided unescaped to the provided console.
         * 
         * @param rawArguments that will be provided unescaped
         * @return this builder
         */
        default ExecutionBuilder arguments(Iterable<String> rawArguments){
            // A null iterable fails here, before anything is appended.
            checkNotNull(rawArguments);
            // The stream is sequential, so arguments are appended in iteration order.
            StreamSupport.stream(rawArguments.spliterator(), false).forEach(this::argument);
            return this;
        }
        
        /**
         * Append command arguments that will be provided escaped (if needed) to the provided console.
         * 
         * @param rawArguments that will be provided escaped (if needed)
         * @return this builder
         */
        default ExecutionBuilder escapedArguments(String[] rawArguments){
            // Nothing is appended when the array is null.
            checkNotNull(rawArguments);
            // Each element goes through escapedArgument, which decides whether it is actually
            // escaped.
            Arrays.stream(rawArguments).forEach(this::escapedArgument);
            return this;
        }

        /**
         * Append command arguments that will be provided escaped (if needed) to the provided console.
         * 
         * @param rawArguments that will be provided escaped (if needed)
         * @return this builder
         */
        default ExecutionBuilder escapedArguments(Iterable<String> rawArguments){
            checkNotNull(rawArguments);
            // Sequential for the same reason as in arguments(Iterable): appended arguments follow
            // iteration order.
            StreamSupport.stream(rawArguments.spliterator(), false).forEach(this::escapedArgument);
            return this;
        }
        
        /**
         * Append the unescpaed command to the provided console and its arguments.
         * 
         * @param commandWithRawArguments that will be provided unescpaed to the provided console
         * @return this builder
         */
        default ExecutionBuilder commandWithArguments(String[] commandWithRawArguments){
            checkNotNull(commandWithRawArguments);
            // Arrays.asList wraps the array, so the iterable overload sees its elements in order.
            // An empty array ends in that overload's IllegalArgumentException.
            return commandWithArguments(Arrays.asList(commandWithRawArguments));
        }
        
        /**
         * Append the unescpaed command to the provided console and its arguments.
         * 
         * @param commandWithRawArguments that will be provided unescpaed to the provided console
         * @return this builder
         */
        default ExecutionBuilder commandWithArguments(Iterable<String> commandWithRawArguments){
            checkNotNull(commandWithRawArguments);
            
            // The first element is the command and every later one an unescaped argument. Example:
            // ["ls", "-l", "/tmp"] sets command "ls" with arguments "-l" and "/tmp".
            Iterator<String> iter = commandWithRawArguments.iterator();
            if (iter.hasNext()) {
                command(iter.next());
                while (iter.hasNext()) {
                    argument(iter.next());
                }
                return this;
            } else {
                // An empty iterable is rejected before command is called, so the builder is left
                // untouched.
                throw new IllegalArgumentException("expected commandWithRawArguments to contain at least one element");
            }
        }

        /**
         * Append the escpaed command to the provided console and its arguments.
         * 
         * @param commandWithRawArguments that will be provided escaped to the provided console
         * @return this builder
         */
        default ExecutionBuilder commandWithEscapedArguments(String[] commandWithRawArguments){
            checkNotNull(commandWithRawArguments);
            // Delegates to the iterable overload, so an empty array is rejected there.
            return commandWithEscapedArguments(Arrays.asList(commandWithRawArguments));
        }
        
        /**
         * Append the escpaed command to the provided console and its arguments.
         * 
         * @param commandWithRawArguments that will be provided escaped to the provided console
         * @return this builder
         */
        default ExecutionBuilder commandWithEscapedArguments(Iterable<String> commandWithRawArguments){
            checkNotNull(commandWithRawArguments);
            
            // Only the elements after the first are escaped. The command itself is always set
            // through command and never escaped.
            Iterator<String> iter = commandWithRawArguments.iterator();
            if (iter.hasNext()) {
                command(iter.next());
                while (iter.hasNext()) {
                    escapedArgument(iter.next());
                }
                return this;
            } else {
                // As in commandWithArguments, an empty input sets nothing and is rejected.
                throw new IllegalArgumentException("expected commandWithRawArguments to contain at least one element");
            }
        }

        /**
         * Sets the code page to use during command execution.
         * 
         * @param codePage to use during command exeuction
         * @return this builder
         */
        ExecutionBuilder codePage(String codePage);

        /**
         * Execute the command with its configuration.
         * 
         * @return result of command execution
         * @throws IOException if command execution failed
         */
        ExecStatus execute() throws IOException;
        /**
         * Execute asynchronously the command with its configuration.
         * 
         * @return future result of command execution
         * @throws IOException if command execution failed
         */
        Future<ExecStatus> executeAsync() throws IOException;
        
        /**
         * These accessors report the builder's configuration. They use java.util.Optional, not the
         * Guava Optional used in MitalioSuppliers.
         */
        Optional<String> getCommand();
        List<CommandArgument> getArguments();
        Optional<Path> getWorkingDirectory();
        Optional<Map<String, String>> getAdditionalEnvironmentVariables();
    }
        
    /**
     * Executes. The command waits until or if an exception has been thrown
     * 
     * @param command
     *            to be executed
     * @param arguments
     *            to be for command execution
     * @param workingDirectory
     *            of command, <code>null</code> is allowed
     * @param additionalEnvironmentVariables
     *            to overwrite during command execution, <code>null</code> is allowed
     * @param codePage
     *            to use during command exeuction, <code>null</code> is allowed
     * @return result of command execution
     * @throws IOException
     *             if command execution failed
     */
    ExecStatus execute(String command, Iterable<? extends CommandArgument> arguments, @Nullable Path workingDirectory,
            @Nullable Map<String, String> additionalEnvironmentVariables, @Nullable String codePage) throws IOException;

    /**
     * Executes asynchronously.
     * 
     * @param command
     *            to be executed
     * @param arguments
     *            to be for command execution
     * @param workingDirectory
     *            of command, <code>null</code> is allowed
     * @param additionalEnvironmentVariables
     *            to overwrite during command execution, <code>null</code> is allowed
     * @param codePage
     *            to use during command exeuction, <code>null</code> is allowed
     * @return future result of command execution
     * @throws IOException
     *             if command execution failed
     */
    Future<ExecStatus> executeAsync(String command, Iterable<? extends CommandArgument> arguments, @Nullable Path workingDirectory,
            @Nullable Map<String, String> additionalEnvironmentVariables, @Nullable String codePage) throws IOException;

    /**
     * Builds execution of command step by step
     * 
     * @return execution builder
     */
    default ExecutionBuilder prepare() {
        // Builder creation is delegated to Terminals.executionBuilder with this terminal as
        // argument. Overriding prepare is the way to supply a different builder.
        return Terminals.executionBuilder(this);
    }
    
    /**
     * Provides an container to an command argument
     * 
     * @param raw unchanged value of the argument
     * @param hasToBeEscaped indicates if value should be escaped
     * @return argument container
     */
    default CommandArgument argument(String raw, boolean hasToBeEscaped) {
        // The raw value and the escape flag are passed on to Terminals.immutableCommandArgument
        // unchanged.
        return Terminals.immutableCommandArgument(raw, hasToBeEscaped);
    }

    /**
     * Executes. The command waits until or if an exception has been thrown
     * 
     * @param command
     *            to be executed
     * @param arguments
     *            to be for command execution
     * @param codePage
     *            to use during command exeuction, <code>null</code> is allowed
     * @return result of command execution
     * @throws IOException
     *             if command execution failed
     */
    default ExecStatus execute(String command, Iterable<? extends CommandArgument> arguments, @Nullable String codePage)
            throws IOException {
        // command and arguments must be non-null and fail fast here. codePage is passed on as
        // given, including null.
        checkNotNull(command);
        checkNotNull(arguments);

        // The typed null locals fill in the working directory and environment of the
        // five-parameter execute, which every shorter variant calls.
        Path nullWorkingDirectory = null;
        Map<String, String> nulladditionalEnvironmentVariables = null;

        return execute(command, arguments, nullWorkingDirectory, nulladditionalEnvironmentVariables, codePage);
    }

    /**
     * Executes asynchronously.
     * 
     * @param command
     *            to be executed
     * @param arguments
     *            to be for command execution
     * @param codePage
     *            to use during command exeuction, <code>null</code> is allowed
     * @return future result of command execution
     * @throws IOException
     *             if command execution failed
     */
    default Future<ExecStatus> executeAsync(String command, Iterable<? extends CommandArgument> arguments, @Nullable String codePage)
            throws IOException {
        // Mirrors the synchronous three-parameter variant and calls the five-parameter
        // executeAsync.
        checkNotNull(command);
        checkNotNull(arguments);

        Path nullWorkingDirectory = null;
        Map<String, String> nulladditionalEnvironmentVariables = null;

        return executeAsync(command, arguments, nullWorkingDirectory, nulladditionalEnvironmentVariables, codePage);
    }

    /**
     * Executes. The command waits until or if an exception has been thrown
     * 
     * @param command
     *            to be executed
     * @param arguments
     *            to be for command execution
     * @param workingDirectory
     *            of command, <code>null</code> is allowed
     * @param codePage
     *            to use during command exeuction, <code>null</code> is allowed
     * @return result of command execution
     * @throws IOException
     *             if command execution failed
     */
    default ExecStatus execute(String command, Iterable<? extends CommandArgument> arguments, @Nullable Path workingDirectory, @Nullable String codePage)
            throws IOException {
        // This overload and the one taking a Map differ only in the third parameter type. A caller
        // passing a literal null there gets an ambiguous call and must cast it to Path or Map.
        checkNotNull(command);
        checkNotNull(arguments);

        // Only the environment is set to null here. workingDirectory and codePage are passed on
        // unchanged.
        Map<String, String> nulladditionalEnvironmentVariables = null;

        return execute(command, arguments, workingDirectory, nulladditionalEnvironmentVariables, codePage);
    }

    /**
     * Executes asynchronously.
     * 
     * @param command
     *            to be executed
     * @param arguments
     *            to be for command execution
     * @param workingDirectory
     *            of command, <code>null</code> is allowed
     * @param codePage
     *            to use during command exeuction, <code>null</code> is allowed
     * @return future result of command execution
     * @throws IOException
     *             if command execution failed
     */
    default Future<ExecStatus> executeAsync(String command, Iterable<? extends CommandArgument> arguments, @Nullable Path workingDirectory, @Nullable String codePage)
            throws IOException {
        // The same cast rule for a literal null third argument applies to the asynchronous
        // four-parameter overloads.
        checkNotNull(command);
        checkNotNull(arguments);
        
        Map<String, String> nulladditionalEnvironmentVariables = null;

        return executeAsync(command, arguments, workingDirectory, nulladditionalEnvironmentVariables, codePage);
    }

    /**
     * Executes. The command waits until or if an exception has been thrown
     * 
     * @param command
     *            to be executed
     * @param arguments
     *            to be for command execution
     * @param additionalEnvironmentVariables
     *            to overwrite during command execution, <code>null</code> is allowed
     * @param codePage
     *            to use during command exeuction, <code>null</code> is allowed
     * @return result of command execution
     * @throws IOException
     *             if command execution failed
     */
    default ExecStatus execute(String command, Iterable<? extends CommandArgument> arguments, @Nullable Map<String, String> additionalEnvironmentVariables,
            @Nullable String codePage) throws IOException {
        checkNotNull(command);
        checkNotNull(arguments);
        
        // Only the working directory is set to null. The map is passed on as given, including
        // null.
        Path nullWorkingDirectory = null;

        return execute(command, arguments, nullWorkingDirectory, additionalEnvironmentVariables, codePage);
    }

    /**
     * Executes asynchronously.
     * 
     * @param command
     *            to be executed
     * @param arguments
     *            to be for command execution
     * @param additionalEnvironmentVariables
     *            to overwrite during command execution, <code>null</code> is allowed
     * @param codePage
     *            to use during command exeuction, <code>null</code> is allowed
     * @return future result of command execution
     * @throws IOException
     *             if command execution failed
     */
    default Future<ExecStatus> executeAsync(String command, Iterable<? extends CommandArgument> arguments,
            @Nullable Map<String, String> additionalEnvironmentVariables, @Nullable String codePage) throws IOException {
        checkNotNull(command);
        checkNotNull(arguments);

        // Same as the synchronous Map variant: only the working directory is set to null.
        Path nullWorkingDirectory = null;

        return executeAsync(command, arguments, nullWorkingDirectory, additionalEnvironmentVariables, codePage);
    }
}
