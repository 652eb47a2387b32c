package de.mitalio.updater.application.main.tasks;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;

/** Exception, which should be throws for problems occured during job-execution. */
@SuppressWarnings("serial")
public final class JobExecutionException extends Exception {

  /**
   * Set by every constructor and never null, so toString and getMessage always name a job.
   */
  private final Job job;

  public JobExecutionException(Job job) {
    super();
    this.job = checkNotNull(job, "missing job");
  }

  public JobExecutionException(Job job, String message) {
    super(message);
    this.job = checkNotNull(job, "missing job");
  }

  public JobExecutionException(Job job, String message, Throwable cause) {
    super(message, cause);
    this.job = checkNotNull(job, "missing job");
  }

  public JobExecutionException(Job job, Throwable cause) {
    super(cause);
    this.job = checkNotNull(job, "missing job");
  }

  @Override
  public final String toString() {
    final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this).add("job", job);
    final String message = getLocalizedMessage(); // do not return super's version, so use
                                                  // getLocalizedMessage instead
    if (message != null) {
      helper.add("message", message);
    }
    // do not add stacktrace (getCause), only via getMessage of super
    return helper.toString();
  }

  @Override
  public final String getMessage() {
    // Never returns null, because a null detail message becomes the text "null" before the job
    // suffix. This class is final and getLocalizedMessage delegates here, so the null check in
    // toString always passes.
    return super.getMessage() + "\t[Job: '" + job + "']";
  }
}
