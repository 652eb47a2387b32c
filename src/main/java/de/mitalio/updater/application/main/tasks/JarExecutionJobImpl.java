/*
 * Wraps a jar file as a job that runs, reverts or backs up by launching a separate Java process.
 * Each of runSubclass, revertSubclass and backupSubclass checks the jar under assertions, builds
 * the command line through createCommand and hands it to executeUnchecked. executeUnchecked sets
 * the job directory as working directory and reduces the outcome to a boolean. createCommand
 * merges the VM arguments from the properties with the configured string, keeps only those
 * matching the whitelist, and appends the jar, the properties file, the job directory and an
 * optional mode flag.
 */
package de.mitalio.updater.application.main.tasks;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.mitalio.updater.utils.job.JobApplicationCLIArgumentType;
import de.mitalio.updater.utils.job.properties4jobs.Properties4Jobs;
import de.mitalio.utils.OSType;
import de.mitalio.utils.StringUtils;
import de.mitalio.utils.Terminal;
import de.mitalio.utils.Terminals;
import de.mitalio.utils.annotations.NonFinalForMocking;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Adapter to execute jar-files as jobs.
 */
@NonFinalForMocking
@VisibleForTesting
class JarExecutionJobImpl extends AbstractJob {
  private static final String JAR_COMMAND = "-jar";
  public static final String DEFAULT_FILENAME_JAR = "main.jar";
  public static final String DEFAULT_VMARGS = "-ea";
  /**
   * Every pattern must match a whole argument. So the -XX:ParallelGCThreads entry accepts only
   * the form with a numeric value, and -cp or -classpath pass only with the path in the same
   * token.
   */
  private static final Set<Pattern> VM_ARG_WHITELIST =
      ImmutableSet.of(
          Pattern.compile("\\-D.*"),
          Pattern.compile("\\-cp\\s.*"),
          Pattern.compile("\\-classpath\\s.*"),
          Pattern.compile("\\-Xmx.*"),
          Pattern.compile("\\-Xms.*"),
          Pattern.compile(Pattern.quote("-XX:+AggressiveOpts")),
          Pattern.compile(Pattern.quote("-XX:+UseParallelGC")),
          Pattern.compile(Pattern.quote("-XX:ParallelGCThreads=") + "\\d+"),
          Pattern.compile("\\-ea"),
          Pattern.compile(Pattern.quote("-Xdebug")),
          Pattern.compile("\\-Xrunjdwp.*"),
          Pattern.compile(Pattern.quote("-Xverify:none")),
          Pattern.compile("\\-Xshare.*"),
          Pattern.compile("\\-Xdock:name.*"));

  /**
   * Checked for null in the constructor; whether it exists on disk is inspected only by
   * validateSubclass.
   */
  private final Path jarFile;
  /**
   * Raw VM argument text as one string; splitVMArgs breaks it into single options each time a
   * command is built.
   */
  private final String vmArgs;

  /**
   * Both jarFile and vmArgs must be non-null. An empty vmArgs string adds no VM options, since
   * splitVMArgs omits empty pieces. The jar itself is not checked here.
   */
  public JarExecutionJobImpl(String identifier, Path jobDirectory, Path jarFile, String vmArgs) {
    super(identifier, jobDirectory);
    this.jarFile = checkNotNull(jarFile, "missing jar file");
    this.vmArgs = checkNotNull(vmArgs, "missing vm args");
  }

  /** Filters the given list for the {@link #VM_ARG_WHITELIST} */
  @VisibleForTesting
  static Iterable<String> filterVMArgs(Iterable<String> unfilterdList) {
    checkNotNull(unfilterdList, "Missing list of vm args to filter.");
    // Returns a lazy Guava view, so the patterns are applied each time the result is iterated, and
    // input order is kept. Example: "-Xmx512m" and "-XX:ParallelGCThreads=4" pass, while
    // "-XX:ParallelGCThreads=auto", "-verbose" and a bare "-cp" without a path are dropped.
    return Iterables.filter(
        unfilterdList,
        new Predicate<String>() {
          @Override
          public boolean apply(final String input) {
            return Iterables.any(
                VM_ARG_WHITELIST,
                new Predicate<Pattern>() {
                  @Override
                  public boolean apply(Pattern pattern) {
                    // matches() demands that the whole argument fit the pattern, not just a
                    // prefix.
                    return pattern.matcher(input).matches();
                  }
                });
          }
        });
  }

