package de.mitalio.updater.application.main.ui.view.swing;

import javax.swing.JFrame;

/**
 * The Interface SwingWindow.
 * 
 */
interface SwingWindow extends SwingUIElement {

	/**
	 * As frame.
	 * 
	 * @return the j frame
	 */
	JFrame asFrame();
}
