/*
 * Scroll bar UI that draws a translucent blue thumb with three white grip lines on a translucent
 * silver track. It uses two small image buttons for the arrows. The same two button objects are
 * returned on every create call, and each UI instance owns its own pair. The orientation argument
 * is not consulted, so the arrows always show the up and down images.
 */
package de.mitalio.updater.utils.ui.swing;

import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class MitalioScrollbarUI extends BasicScrollBarUI {

	/**
	 * Width and height, in pixels, of both arrow buttons.
	 */
	private static final int DIMENSION = 16;

	/**
	 * Loaded for each UI instance from the classpath root.
	 */
	private final ImageIcon arrowUpIcon = new ImageIcon(getClass().getResource("/icons/arrow_up.png"));
	private final ImageIcon arrowDownIcon = new ImageIcon(getClass().getResource("/icons/arrow_down.png"));

	private JButton upButton = new JButton() {

		private static final long serialVersionUID = 7310148974733679958L;

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(DIMENSION, DIMENSION);
		}

		@Override
		public Color getBackground() {
			return SwingThemeManagerImpl.getInstance().getColor(ThemeManager.TRANSPARENCY);
		}

		@Override
		public void paintComponent(final Graphics g) {
			// The icon is scaled to the whole button before the normal button painting runs on
			// top.
			g.drawImage(arrowUpIcon.getImage(), 0, 0, getWidth(), getHeight(), this);
			super.paintComponent(g);
		}

		@Override
		public boolean isFocusable() {
			return false;
		}

		@Override
		public boolean isFocusPainted() {
			return false;
		}

		@Override
		public Border getBorder() {
			// A new one-pixel translucent silver border is built on every call.
			return BorderFactory.createMatteBorder(1, 1, 1, 1, (Color) SwingThemeManagerImpl.getInstance().getColor(ThemeManager.CHARLY_SILVER_TRANSPARENT));
		}

		@Override
		public boolean isOpaque() {
			// Non-opaque, so the track behind shows through.
			return false;
		}
	};

	private JButton downButton = new JButton() {

		private static final long serialVersionUID = 7163098883829805164L;

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(DIMENSION, DIMENSION);
		}

		@Override
		public Color getBackground() {
			return SwingThemeManagerImpl.getInstance().getColor(ThemeManager.TRANSPARENCY);
		}

		@Override
		public void paintComponent(final Graphics g) {
			g.drawImage(arrowDownIcon.getImage(), 0, 0, getWidth(), getHeight(), this);
			super.paintComponent(g);
		}

		@Override
		public boolean isFocusable() {
			return false;
		}

		@Override
		public boolean isFocusPainted() {
			return false;
		}

		@Override
		public Border getBorder() {
			return BorderFactory.createMatteBorder(1, 1, 1, 1, (Color) SwingThemeManagerImpl.getInstance().getColor(ThemeManager.CHARLY_SILVER_TRANSPARENT));
		}

		@Override
		public boolean isOpaque() {
			return false;
		}
	};

	@Override
	protected void paintThumb(final Graphics g, final JComponent c, final Rectangle r) {
		g.setColor(SwingThemeManagerImpl.getInstance().getColor(ThemeManager.MITALIO_BLUE_TRANSPARENT));
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(SwingThemeManagerImpl.getInstance().getColor(ThemeManager.MITALIO_WHITE));
		// Example: a thumb at y=100 that is 60 high and 16 wide gives lines at y=128, 130 and 132,
		// each from x+4 to x+11.
		final int middle = r.y + (r.height / 2);
		g.drawLine(r.x + 4, middle - 2, r.x + r.width - 5, middle - 2);
		g.drawLine(r.x + 4, middle, r.x + r.width - 5, middle);
		g.drawLine(r.x + 4, middle + 2, r.x + r.width - 5, middle + 2);
	}

	@Override
	protected void paintTrack(final Graphics g, final JComponent c, final Rectangle r) {
		g.setColor(SwingThemeManagerImpl.getInstance().getColor(ThemeManager.CHARLY_SILVER_TRANSPARENT));
		g.fillRect(r.x, r.y, r.width, r.height);
	}

	@Override
	protected JButton createDecreaseButton(final int orientation) {
		// Returns the field itself; since a component has only one parent, one UI instance serves
		// one scroll bar.
		return upButton;
	}

	@Override
	protected JButton createIncreaseButton(final int orientation) {
		return downButton;
	}
}
