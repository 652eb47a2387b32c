/*
 * Base for the application's dialogs. The constructor makes the dialog modal, always on top, fixed
 * in size and disposed on close. It also gives it the shared window icon and the theme's white
 * background. The preferred size is kept within the dialog's own minimum and maximum.
 */
package de.mitalio.updater.utils.ui.swing;

import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractSwingDialog extends JDialog {

	private static final long serialVersionUID = -835670862888592623L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSwingDialog.class);

	/**
	 * Loaded once, when the class initializes, from the classpath root.
	 */
	private static final ImageIcon CHARLY_ICON = new ImageIcon(AbstractSwingDialog.class.getResource("/icons/window_icon_v2.png"));

	public AbstractSwingDialog(final String title) {
		LOGGER.debug("Initializing abstract swing dialog");
		setTitle(title);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		setFocusable(false);
		setResizable(false);
		setAlwaysOnTop(true);
		setIconImage(CHARLY_ICON.getImage());
		setBackground(SwingThemeManagerImpl.getInstance().getColor(ThemeManager.MITALIO_WHITE));
	}

	private int clamp(final int value, final int min, final int max) {
		// The max check comes first: value 900 with range 200..800 gives 800, and value 100 gives
		// 200.
		return value > max ? max : value < min ? min : value;
	}

	@Override
	public Dimension getPreferredSize() {
		final Dimension pref = super.getPreferredSize();
		final Dimension min = super.getMinimumSize();
		final Dimension max = super.getMaximumSize();
		return new Dimension(clamp(pref.width, min.width, max.width), clamp(pref.height, min.height, max.height));
	}
}
