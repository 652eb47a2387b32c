/*
 * Activity for the job status board. Jobs are registered once by name and then addressed by their
 * index in that list. Each job holds a backend JobStateType with a message, plus a separately
 * settable display status.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.JobUIStatusType;
import de.mitalio.updater.application.main.ui.view.JobsStatusBoardWidget;
import de.mitalio.updater.utils.job.JobStateType;

import java.util.List;

public interface JobsStatusBoardWidgetActivity extends Activity<JobsStatusBoardWidget>, JobsStatusBoardWidget.Presenter {

    void initJobs(List<String> jobNames);
    void setJobStatus(int jobIndex, JobStateType jobStatus, String jobMessage);
    void setJobUIStatus(int jobIndex, JobUIStatusType jobUIStatus);
    JobStateType getJobStatus(int jobIndex);
}
