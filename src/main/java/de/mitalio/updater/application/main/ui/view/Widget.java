package de.mitalio.updater.application.main.ui.view;

/**
 * Ein Fenster oder einen Teil eines Fensters, welches seinen Inhalt visualisieren kann und mit seiner Umgebung interagieren kann.
 * 
 * <ul>
 * <li>{@link View} - dieses Objekt stellt das Objekt bereit, das den GUI erzeugt und auf alle Ereignisse des GUI reagiert</li>
 * <li>{@link Presenter} - jede {@link View} besitzt einen Presenter</li>
 * <li>GUI - das GUI (muss erzeugt werden)</li>
 * <li>UI Manager - jeder {@link Presenter} besitzt einen UI Manager, so dass dieser über die Informationen zum gesamten UI
 * verfügt</li>
 * </ul>
 */
public interface Widget<P extends Widget.Presenter<?>> extends View<P> {

	/**
	 * Der Presenter besitzt einen View, welcher die Visualisierung des Objekts ist.<br>
	 * Das GUI Event Handling wird vom View an dieses Objekt delegiert.
	 */
	interface Presenter<V extends Widget<?>> extends View.Presenter<V> {

		// empty

	}

}
