/*
 * Presenter for the HTML viewer widget. It gets its view from the UI manager's factory and
 * registers itself as that view's presenter. It passes document display requests down to the view
 * and forwards the user's affirmation and focus requests up to the UI manager. Every public entry
 * point first checks that the activity is not destroyed and is running on the UI thread.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.HTMLViewerWidgetActivity;
import de.mitalio.updater.application.main.ui.view.HTMLViewerWidget;

import java.io.IOException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class HTMLViewerWidgetActivityImpl extends AbstractWidgetActivity<HTMLViewerWidget>
		implements HTMLViewerWidgetActivity {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HTMLViewerWidgetActivityImpl.class);
	
	
	public HTMLViewerWidgetActivityImpl(UIManager uimanager) {
		super(uimanager);
	}
	
	
	@Override
	protected final HTMLViewerWidget createViewInSubclass() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		return getUIManager().getUIFactory().createHTMLViewerWidget();
	}
	
	@Override
	protected final void connectPresenter() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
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
	public final void displayDocument(String documentName, URL docURL, String userAffirmationRequestCommand) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// If the view throws IOException, the failure is logged and a German error dialog names
		// the document. The UI manager is marked as failed only when an affirmation command was
		// given, so an unreadable document that needed the user's agreement fails the run.
		try {
			getView().displayDocument(documentName, docURL, userAffirmationRequestCommand);
		} catch (IOException e) {
			LOGGER.error("Invalid document {} with url={}", documentName, docURL, e);
			
			if (userAffirmationRequestCommand != null) {
				getUIManager().markAsFailed();
			}
			
			getUIManager().getUIFactory().displayErrorMessage("Dokument Fehler", "Ungültiges Dokument: " + documentName);
		}
	}
	
	@Override
	public final void hasDocumentAffirmed(boolean userAffirmation) {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		// The view's yes/no answer is passed straight to the UI manager; this class keeps no
		// record of it.
		getUIManager().hasDocumentAffirmed(userAffirmation);
	}
	
	@Override
	public final void focusContinueButton() {
		reassureNotDestroyed();
		reassureExecutedInUIThread();
		
		getUIManager().focusContinueButton();
	}
	
}
