package de.mitalio.updater.application.main.tasks;

import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.updater.utils.job.properties4jobs.Properties4Jobs;
import de.mitalio.utils.OSType;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Observer;

/** Represents the interface of a job. */
public interface Job {

  /** Adds the given observer, to this, if not already present. */
  void addObserver(Observer observer);

  /** Deletes the given observer from this. */
  void deleteObserver(Observer observer);

  /** Clears the observer list so that this object no longer has any observers. */
  void deleteObservers();

  /** Adds a required DOI to this job during initialization phase. */
  boolean addRequiredDOI(DOI doi);

  /** Adds a supported OS to this job during initialization phase. */
  boolean addSupportedOS(OSType os);

  /** Do a backup in the working directory. */
  void backup(Properties4Jobs properties) throws JobExecutionException;

  /**
   * Change the {@link #getState()} of this job to <code>stateType</code>. A change is only made if
   * <code>this</code> was in {@link JobStateType#PENDING} before. In other cases, the current
   * {@link #getState()} is no modified and the <code>stateType</code> will be ignored. The method
   * paramter if ignored if <code>stateType</code> is not set.
   *
   * @param stateType the new state to set to <code>this</code>.
   * @param message if not empty, the value to set casted to {@link #getStateMessage()}. If not set,
   *     {@link #getInitialStateMessage()} is used to change {@link #getStateMessage()}.
   */
  void changeStatus(JobStateType stateType, String message);

  /**
   * Delete the currently written result file.
   *
   * @return whether the file was successfully deleted.
   */
  boolean deleteResultFile();

  /** Getter for descriptoin */
  String getDescription();

  /** Getter for the identifier */
  String getIdentifier();

  /** Getter of the filed initialStateMessage. */
  String getInitialStateMessage();

  /**
   * Getter for job directory
   *
   * @return possibly null
   */
  Path getJobDirectory();

  /** Getter of the field label. */
  String getLabel();

  /** Getter for the required DOIs */
  List<DOI> getRequiredDOIs();

  /**
   * Getter of the field state.
   *
   * <p>If the state is not set, {@link JobStateType#PENDING} is assumed.
   */
  JobStateType getState();

  /** Getter of the state's message */
  String getStateMessage();

  /** Getter for the supported OSs */
  List<OSType> getSupportedOSs();

  /** Getter of the field version. */
  String getVersion();

  /** Whether the job-dir contains a {@link Jobs#FOLDER_NAME_JOBRESULT jobresult-folder}. */
  boolean hasResultFile();

  /** Whether the backup is enabled. */
  boolean isBackupEnabled();

  /**
   * Reads the status from the corresponding result file, if present.
   *
   * <p>Returns {@link JobStateType#UNKNOWN} if the result file is absent.
   */
  JobStateType readStatusFromResultfile() throws IOException;

  /**
   * Reads the statusmessage from the corresponding result file.
   *
   * @return <code>null</code>, if the result file does not exists.
   */
  String readStatusmessageFromResultfile() throws IOException;

  /** Revert the job with the given <code>properties</code>. */
  void revert(Properties4Jobs properties) throws JobExecutionException;

  /**
   * Executes the job with the given properties. Unlike revert and backup, no mode flag is passed
   * to the launched program.
   */
  void run(Properties4Jobs properties) throws JobExecutionException;

  /** Enables or disables the backup. */
  void setBackupEnabled(boolean enable);

  /** Setter of the job's description */
  void setDescription(String string);

  /** Setter of the field initialStateMessage. */
  void setInitialStateMessage(String message);

  /** Setter of the field label. */
  void setLabel(String label);

  /** Setter of the field version. */
  void setVersion(String version);

  /**
   * Write the current {@link #getState() status} and {@link #getStateMessage() statusmessage} to
   * the result file.
   *
   * <p>Creates the result file if it does not exists. If property changes/creates the folder {@link
   * Jobs#FOLDER_NAME_JOBRESULT job-result-directory}
   *
   * @return whether the file is written.
   */
  boolean writeResultFile();
}
