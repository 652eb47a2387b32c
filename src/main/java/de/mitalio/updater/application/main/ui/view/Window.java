package de.mitalio.updater.application.main.ui.view;

import java.util.List;

/**
 * Ein eigenständiges Fenster.
 */
public interface Window<P extends Window.Presenter<?>> extends View<P> {

	/**
	 * Entfernt einen Widget vom festgelegten Position.
	 * @param position Position vom Widget innerhalb des Windows
	 * @see WidgetInWindowPositionType
	 */
	void clearPosition(WidgetInWindowPositionType position);

	/**
	 * Existieren Widget-Komponente (mindestens eine) an dieser Position.
	 * @param position Widget-Position
	 * @return True falls mindestens eine Widget-Komponente an dieser Position existiert. Ansonsten false.
	 */
	boolean hasWidgetAtPosition(WidgetInWindowPositionType position);

	/**
	 * Zeigt die Komponente an festgelegten Position.
	 * Entfernt im Formularkontext bestehende Elemente an dieser Position.
	 * @param position die Position der Komponente.
	 * @param component die anzuzeigende Komponente.
	 */
	void setWidget(WidgetInWindowPositionType position, Widget<?> component);

	/**
	 * Liefert das erste Widget an dieser Position.
	 * @param position die Position wo sich das erste widget bezieht.
	 * @return das erste widget an dieser Position. Liefert <code>null</code> falls dieses nicht existiert !
	 */
	Widget<?> getFirstWidgetAtPosition(WidgetInWindowPositionType position);

	/**
	 * Liefert alle Widgets der Position sortiert nach ihrer vertikalen Anordnung.
	 * @param position alle Widgets dieser Position.
	 * @return unveränderbare Liste mit allen Widgets.
	 */
	List<Widget<?>> getWidgets(WidgetInWindowPositionType position);
	
	/**
	 * Fügt eine Komponente in das Formular ein.
	 * @param position Position innerhalb des Elements
	 * @param component das hinzuzufügende Element
	 */
	void addWidget(WidgetInWindowPositionType position, Widget<?> component);

	/**
	 * Entfernt einen Bestimmten Widget von Windows.
	 * @param position die ehemalige Position des Widgets.
	 * @param component das zu entfernende Widget.
	 * @return <code>true</code> Falls das Element entfernt wurde.
	 */
	boolean removeWidget(WidgetInWindowPositionType position, Widget<?> component);
	
	/**
	 * Entfernt einen Bestimmten Widget von Windows.
	 * @param component das zu entfernende Widget.
	 * @return <code>true</code> Falls das Element entfernt wurde.
	 */
	boolean removeWidget(Widget<?> component);

	/**
	 * Macht das Window sichtbar oder unsichtbar.
	 * @param visible <code>true</code> für sichtbar - ansonsten <code>false</code>.
	 */
	void setVisible(boolean visible);

	/**
	 * Ist das Window sichtbar?
	 * @return <code>true</code> falls das Window sichtbar ist - ansonsten <code>false</code>.
	 */
	boolean isVisible();

	/**
	 * Receives the window lifecycle events. Closing is reported in two steps: onClosingWindow
	 * while the window is closing, then onClosedWindow once it is closed. Presenters that release
	 * objects must tolerate both calls, matching shutdownOnClosingAndClosed. Iconify and
	 * deiconify, as well as activate and deactivate, arrive as separate calls, so each handler
	 * sees only one direction of the change.
	 */
	public interface Presenter<V extends Window<?>> extends View.Presenter<V> {
		
		void onOpenWindow();
	
		/**
		 * Comes after onClosingWindow, when the window is already gone, so the view must not be
		 * shown again here.
		 */
		void onClosedWindow();
	
		void onClosingWindow();
	
		void onDeiconifiedWindow();
	
		void onIconifiedWindow();
	
		void onActivatedWindow();
	
		void onDeactivatedWindow();
	
	}

}