  @Override
  @NonFinalForMocking
  protected boolean runSubclass(Properties4Jobs properties) throws JobExecutionException {
    // Validation sits in an assert, so it runs only when assertions are enabled. An invalid jar
    // then raises AssertionError; with assertions off, the command is built without the check.
    assert validateSubclass();
    // A null current OS fails here with NullPointerException before any command is built.
    OSType currentOS = checkNotNull(properties.getCurrentOS()).get();
    Terminal.ExecutionBuilder command = createCommand(currentOS, properties);
    return executeUnchecked(command, getJobDirectory());
  }

  @VisibleForTesting
  static Iterable<String> splitVMArgs(String args) {
    // Splits at each dash that starts the text or follows whitespace, so a dash inside a value
    // such as a path stays in place. Example: "-ea -Xmx512m" gives "", "ea" and "Xmx512m"; the
    // empty piece is omitted and the rest trimmed.
    final Splitter splitter =
        Splitter.onPattern("(\\s|^)-")
            .trimResults()
            .omitEmptyStrings();
    return Iterables.transform(
        splitter.split(args),
        new Function<String, String>() {
          @Override
          public String apply(String input) {
            input = checkNotNull(input, "missing input");
            // The separator consumes the leading dash, so it is put back here: "ea" becomes "-ea".
            // A piece that still starts with a dash, as from "--x" giving "-x", is kept unchanged.
            if (input.charAt(0) != '-') {
              return "-" + input;
            }
            return input;
          }
        });
  }

  @Override
  @NonFinalForMocking
  protected boolean revertSubclass(Properties4Jobs properties) throws JobExecutionException {
    assert validateSubclass();
    OSType currentOS = checkNotNull(properties.getCurrentOS()).get();
    // Builds the same command as a run, with the revert mode flag appended as the last argument.
    Terminal.ExecutionBuilder executionBuilder =
        createCommand(
            currentOS, properties, JobApplicationCLIArgumentType.REVERTMODE.getKey()
            );
    return executeUnchecked(executionBuilder, getJobDirectory());
  }

  @Override
  protected final boolean overwritePropertiesThatAlreadyExist() {
    // Constant for every jar job and final, so subclasses cannot change it; the script job returns
    // false here.
    return true;
  }

  @Override
  @NonFinalForMocking
  protected boolean backupSubclass(final Properties4Jobs properties) throws JobExecutionException {
    assert validateSubclass();
    final OSType currentOS = checkNotNull(properties.getCurrentOS()).get();
    // Builds the same command as a run, with the backup mode flag appended as the last argument.
    final Terminal.ExecutionBuilder executionBuilder =
        createCommand(
            currentOS, properties, JobApplicationCLIArgumentType.BACKUPMODE.getKey()
            );
    return executeUnchecked(executionBuilder, getJobDirectory());
  }

  private boolean executeUnchecked(Terminal.ExecutionBuilder executionBuilder, Path jobDirectory) {
    boolean resultSuccess;
    try {
      // The job directory becomes the working directory of the forked process. A failed exit
      // status is logged and mapped to false, and an IOException from execution is caught and
      // mapped to false too, so callers only see a boolean.
      Terminal.ExecStatus execStatus = executionBuilder.workingDirectory(jobDirectory).execute();
      resultSuccess = execStatus.isSuccess();
      if (!resultSuccess) {
        // The command text passes through StringUtils.hideByPatterns before it reaches the log.
        LOGGER.error(
            "Execution failed for command='{}' execstatus={}",
            StringUtils.hideByPatterns(executionBuilder.toString()),
            execStatus);
      }
    } catch (IOException e) {
      LOGGER.error(
          "Failed execution of command={}, this={}",
          StringUtils.hideByPatterns(executionBuilder.toString()),
          this,
          e);
      resultSuccess = false;
    }
    return resultSuccess;
  }

