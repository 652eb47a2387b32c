/*
 * Runs external commands through Apache Commons Exec and turns their exit codes and decoded output
 * into status objects. A caller fills an execution builder with the command, arguments, working
 * directory, extra environment and code page. The builder only collects these values and hands
 * them to a Terminal. The default terminal turns them into a CommandLine and starts the process
 * asynchronously with a result handler. It returns a future that polls that handler until the
 * process ends, and synchronous execution is the same path followed by a blocking get on that
 * future.
 */
package de.mitalio.utils;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;

import de.mitalio.utils.Terminal.CommandArgument;
import de.mitalio.utils.Terminal.ExecStatus;
import de.mitalio.utils.Terminal.ExecutionBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteResultHandler;
import org.apache.commons.exec.ExecuteStreamHandler;
import org.apache.commons.exec.environment.EnvironmentUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Terminals {
	
	/**
	 * Builds a standalone argument. When the default terminal builds its command line, it passes
	 * hasToBeEscaped unchanged to CommandLine.addArgument, where it decides whether Commons Exec
	 * applies its quoting to the value.
	 */
	public static CommandArgument immutableCommandArgument(String value, boolean hasToBeEscaped) {
		checkNotNull(value);
		return ImmutableCommandArgument.create(value, hasToBeEscaped);
	}
	
	public static ExecStatus immutableExecStatus(final int exitValue, final String message) {
		checkNotNull(message);
		return ImmutableExecStatus.create(exitValue, message);
	}
	
	/**
	 * Each call returns a new mutable builder bound to the given terminal, so values set on one
	 * builder are never seen by another.
	 */
	public static ExecutionBuilder executionBuilder(final Terminal terminal) {
		checkNotNull(terminal);
		return DefaultExecutionBuilder.create(terminal);
	}
	
	/**
	 * Simple default execution builder implementation.
	 */
	@VisibleForTesting
	static final class DefaultExecutionBuilder implements ExecutionBuilder {
		
		public static DefaultExecutionBuilder create(final Terminal terminal) {
			checkNotNull(terminal);
			return new DefaultExecutionBuilder(terminal);
		}
		
		/**
		 * Receives every execute and executeAsync call; the builder itself never starts a process.
		 */
		private final Terminal terminal;
		
		/**
		 * Stays null until command is called; execute passes the null on, and the default terminal
		 * then fails its null check.
		 */
		@Nullable
		private String command = null;
		/**
		 * Kept in call order, which becomes the argument order on the command line.
		 */
		private final List<CommandArgument> arguments = new ArrayList<>();
		@Nullable
		private Path workingDirectory = null;
		/**
		 * Stored as the given reference. The default terminal lays these entries over the current
		 * process environment, so a key here replaces the inherited value of the same name.
		 */
		@Nullable
		private Map<String, String> additionalEnvironmentVariables = null;
		/**
		 * Null means output is decoded with the platform default charset. Unlike the other
		 * setters, codePage accepts null, so an earlier choice can be cleared.
		 */
		@Nullable
		private String codePage = null;
		
		public DefaultExecutionBuilder(final Terminal terminal) {
			super();
			this.terminal = checkNotNull(terminal);
		}
		
		@Override
		public ExecutionBuilder command(final String command) {
			this.command = checkNotNull(command);
			return this;
		}
		
		@Override
		public ExecutionBuilder workingDirectory(final Path directory) {
			this.workingDirectory = checkNotNull(directory);
			return this;
		}
		
		@Override
		public ExecutionBuilder additionalEnvironmentVariables(final Map<String, String> additionalEnvironmentVariables) {
			this.additionalEnvironmentVariables = checkNotNull(additionalEnvironmentVariables);
			return this;
		}

		@Override
		public ExecutionBuilder argument(String arg) {
			// No escaping is requested, so Commons Exec takes the value without its quoting. A
			// null value fails in ImmutableCommandArgument.create.
			this.arguments.add(ImmutableCommandArgument.create(arg, false));
			return this;
		}
		
		@Override
		public ExecutionBuilder escapedArgument(String arg) {
			// Same as argument but with escaping requested, for values such as a path containing
			// spaces.
			this.arguments.add(ImmutableCommandArgument.create(arg, true));
			return this;
		}
		
		@Override
		public ExecutionBuilder codePage(@Nullable String codePage) {
			this.codePage = codePage;
			return this;
		}
		
		@Override
		public ExecStatus execute() throws IOException {
			// Fields are read at call time, so the same builder can be changed and executed again.
			// The live argument list is passed to the terminal, not a copy.
			return this.terminal.execute(this.command, this.arguments, this.workingDirectory, this.additionalEnvironmentVariables, this.codePage);
		}
		
		@Override
		public Future<ExecStatus> executeAsync() throws IOException {
			return this.terminal.executeAsync(this.command, this.arguments, this.workingDirectory, this.additionalEnvironmentVariables, this.codePage);
		}
		
		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("command", this.command)
					.add("arguments", this.arguments)
					.add("workingDirectory", this.workingDirectory)
					.add("additionalEnvironmentVariables", this.additionalEnvironmentVariables)
					.toString();
		}

		@Override
		public Optional<String> getCommand() {
			return Optional.ofNullable(this.command);
		}

		@Override
		public List<CommandArgument> getArguments() {
			// Read-only view over the live list, so arguments added later also appear in a view
			// obtained earlier.
			return Collections.unmodifiableList(this.arguments);
		}

		@Override
		public Optional<Path> getWorkingDirectory() {
			return Optional.ofNullable(this.workingDirectory);
		}

		@Override
		public Optional<Map<String, String>> getAdditionalEnvironmentVariables() {
			return Optional.ofNullable(this.additionalEnvironmentVariables);
		}
		
	}
	
	/**
	 * Immutable command argument.
	 */
	@VisibleForTesting
	static final class ImmutableCommandArgument implements CommandArgument {
		
		public static CommandArgument create(final String raw, final boolean hasToBeEscaped) {
			return new ImmutableCommandArgument(checkNotNull(raw), hasToBeEscaped);
		}
		
		private final String raw;
		private final boolean hasToBeEscaped;
		
		private ImmutableCommandArgument(final String raw, final boolean hasToBeEscaped) {
			this.raw = checkNotNull(raw);
			this.hasToBeEscaped = hasToBeEscaped;
		}

		@Override
		public String getRawValue() {
			return this.raw;
		}

		@Override
		public boolean hasToBeEscaped() {
			return this.hasToBeEscaped;
		}
		
		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("raw", this.raw)
					.add("hasToBeEscaped", this.hasToBeEscaped)
					.toString();
		}
		
		@Override
		public boolean equals(final Object other) {
			// The instanceof test also rejects null, so equals(null) returns false.
			if (!(other instanceof ImmutableCommandArgument)) {
				return false;
			}
			
			final ImmutableCommandArgument castOther = ImmutableCommandArgument.class.cast(other);
			return Objects.equals(this.raw, castOther.raw) && Objects.equals(this.hasToBeEscaped, castOther.hasToBeEscaped);
		}
		
		@Override
		public int hashCode() {
			return Objects.hash(this.raw, this.hasToBeEscaped);
		}
		
	}
	
	/**
	 * Immutable execution status.
	 */
	@VisibleForTesting
	static final class ImmutableExecStatus implements ExecStatus {
		
		public static ExecStatus create(final int exitValue, final String message) {
			return new ImmutableExecStatus(exitValue, checkNotNull(message));
		}
		
		private final int exitValue;
		private final String message;
		
		public ImmutableExecStatus(final int exitValue, final String message) {
			super();
			this.exitValue = exitValue;
			this.message = checkNotNull(message);
		}
		
		@Override
		public String getMessage() {
			return this.message;
		}

		@Override
		public int getStatus() {
			return this.exitValue;
		}
		
		@Override
		public boolean isSuccess() {
			// Only exit value zero counts as success.
			return this.exitValue == 0;
		}
		
		@Override
		public String toString() {
			// Only the first 200 characters of the message are shown: a 500-character output
			// prints as its first 200 characters, while a 50-character output prints in full.
			return MoreObjects.toStringHelper(this)
					.add("exitValue", this.exitValue)
					.add("message", this.message.substring(0, Math.min(this.message.length(), 200)))
					.toString();
		}
		
	}
	
	/**
	 * Terminal implementation using apache commons exec.
	 */
	public static enum ApacheCommonsExecTerminal implements Terminal {
		/**
		 * Single shared instance. Every call creates its own executor, output buffer and result
		 * handler, so concurrent calls share no process state.
		 */
		INSTANCE;
		
		@VisibleForTesting
		static final class ApacheCommonsExecStatus implements ExecStatus, ExecuteResultHandler {
			
			private static final long WAIT_DELAY_MS = 100;
			
			/**
			 * Set only by onProcessFailed, and only when the failure carries a cause; getStatus
			 * then rethrows it wrapped in an Error.
			 */
			@Nullable
			private volatile Throwable exception = null;
			/**
			 * Written last in both callbacks. Because it is volatile, a reader that sees true also
			 * sees the exitValue and exception written before it.
			 */
			private volatile boolean completed = false;
			private volatile int exitValue = 0;
			private final Supplier<String> messageSupplier;
			
			@VisibleForTesting
			ApacheCommonsExecStatus(final Supplier<String> messageSupplier) {
				super();
				this.messageSupplier = checkNotNull(messageSupplier);
			}
			
			/**
			 * Polls completed every WAIT_DELAY_MS in a supplyAsync task on the common fork-join
			 * pool, so the result can arrive up to about 100 ms after the process ends. It then
			 * takes a snapshot of the exit value and decoded output in an ImmutableExecStatus. If
			 * getStatus throws its Error, the future completes exceptionally instead.
			 */
			public Future<ExecStatus> waitFor(){
				return CompletableFuture.supplyAsync(()->{
					try {
						while (!this.completed) {
							Thread.sleep(WAIT_DELAY_MS);
						}
					} catch (InterruptedException e) {}
					final int status = getStatus();
					final String message = getMessage();
					if (LOGGER.isTraceEnabled()) {
						LOGGER.trace("execute command results in status={} with output\n{}", status, message);
					}
					return ImmutableExecStatus.create(status, message);
				});
			}

			@Override
			public String getMessage() {
				// Decodes the output buffer again on every call; nothing is cached.
				return this.messageSupplier.get();
			}

			@Override
			public int getStatus() {
				// A recorded failure cause takes precedence over any exit value.
				if (this.exception != null) {
					throw new Error(this.exception);
				}
				if (this.completed) {
					return this.exitValue;
				}
				// A call before the process has finished throws instead of returning a default
				// value.
				throw new IllegalStateException("not completed yet");
			}

			@Override
			public boolean isSuccess() {
				// Unlike getStatus, this never throws: before completion, or after a failure with
				// a cause, it simply returns false.
				return this.completed && this.exception == null && this.exitValue == 0;
			}

			@Override
			public void onProcessComplete(final int exitValue) {
				this.exitValue = exitValue;
				this.completed = true;
			}

			@Override
			public void onProcessFailed(final ExecuteException e) {
				// A failed run still reports the process's exit value, for example 1 for a command
				// that exits with 1. Only a failure that carries a cause is recorded as an
				// exception.
				this.exitValue = e.getExitValue();
				this.exception = e.getCause() != null ? e.getCause() : null;
				this.completed = true;
			}
			
		}
		
		private static Logger LOGGER = LoggerFactory.getLogger(ApacheCommonsExecTerminal.class);

		/**
		 * The command becomes the executable, and each argument is appended in iteration order
		 * with its own escaping flag.
		 */
		private static CommandLine buildCommandLineFrom(String command, Iterable<? extends CommandArgument> arguments) {
			checkNotNull(command);
			checkNotNull(arguments);
			CommandLine cli = new CommandLine(command);
			for (CommandArgument argument : arguments) {
				cli.addArgument(argument.getRawValue(), argument.hasToBeEscaped());
			}
			return cli;
		}
		
		private ApacheCommonsExecStatus execute(@Nullable final Path workingDirectory, final ByteArrayOutputStream outputStream, final ExecuteStreamHandler streamHandler, final CommandLine cmdLine, @Nullable final Map<String, String> additionalEnvironmentVariables, @Nullable final String codePage) throws IOException {
			checkNotNull(outputStream, "missing outputStream");
			checkNotNull(streamHandler, "missing streamHandler");
			checkNotNull(cmdLine, "missing cmdLine");
			final DefaultExecutor executor = new DefaultExecutor();
			// Starts from the current process environment and lays the extra variables over it, so
			// an extra key with an existing name wins.
			final Map<String, String> environment = EnvironmentUtils.getProcEnvironment();
			if (additionalEnvironmentVariables != null) {
				environment.putAll(additionalEnvironmentVariables);
			}
			// When no directory is given, the executor keeps its own default working directory.
			if (workingDirectory != null) {
				executor.setWorkingDirectory(workingDirectory.toFile());
			}
			executor.setStreamHandler(streamHandler);
			// The supplier holds the buffer and code page, so decoding happens only when a message
			// is requested, which waitFor does after completion.
			final ApacheCommonsExecStatus resultHandler = new ApacheCommonsExecStatus(()->decodingResponseMessage(outputStream, codePage));
			// Because a result handler is given, this call returns once the process has started
			// and reports the outcome later through the handler's callbacks.
			executor.execute(cmdLine, environment, resultHandler);
			return resultHandler;
		}

		/**
		 * Both a null code page and a name the JVM does not support fall back to the platform
		 * default charset. Leading and trailing whitespace, including a final newline, is trimmed
		 * in every case.
		 */
		private String decodingResponseMessage(final ByteArrayOutputStream outputStream, @Nullable String codePage) {
			if (codePage == null) {
				return outputStream.toString().trim();
			}
			
			try {
				return outputStream.toString(codePage).trim();
			} catch (UnsupportedEncodingException e) {
				LOGGER.warn("could not decode the terminal message: {}", outputStream);
				return outputStream.toString().trim();
			}
		}
		
		/**
		 * Blocking variant that waits on the async future. An interruption or a failed future,
		 * such as one carrying the Error from a recorded failure cause, becomes an IOException
		 * naming the command line. A normal non-zero exit is returned, not thrown.
		 */
		private ExecStatus executeCommand(CommandLine commandLine, @Nullable Path workingDirectory, @Nullable Map<String, String> additionalEnvironmentVariables, @Nullable String codePage) throws IOException {
			checkNotNull(commandLine);
			try {
				final ExecStatus result = executeCommandAsync(commandLine, workingDirectory, additionalEnvironmentVariables, codePage).get();
				LOGGER.info("execute command '{}' results in success={}, exitvalue={}", commandLine, result.isSuccess(), result.getStatus());
				return result;
			} catch (InterruptedException | ExecutionException e) {
				throw new IOException("failed to execute " + commandLine, e);
			}
		}
		
		private Future<ExecStatus> executeCommandAsync(CommandLine commandLine, @Nullable Path workingDirectory, Map<String, String> additionalEnvironmentVariables, @Nullable String codePage) throws IOException {
			checkNotNull(commandLine);
			
			// The buffer is closed when this block ends, before the future completes; closing a
			// ByteArrayOutputStream has no effect, so the buffer can still be filled and its
			// message read afterwards.
			try (final ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
				final ExecuteStreamHandler streamHandler = new ProcessStreamHandler(outputStream);
				final ApacheCommonsExecStatus result = execute(workingDirectory, outputStream, streamHandler, commandLine, additionalEnvironmentVariables, codePage);
				return result.waitFor();
			}
		}
		
		@Override
		public ExecStatus execute(final String command, final Iterable<? extends CommandArgument> arguments, @Nullable final Path workingDirectory, @Nullable final Map<String, String> additionalEnvironmentVariables, @Nullable String codePage) throws IOException {
			checkNotNull(command);
			checkNotNull(arguments);
			// Both public entry points share buildCommandLineFrom and differ only in whether the
			// future is awaited.
			return executeCommand(buildCommandLineFrom(command, arguments), workingDirectory, additionalEnvironmentVariables, codePage);
		}
		
		@Override
		public Future<ExecStatus> executeAsync(final String command, final Iterable<? extends CommandArgument> arguments, @Nullable final Path workingDirectory, @Nullable final Map<String, String> additionalEnvironmentVariables, @Nullable final String codePage) throws IOException {
			checkNotNull(command);
			checkNotNull(arguments);
			return executeCommandAsync(buildCommandLineFrom(command, arguments), workingDirectory, additionalEnvironmentVariables, codePage);
		}
		
	}
	
	/**
	 * ApacheCommonsExecTerminal is the only Terminal implementation in this file.
	 */
	public static Terminal getDefault() {
		return ApacheCommonsExecTerminal.INSTANCE;
	}
	
	/**
	 * No instances; everything is reached statically.
	 */
	private Terminals() {}

}
