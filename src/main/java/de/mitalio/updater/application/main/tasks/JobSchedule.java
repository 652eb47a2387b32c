package de.mitalio.updater.application.main.tasks;

import de.mitalio.updater.utils.job.properties4jobs.Properties4Jobs;

import java.util.List;

import javax.annotation.Nullable;

/** Interface of something, which can execute Jobs. */
public interface JobSchedule {

  /**
   * Sets the adapter through which this schedule updates the GUI.
   */
  void setAdapter(Adapter adapter);

  Adapter getAdapter();

  /**
   * Execute <code>this</code> with initialization of the GUI as well as with all job operations
   * given.
   */
  boolean execute() throws JobExecutionException;

  /**
   * Revert <code>this</code> with initialization of the GUI as well as with all job operations
   * given.
   */
  boolean revert() throws JobExecutionException;

  /** Clean every job-results */
  boolean cleanResults();

  /** Appends the given job to the current list of jobs to execute. */
  boolean appendJob(Job job);

  /** Getter of the currently temporary saved files */
  @Nullable
  Properties4Jobs getProperties4jobs();

  /**
   * interface to update the GUI from the JobSchedule the identifer of every job the identifier,
   * description, version
   */
  interface Adapter {

    /**
     * Receives the list of jobs the GUI should show.
     */
    void initJobList(List<Job> jobs);

    /**
     * Set the active job.
     *
     * <p>If <tt>jobIndex &ge; jobs.size()</tt> the execution is fininished.
     *
     * @param jobIndex is -1 if execution should start, equals the jobs size if execution is done.
     * @param active whether the job is marked as active
     * @param revertMode whether the job is being reverted
     */
    void setActiveJob(int jobIndex, boolean active, boolean revertMode, Job job, int totalNrOfJobs);

    /**
     * Receives the whole job list together with the one job whose status changed.
     */
    void updateJobStatus(List<Job> jobs, Job jobWithNewStatus);
  }
}