  @VisibleForTesting
  Terminal.ExecutionBuilder createCommand(
      OSType currentOS, Properties4Jobs properties, String... additionalJobArgs) {
    // The VM args from the properties come first, then the configured ones, and both go through
    // the whitelist together, so neither source skips the filter.
    Iterable<String> vmArgsToForward =
        filterVMArgs(Iterables.concat(properties.getCurrentVMArgs(), splitVMArgs(vmArgs)));
    if (currentOS.isMacOSX()) {
      // The dock name is a macOS option (the JVM on Linux refuses to start with it) and passes
      // the filter through the -Xdock:name pattern.
      vmArgsToForward =
          filterVMArgs(
              Iterables.concat(
                  vmArgsToForward,
                  Lists.newArrayList("-Xdock:name=charly-Updater")
                  ));
    } else if (currentOS.isWindows() || currentOS.isLinux()) {
      // nothing to do for windows and linux
    } else {
      // Any OS other than macOS, Windows or Linux is rejected before a builder is created.
      throw new IllegalStateException("OS is not supported by " + currentOS);
    }
    // The Java executable from the properties is given as an absolute path, so it does not depend
    // on the working directory set later.
    final Terminal.ExecutionBuilder builder =
        Terminals.getDefault()
            .prepare()
            .command(properties.getJavaJarExecutionExecutable().toAbsolutePath().toString());

    // vm args
    for (String vmArg : vmArgsToForward) {
      addVMArg(builder, vmArg);
    }

    // the jar file
    builder.argument(JAR_COMMAND);
    // VM options must precede -jar and the jar path, since the java launcher passes everything
    // after the jar path to the application.
    builder.argument(jarFile.toString());

    // other arguments
    builder.argument(JobApplicationCLIArgumentType.PROPERTIES4JOBS.getKey());
    builder.argument(properties.getFile().toAbsolutePath().toString());
    builder.argument(JobApplicationCLIArgumentType.WORKINGDIRECTORY.getKey());
    builder.argument(getJobDirectory().toAbsolutePath().toString());
    // The mode flag, if any, comes last; runSubclass passes none, so nothing is appended for a
    // run.
    builder.arguments(additionalJobArgs);

    LOGGER.info("Build java job execution command for macosx:\n\t{}", builder);
    return builder;
  }

  /** Passes a classpath option and its path as two separate process arguments. */
  private static void addVMArg(Terminal.ExecutionBuilder builder, String vmArg) {
    // Splitting at the first whitespace run yields at most two parts. Example: "-cp
    // /opt/lib/a.jar" becomes "-cp" and "/opt/lib/a.jar", while "-Xmx1g" stays one argument.
    // Without this the process would receive the option and its path as one token.
    String[] parts = vmArg.split("\\s+", 2);
    if (parts.length == 2 && ("-cp".equals(parts[0]) || "-classpath".equals(parts[0]))) {
      builder.argument(parts[0]);
      builder.argument(parts[1]);
    } else {
      builder.argument(vmArg);
    }
  }

  @Override
  protected final boolean validateSubclass() {
    boolean valid = true;
    // A null or missing jar counts as invalid, and an existing path must also be a regular,
    // readable file. Each failure is logged with this job.
    if (jarFile != null && Files.exists(jarFile)) {
      if (!Files.isRegularFile(jarFile)) {
        valid = false;
        LOGGER.error("Given jar-file is no file for {}", this);
      } else if (!Files.isReadable(jarFile)) {
        valid = false;
        LOGGER.error("Given jar-file can not be read: {}", this);
      }
    } else {
      valid = false;
      LOGGER.error("Missing jar-file for {}", this);
    }
    return valid;
  }
}
