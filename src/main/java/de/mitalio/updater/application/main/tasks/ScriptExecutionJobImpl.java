/*
 * Wraps a pair of platform scripts, a batch file for Windows and a shell script for Unix, as a job
 * that runs, reverts or backs up by starting the matching script in the job directory. The
 * constructor drops a default-named script that is absent and tries to make existing scripts
 * executable. Each operation picks the script for the current OS, passes the properties file, the
 * working directory and an optional mode flag, and returns whether the process succeeded. If the
 * current OS is not among the job's supported OSs, the operation returns false without starting
 * anything.
 */
package de.mitalio.updater.application.main.tasks;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import de.mitalio.updater.utils.job.JobApplicationCLIArgumentType;
import de.mitalio.updater.utils.job.properties4jobs.Properties4Jobs;
import de.mitalio.utils.OSType;
import de.mitalio.utils.Terminal;
import de.mitalio.utils.Terminals;
import de.mitalio.utils.annotations.NonFinalForMocking;
import de.mitalio.utils.nio.PosixFilePermissions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to execute script-files as jobs.
 */
@NonFinalForMocking
class ScriptExecutionJobImpl extends AbstractJob {

  /**
   * Only these default names are dropped when the file is absent. A missing script with any other
   * name is kept and later fails validateSubclass.
   */
  public static final String DEFAULT_FILENAME_BAT = "main.bat";
  public static final String DEFAULT_FILENAME_SH = "main.sh";

  /**
   * Null when none was given or the default main.bat was absent; used only when the current OS is
   * Windows.
   */
  private final Path batScriptFile;
  /**
   * Null when none was given or the default main.sh was absent; used only when the current OS is
   * Unix.
   */
  private final Path shellScriptFile;

  public ScriptExecutionJobImpl(
      String identifier, Path jobDirectory, Path batScriptFile, Path shellScriptFile) {
    super(identifier, jobDirectory);

    // Example: a path ending in main.bat that does not exist is stored as null, while a missing
    // setup.bat is stored as given.
    if (batScriptFile != null
        && batScriptFile.getFileName().toString().equals(DEFAULT_FILENAME_BAT)
        && !Files.exists(batScriptFile)) {
      LOGGER.info("{} not using non-existing default bat-file: {}", this, batScriptFile);
      this.batScriptFile = null;
    } else {
      this.batScriptFile = batScriptFile;
      if (batScriptFile != null && Files.exists(batScriptFile)) {
        // try to set permissions
        if (!Files.isExecutable(this.batScriptFile)) {
          // Attempted only when the file exists and is not yet executable. The outcome is not
          // checked here, so validateSubclass decides later whether the file can be executed.
          de.mitalio.utils.nio.Files.addPosixFilePermissionsIfSupportedUnchecked(
              this.batScriptFile, PosixFilePermissions.getAllExecute());
        }
      }
    }
    if (shellScriptFile != null
        && shellScriptFile.getFileName().toString().equals(DEFAULT_FILENAME_SH)
        && !Files.exists(shellScriptFile)) {
      LOGGER.info("{} not using non-existing default sh-file: {}", this, shellScriptFile);
      this.shellScriptFile = null;
    } else {
      this.shellScriptFile = shellScriptFile;
      if (shellScriptFile != null && Files.exists(shellScriptFile)) {
        // try to set permissions
        if (!Files.isExecutable(this.shellScriptFile)) {
          de.mitalio.utils.nio.Files.addPosixFilePermissionsIfSupportedUnchecked(
              this.shellScriptFile, PosixFilePermissions.getAllExecute());
        }
      }
    }
  }

  @Override
  @NonFinalForMocking
  protected boolean runSubclass(Properties4Jobs properties) throws JobExecutionException {
    List<String> commands = new ArrayList<String>();
    OSType currentOS = checkNotNull(properties.getCurrentOS()).get();
    // The script field for the current OS must be non-null, because it is dereferenced before the
    // supported-OS check; a dropped default script ends in NullPointerException. An OS that is
    // neither Unix nor Windows fails checkState with IllegalStateException.
    if (currentOS.isUnix()) {
      commands.add(shellScriptFile.toAbsolutePath().toString());
    } else {
      checkState(currentOS.isWindows(), "unknown os: %s", currentOS);
      commands.add(batScriptFile.toAbsolutePath().toString());
    }
    // Membership in getSupportedOSs gates the actual execution; otherwise a warning is logged and
    // false is returned.
    if (getSupportedOSs().contains(currentOS)) {
      // add arguments to command line
      commands.add(JobApplicationCLIArgumentType.PROPERTIES4JOBS.getKey());
      commands.add(properties.getFile().toAbsolutePath().toString());
      commands.add(JobApplicationCLIArgumentType.WORKINGDIRECTORY.getKey());
      commands.add(getJobDirectory().toAbsolutePath().toString());

      try {
        // The process starts in the job directory and its exit status decides the result. An
        // IOException is logged and falls through to return false.
        final Terminal.ExecStatus result =
            Terminals.getDefault()
                .prepare()
                .commandWithArguments(commands)
                .workingDirectory(getJobDirectory())
                .execute();
        return result.isSuccess();
      } catch (IOException e) {
        LOGGER.error("Failed to execute run {}", this, e);
      }
    } else {
      LOGGER.warn("Execution of run for {} is not possible on {}", this, currentOS);
    }
    return false;
  }

