package de.mitalio.updater.application.main.ui.view.swing;

import javax.swing.JComponent;

/**
 * The Interface SwingWidget.
 * 
 */
interface SwingWidget extends SwingUIElement {

	/**
	 * As component.
	 * 
	 * @return the j component
	 */
	JComponent asComponent();
}
