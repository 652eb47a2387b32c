/*
 * Presenter for the job status board. It creates the board widget through the UI factory,
 * registers itself as presenter, and relays job setup and per-job status changes to the view. It
 * also reads job states back from the view. The constructor and the public methods check that the
 * activity is alive and on the UI thread.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.JobUIStatusType;
import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.JobsStatusBoardWidgetActivity;
import de.mitalio.updater.application.main.ui.view.JobsStatusBoardWidget;
import de.mitalio.updater.utils.job.JobStateType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class JobsStatusBoardWidgetActivityImpl extends AbstractWidgetActivity<JobsStatusBoardWidget>
		implements JobsStatusBoardWidgetActivity {
	
	public static final Logger LOGGER = LoggerFactory.getLogger(JobsStatusBoardWidgetActivityImpl.class);
	
	
	public JobsStatusBoardWidgetActivityImpl(UIManager uimanager) {
		super(uimanager);
		
		reassureNotDestroyed();
		reassureExecutedInUIThread();
	}
	
	
	@Override
	protected final JobsStatusBoardWidget createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		return getUIManager().getUIFactory().createJobsStatusBoardWidget();
	}
	
	@Override
	protected final void connectPresenter() {
		getView().setPresenter(this);
	}
	
	@Override
	protected void initializeOnDisplaySubclass() {
		// Nothing to do here...
	}
	
	@Override
	protected void shutdownOnClosingSubclass() {
		// Nothing to do here...
	}
	
	@Override
	public final void setJobStatus(int id, JobStateType type, String statusMessage) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// The log shows id+1, so job id 0 appears as number=1, but the view still gets the
		// unshifted id.
		LOGGER.info("number={} status={} statusMessage={}", id+1, type, statusMessage);
		
		// Both the raw state and a UI status derived from it through
		// JobUIStatusType.convertJobStatusType are pushed. Setting a state therefore also replaces
		// any UI status set earlier through setJobUIStatus.
		getView().setJobStatus(id, type, statusMessage);
		getView().setJobUIStatus(id, JobUIStatusType.convertJobStatusType(type));
	}
	
	@Override
	public final void initJobs(List<String> labels) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().initJobs(labels);
	}
	
	@Override
	public final void setJobUIStatus(int id, JobUIStatusType type) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// Changes only the UI status; no JobStateType is written here.
		getView().setJobUIStatus(id, type);
	}
	
	@Override
	public JobStateType getJobStatus(int number) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		return getView().getJobStatus(number);
	}
}