  @Override
  @NonFinalForMocking
  protected boolean revertSubclass(Properties4Jobs properties) throws JobExecutionException {
    // Same steps as runSubclass, with the revert mode flag added as the last argument.
    List<String> commands = new ArrayList<String>();
    OSType currentOS = checkNotNull(properties.getCurrentOS()).get();
    if (currentOS.isUnix()) {
      commands.add(shellScriptFile.toAbsolutePath().toString());
    } else {
      checkState(currentOS.isWindows(), "unknown os: %s", currentOS);
      commands.add(batScriptFile.toAbsolutePath().toString());
    }
    if (getSupportedOSs().contains(currentOS)) {
      // add arguments to command line
      commands.add(JobApplicationCLIArgumentType.PROPERTIES4JOBS.getKey());
      commands.add(properties.getFile().toAbsolutePath().toString());
      commands.add(JobApplicationCLIArgumentType.WORKINGDIRECTORY.getKey());
      commands.add(getJobDirectory().toAbsolutePath().toString());
      commands.add(JobApplicationCLIArgumentType.REVERTMODE.getKey());
      try {
        final Terminal.ExecStatus result =
            Terminals.getDefault()
                .prepare()
                .commandWithArguments(commands)
                .workingDirectory(getJobDirectory())
                .execute();
        return result.isSuccess();
      } catch (IOException e) {
        LOGGER.error("Failed to execute revert {}", this, e);
      }
    } else {
      LOGGER.warn("Execution of revert for {} is not possible on {}", this, currentOS);
    }
    return false;
  }

  @Override
  protected final boolean overwritePropertiesThatAlreadyExist() {
    // Constant for every script job and final; the jar job returns true here.
    return false;
  }

  @Override
  @NonFinalForMocking
  protected boolean backupSubclass(Properties4Jobs properties) throws JobExecutionException {
    List<String> commands = new ArrayList<String>();
    OSType currentOS = properties.getCurrentOS().get();
    if (currentOS.isUnix()) {
      commands.add(shellScriptFile.toAbsolutePath().toString());
    } else {
      checkState(currentOS.isWindows(), "unknown os: %s", currentOS);
      commands.add(batScriptFile.toAbsolutePath().toString());
    }
    if (getSupportedOSs().contains(currentOS)) {
      // add arguments to command line
      commands.add(JobApplicationCLIArgumentType.PROPERTIES4JOBS.getKey());
      commands.add(properties.getFile().toAbsolutePath().toString());

      commands.add(JobApplicationCLIArgumentType.WORKINGDIRECTORY.getKey());
      commands.add(getJobDirectory().toAbsolutePath().toString());
      // The backup mode flag goes last, after the working-directory pair, as in revert.
      commands.add(JobApplicationCLIArgumentType.BACKUPMODE.getKey());
      try {
        final Terminal.ExecStatus result =
            Terminals.getDefault()
                .prepare()
                .commandWithArguments(commands)
                .workingDirectory(getJobDirectory()) // sets the CWD of the forked process
                .execute();
        return result.isSuccess();
      } catch (IOException e) {
        LOGGER.error("Failed to execute backup {}", this, e);
      }
    } else {
      LOGGER.warn("Execution of backup for {} is not possible on {}", this, currentOS);
    }
    return false;
  }

  @Override
  protected final boolean validateSubclass() {
    boolean valid = true;
    // At least one script must exist. Every non-null script must then be a regular file, and
    // Files.isRegularFile is false for a missing path. So a kept non-default script that does not
    // exist makes the job invalid even if the other script is present. Execute rights are then
    // checked for each non-null script, the bat file first.
    if ((batScriptFile != null && Files.exists(batScriptFile))
        || (shellScriptFile != null && Files.exists(shellScriptFile))) {
      if ((batScriptFile != null && !Files.isRegularFile(batScriptFile))
          || (shellScriptFile != null && !Files.isRegularFile(shellScriptFile))) {
        valid = false;
        LOGGER.warn("Given script-file is no file for {}", this);
      } else if (batScriptFile != null && !Files.isExecutable(batScriptFile)) {
        valid = false;
        LOGGER.warn("Given bat-script-file can not be executed for {}", this);
      } else if (shellScriptFile != null && !Files.isExecutable(shellScriptFile)) {
        valid = false;
        LOGGER.warn("Given shell-script-file can not be executed for {}", this);
      }
    } else {
      valid = false;
      LOGGER.warn("Missing script-file for {}", this);
    }
    return valid;
  }
}
