package de.mitalio.updater.application.main.ui.view;

import java.util.List;

/**
 * The index passed to setActiveDocument is a position in the list last given to setDocumentTitles,
 * so set the titles first.
 */
public interface DocumentIndexWidget extends Widget<DocumentIndexWidget.Presenter> {

	/**
	 * Setzt die Dokument-Titel.
	 * @param documentTitles eine Liste von Dokument-Titeln die aktuell zur Verfügung stehen.
	 * @see #setActiveDocument(int)
	 */
	void setDocumentTitles(List<String> documentTitles);

	/**
	 * Setzt das aktuelle angezeigte Dokument.
	 * @param index der Index des aktuellen Dokumentes bei der Dokument-Indizierung.
	 */
	void setActiveDocument(int index);

	// --------------------------------------------------------------------------------------------------

	public interface Presenter extends Widget.Presenter<DocumentIndexWidget> {

		// empty

	}

}
