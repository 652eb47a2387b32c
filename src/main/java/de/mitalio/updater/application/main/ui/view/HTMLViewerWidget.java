package de.mitalio.updater.application.main.ui.view;

import java.io.IOException;
import java.net.URL;

/**
 * Shows one formatted document at a time. The presenter is told whether the user affirmed it and
 * moves focus to the continue button. displayDocument may throw IOException, which callers must
 * handle.
 */
public interface HTMLViewerWidget extends Widget<HTMLViewerWidget.Presenter> {

	/**
	 * Zeigt ein Dokument mit formatierten Inhalt an.
	 * @param title die Beschreibung des Dokuments (wie wird das Dokument tituliert). Darf nicht <code>null</code> sein.
	 * @param url die URL &uuml;ber die der Dokumentinhalt bezogen wurde. Darf nicht <code>null</code> sein.
	 * @param affirmText der Best&auml;tigungstext des Dokuments.
	 * @throws IOException
	 */
	void displayDocument(String title, URL url, String affirmText) throws IOException;

	// ----------------------------------------------------------------------------------------------------

	public interface Presenter extends Widget.Presenter<HTMLViewerWidget> {

		/**
		 * Setzt den Status, ob das angezeigte Dokument bejaht wurde.
		 * @param affirm <code>true</code> Falls das Dokument bejahend best&auml;tigt wurde - ansonsten <code>false</code>.
		 */
		void hasDocumentAffirmed(boolean affirm);

		/**
		 * Setzt den Fokus auf den Anwendungsweiter-Button.
		 */
		void focusContinueButton();

	}

}
