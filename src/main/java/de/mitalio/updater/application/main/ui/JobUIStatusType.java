/*
 * Maps backend job states onto the statuses the job board shows, each with a display label that
 * getName returns. Most constants reuse the label of a JobStateType constant. The two running
 * constants carry their own labels and are the only ones isActiveUIStatus treats as active.
 */
package de.mitalio.updater.application.main.ui;

import de.mitalio.updater.utils.job.JobStateType;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

public enum JobUIStatusType {
	RUNNING("Ausführung aktiv"),
	RUNNING_REVERT("Rücksetzung aktiv"),
	
    ERROR(JobStateType.ERROR.getLabel()),
    NOT_RUN(JobStateType.NOT_EXECUTED.getLabel()),
    RUN_FAILED(JobStateType.RUN_FAILED.getLabel()),
    RUN_SUCCEEDED(JobStateType.RUN_SUCCEEDED.getLabel()),
    RUN_SUCCEEDED_WITH_WARNINGS(JobStateType.RUN_SUCCEEDED_WITH_WARNINGS.getLabel()),
    BACKUP_FAILED(JobStateType.BACKUP_FAILED.getLabel()),
    REVERT_FAILED(JobStateType.REVERT_FAILED.getLabel()),
    REVERT_SUCCEEDED(JobStateType.REVERT_SUCCEEDED.getLabel()),
    REVERT_SUCCEEDED_WITH_WARNINGS(JobStateType.REVERT_SUCCEEDED_WITH_WARNINGS.getLabel());

    /**
     * Display label; the conversion below matches on Enum.name(), not on this value.
     */
    private String name;
    
    private JobUIStatusType(String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }

    public static JobUIStatusType convertJobStatusType(JobStateType jobStatusType) {
        Set<JobUIStatusType> set = EnumSet.allOf(JobUIStatusType.class);

        Iterator<JobUIStatusType> iter = set.iterator();
        JobUIStatusType jobUIStatusType = null;
        // Matches constant names case-insensitively, so NOT_EXECUTED finds no partner here,
        // because this enum calls it NOT_RUN, and it falls through to the fallback below. A null
        // argument throws NullPointerException at the first comparison.
        while (jobUIStatusType == null && iter.hasNext()) {
            JobUIStatusType candidate = iter.next();
            if (candidate.name().equalsIgnoreCase(jobStatusType.name())) {
                jobUIStatusType = candidate;
            }
        }

        if (jobUIStatusType == null) {
        	// An unmatched state that is a successful backup is shown as RUNNING. Every other
        	// unmatched state becomes NOT_RUN.
        	if(jobStatusType.isBackup() && jobStatusType.isSuccess()){
        		jobUIStatusType = RUNNING;
        	} else {
        		jobUIStatusType = NOT_RUN;
        	}
        }

        return jobUIStatusType;
    }
    
    public boolean isActiveUIStatus() {
		return this.equals(JobUIStatusType.RUNNING) || this.equals(JobUIStatusType.RUNNING_REVERT);
	}
}
