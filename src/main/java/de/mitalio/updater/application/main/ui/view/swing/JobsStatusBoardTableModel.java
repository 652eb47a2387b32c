package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.ui.JobUIStatusType;
import de.mitalio.updater.utils.job.JobStateType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Column 0 is the job name, column 1 the status message and column 2 the JobUIStatusType, which
 * the icon renderer shows. Row index equals list index.
 */
final class JobsStatusBoardTableModel extends AbstractTableModel {

    private static final int COLUMN_COUNT = 3;

    private static final long serialVersionUID = -919536245012417347L;

    private static final Logger LOGGER = LoggerFactory.getLogger(JobsStatusBoardTableModel.class);

    /**
     * Datamodel which should be shown in jtable.
     */
    private List<JobViewModel> jobs;

    public JobsStatusBoardTableModel() {
        this.jobs = new ArrayList<>();
    }

    /**
     * Adds a not yet run entry for each given job name.
     * 
     * @param names
     *            The names of the jobs to display in the ui.
     */
    public final void initJobs(List<String> names) {
        // Entries are appended and existing rows are kept. Calling this twice or passing duplicate
        // names gives duplicate rows. A null list throws NullPointerException.
        for (String name : names) {
            JobViewModel model =
                    new JobViewModel(name, JobUIStatusType.NOT_RUN, JobStateType.NOT_EXECUTED, "");
            LOGGER.debug("Init job for UI: " + model.toString());
            this.jobs.add(model);
        }
        // A single change event covers all added rows.
        fireTableDataChanged();
    }

    /**
     * Set the status of a specific job in the table model
     * 
     * @param number
     *            the index of the job
     * @param status
     *            the new job status
     * @param statusMessage
     *            the new status message
     */
    public final void setJobStatus(int number, JobStateType status, String statusMessage) {
        // Logged at info level on every status change.
        LOGGER.info("number=" + number + " status=" + status + " statusMessage=" + statusMessage);

        int joblistsize = jobs.size();

        // Valid indices are 0 to size-1. Anything else, including any index on an empty list,
        // throws IllegalArgumentException.
        if (number >= 0 && number <= joblistsize - 1) {
            jobs.get(number).setStatus(status);
            jobs.get(number).setStatusmessage(statusMessage);
            LOGGER.debug("Set job " + number + " to status=" + status + ", statusMessage=" + statusMessage);
            // Only this row is repainted.
            fireTableRowsUpdated(number, number);
        } else {
            throw new IllegalArgumentException("Joblist does not contain an entry at index " + number);
        }
    }

    @Override
    public final int getRowCount() {
        return jobs.size();
    }

    @Override
    public final int getColumnCount() {
        return COLUMN_COUNT;
    }

    @Override
    public final Object getValueAt(int row, int col) {
        // Any column outside 0 to 2 yields an empty string.
        if (col == 0) {
            return jobs.get(row).getName();
        } else if (col == 1) {
            return jobs.get(row).getStatusmessage();
        } else if (col == 2) {
            return jobs.get(row).getStatusUI();
        }

        return "";
    }

    /**
     * @return jobs.
     */
    public final List<JobViewModel> getJobs() {
        // This returns the live list. Changes made through it fire no table events.
        return jobs;
    }

    /**
     * Set the statusUI of a specific job in the table model.
     * 
     * @param number
     *            index of job
     * @param jobUIStatus
     *            new UI-status of the job
     */
    public final void setJobUIStatus(int number, JobUIStatusType jobUIStatus) {
        // Only the UI status changes. The execution status set by setJobStatus stays as it is.
        int joblistsize = jobs.size();
        if (number >= 0 && number <= joblistsize - 1) {
            jobs.get(number).setStatusUI(jobUIStatus);
            LOGGER.debug("Set job " + number + " to jobUIStatus=" + jobUIStatus);
            fireTableRowsUpdated(number, number);
        } else {
            throw new IllegalArgumentException("Joblist does not contain an entry at index " + number);
        }
    }

    /**
     * @param number
     *            number of job
     * @return actual job status
     */
    public JobStateType getJobStatus(int number) {
        int joblistsize = jobs.size();
        if (number >= 0 && number <= joblistsize - 1) {
            return jobs.get(number).getStatus();
        } else {
            throw new IllegalArgumentException("Joblist does not contain an entry at index " + number);
        }
    }

}
