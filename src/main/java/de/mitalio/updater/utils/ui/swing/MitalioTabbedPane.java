/*
 * Tabbed pane that takes no keyboard focus and is not opaque, exposing three theme colors as
 * constants.
 */
package de.mitalio.updater.utils.ui.swing;

import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.Color;

import javax.swing.JTabbedPane;

public class MitalioTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = -6844665839082343041L;

	public static final Color CHARLY_SILVER = SwingThemeManagerImpl.getInstance().getColor(ThemeManager.CHARLY_SILVER);
	public static final Color CHARLY_LIGHT_GRAY = SwingThemeManagerImpl.getInstance().getColor(ThemeManager.CHARLY_LIGHT_GRAY);
	public static final Color MITALIO_WHITE = SwingThemeManagerImpl.getInstance().getColor(ThemeManager.MITALIO_WHITE);

	public MitalioTabbedPane(final int tabPlacement) {
		super(tabPlacement);
		setFocusable(false);
		// Non-opaque, so the pane does not paint its own background and the container behind shows
		// through.
		setOpaque(false);
	}
}
