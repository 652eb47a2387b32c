/*
 * Regions of a window used to place and look up widgets.
 */
package de.mitalio.updater.application.main.ui.view;

public enum WidgetInWindowPositionType {
	TOP, BOTTOM, LEFT, CENTER;
}
