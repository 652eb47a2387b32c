/*
 * Presenter for the summary widget. It creates the widget through the UI factory, registers itself
 * as presenter, and passes success and failure messages and the parameter list to the view. When
 * the widget is displayed, it sets the view's success state from whether the UI manager has
 * recorded a failure.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.SummaryWidgetActivity;
import de.mitalio.updater.application.main.ui.view.SummaryWidget;
import de.mitalio.updater.utils.AbstractSuiteParameterInformation;

import java.util.List;

final class SummaryWidgetActivityImpl extends AbstractWidgetActivity<SummaryWidget>
		implements SummaryWidgetActivity {
	
	public SummaryWidgetActivityImpl(UIManager uimanager) {
		super(uimanager);
	}
	
	@Override
	protected final SummaryWidget createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		return getUIManager().getUIFactory().createSummaryWidget();
	}
	
	@Override
	protected final void connectPresenter() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().setPresenter(this);
	}
	
	@Override
	public final void initializeOnDisplaySubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// Success is the negation of hasFailed(): a UI manager reporting true gives
		// setSuccess(false). Because this runs in the display hook, the state reflects the moment
		// the widget is shown.
		getView().setSuccess(!getUIManager().hasFailed());
	}
	
	@Override
	protected void shutdownOnClosingSubclass() {
		// Nothing to do here...
	}
	
	@Override
	public final void setSuccessMessage(String htmlMessage) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// The message is HTML and is handed to the view without escaping or checks.
		getView().setSuccessMessage(htmlMessage);
	}
	
	@Override
	public final void setFailMessage(String htmlMessage) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().setFailMessage(htmlMessage);
	}
	
	@Override
	public final void setParameters(List<AbstractSuiteParameterInformation<?>> params) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getView().setParameters(params);
	}
	
}
