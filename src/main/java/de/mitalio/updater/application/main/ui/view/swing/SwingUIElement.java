/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package de.mitalio.updater.application.main.ui.view.swing;

interface SwingUIElement {

}
