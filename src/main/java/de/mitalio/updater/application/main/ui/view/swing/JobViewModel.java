package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.ui.JobUIStatusType;
import de.mitalio.updater.utils.job.JobStateType;

/**
 * Helper class to save the data of a job visible in ui.
 */
final class JobViewModel {
    /**
     * statusUI is what the table's icon column shows, and status is the execution state. They are
     * set separately, so they can differ.
     */
    private String name;
    private JobUIStatusType statusUI;
    private JobStateType status;
    /**
     * An empty string means no message yet; see JobsStatusBoardTableModel.initJobs.
     */
    private String statusmessage;

    /**
     * Creates a JobViewModel object.
     * 
     * @param name
     *            Name of job
     * @param statusUI
     *            Status of job displayed in ui
     * @param status
     *            Status of job
     * @param statusmessage
     *            Statusmessage of job
     */
    public JobViewModel(String name, JobUIStatusType statusUI, JobStateType status, String statusmessage) {
        // The fields are stored as given and null is not rejected.
        super();
        this.name = name;
        this.statusUI = statusUI;
        this.status = status;
        this.statusmessage = statusmessage;
    }

    /**
     * @return name
     */
    public final String getName() {
        return name;
    }

    /**
     * @return statusUI
     */
    public final JobUIStatusType getStatusUI() {
        return statusUI;
    }

    /**
     * @return status
     */
    public final JobStateType getStatus() {
        return status;
    }

    /**
     * @return statusmessage
     */
    public final String getStatusmessage() {
        return statusmessage;
    }

    /**
     * @param name
     *            name
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @param statusUI
     *            statusUI
     */
    public final void setStatusUI(JobUIStatusType statusUI) {
        this.statusUI = statusUI;
    }

    /**
     * @param status
     *            status
     */
    public final void setStatus(JobStateType status) {
        this.status = status;
    }

    /**
     * @param statusmessage
     *            statusmessage
     */
    public final void setStatusmessage(String statusmessage) {
        this.statusmessage = statusmessage;
    }

    /**
     * Used for the debug log when jobs are set up in the table model.
     */
    @Override
    public final String toString() {
        return "JobViewModel [name=" + name + ", statusUI=" + statusUI + ", status=" + status + ", statusmessage="
                + statusmessage + "]";
    }
}
