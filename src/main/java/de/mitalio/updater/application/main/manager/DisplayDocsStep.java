/*
 * Shows the document schedule to the user before the jobs run. When the schedule has documents,
 * the step switches the UI to the documents view and lets the schedule call back into this
 * adapter. It is called first with the list of document titles and then once per document to
 * display. Afterwards the continue button is relabelled and the step waits for the user. An empty
 * schedule returns true without touching the UI.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.tasks.Doc;
import de.mitalio.updater.application.main.tasks.DocSchedule;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DisplayDocsStep extends AbstractManagerStep implements ManagerStep, DocSchedule.Adapter {

	public static final Logger LOGGER = LoggerFactory.getLogger(DisplayDocsStep.class);

	@Override
	protected final boolean executeSubclass() {
		Preconditions.checkNotNull(getManager(), "Missing manager.");
		boolean success = true;

		// display docs

		LOGGER.debug("Going to display docs: {}", getManager().getDocSchedule());

		// The result is the schedule's display result; with an empty schedule it stays true.
		if (!getManager().getDocSchedule().isEmpty()) {

			// display
			getManager().getUiManager().displayDocs();

			// display the documents of the schedule
			success = getManager().getDocSchedule().display(this);

			// change button label
			getManager().getUiManager().changeContinueButtonLabel("Start");

			// don't enable start button imediately after that
			waitForContinue(false);

		} 
		return success;
	}

	@Override
	public final void displayDoc(final int index, final Doc doc2display, final int totalNrOfDocs) {
		getManager().getUiManager().displayDocument(index, doc2display.getTitle(), doc2display.getURL(),
				doc2display.getAffirmText(), totalNrOfDocs);
	}

	@Override
	public final void initializeDocumentIndex(List<Doc> documents) {
		final List<String> documentTitles = new ArrayList<>();
		// Titles are handed to the UI in the schedule's list order.
		for (final Doc doc : documents) {
			documentTitles.add(doc.getTitle());
		}
		getManager().getUiManager().setDocumentTitles(documentTitles);

	}

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.DISPLAYDOCSSTEP_LABEL);
	}

	@Override
	public final boolean hasFailed() {
		// Reports the manager's failure state rather than a state of its own.
		return getManager().hasFailed();
	}

	@Override
	public final boolean hasIndividualErrors() {
		return false;
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}
}
