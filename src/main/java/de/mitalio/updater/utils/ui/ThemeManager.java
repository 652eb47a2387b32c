/*
 * Defines the application's palette as int arrays, plus the operations a UI theme provides. These
 * are turning component arrays into a color, installing the look and feel, creating themed buttons
 * and scroll panes, and supplying the default font.
 */
package de.mitalio.updater.utils.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JScrollPane;

public interface ThemeManager {

	public static final int MITALIO_WHITE[] = { 255, 255, 255 };
	public static final int MITALIO_BLUE[] = { 82, 146, 201 };
	/**
	 * Arrays with a fourth entry carry one component more than the three-entry ones; callers pass
	 * these arrays straight to getColor.
	 */
	public static final int MITALIO_BLUE_TRANSPARENT[] = { 82, 146, 201, 175 };
	public static final int MITALIO_GRAY[] = { 135, 136, 138 };
	public static final int CHARLY_BLACK[] = { 26, 23, 27 };
	public static final int CHARLY_BLACK_TRANSPARENT[] = { 26, 23, 27, 100 };
	public static final int CHARLY_BLUEGRAY[] = { 97, 125, 135 };
	public static final int CHARLY_SILVER[] = { 168, 177, 182 };
	public static final int CHARLY_SILVER_TRANSPARENT[] = { 168, 177, 182, 100 };

	public static final int CHARLY_TOOLTIP_COLOR[] = { 245, 240, 235 };
	public static final int CHARLY_LIGHT_GRAY[] = { 240, 240, 240 };
	public static final int CHARLY_RED[] = { 255, 0, 0 };
	public static final int CHARLY_ORANGE[] = { 255, 140, 0 };
	public static final int TRANSPARENCY[] = { 255, 255, 255, 0 };

	<C> C getColor(int... components);

	void initializeLookAndFeel();

	JButton createMITALIOButton(String text);

	JScrollPane createMITALIOScrollPane(Component view);

	Font getDefaultFont();
}
