package de.mitalio.updater.application.main.ui.view;

import de.mitalio.updater.application.main.ui.JobUIStatusType;
import de.mitalio.updater.utils.job.JobStateType;

import java.util.List;

/**
 * Zeigt die verschiedenen Jobs an.
 */
public interface JobsStatusBoardWidget extends Widget<JobsStatusBoardWidget.Presenter> {

	/**
	 * Erzeugt für die jeweiligen Jobs die Liste der zu verwaltenden Status.
	 * @param jobsInformation die Liste von Job Informationen.
	 */
	void initJobs(List<String> jobsInformation);

	/**
	 * Setzt den aktuellen Status des aktuellen Jobs.
	 * @param jobIndex der Index des Jobs
	 * @param status der zu setzende Status der jeweiligen Job-Stufe.
	 * @param description beschreibt genauer was beim Job gerade gemacht wird.
	 */
	void setJobStatus(int jobIndex, JobStateType status, String description);

	/**
	 * Setzt den speziellen UI-Status vom Job.
	 * @param jobIndex der Index des Jobs
	 * @param uiStatus der zu setzende UI-Status der jeweiligen Job-Stufe.
	 */
	void setJobUIStatus(int jobIndex, JobUIStatusType uiStatus);

	/**
	 * Liefert den Status des Jobs mit dem Index <code>jobIndex</code>.
	 * @param jobIndex der Index des Jobs.
	 * @return der Status des Jobs mit dem Index <code>jobIndex</code>.
	 */
	JobStateType getJobStatus(int jobIndex);

	// --------------------------------------------------------------------------------------------------

	public interface Presenter extends Widget.Presenter<JobsStatusBoardWidget> {

		// empty

	}

}
