/*
 * Button that paints its own vertical gradient instead of the look and feel's content area, with a
 * darker top color while it has focus. The button listens to its own focus events. Each event
 * flips a flag that paintComponent reads to pick the gradient's top color.
 */
package de.mitalio.updater.utils.ui.swing;

import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class MitalioButton extends JButton implements FocusListener {

	private static final long serialVersionUID = 3958080446620951986L;

	/**
	 * Resolved once, when the class initializes, from the theme singleton.
	 */
	public static final Color CHARLY_SILVER = SwingThemeManagerImpl.getInstance().getColor(ThemeManager.CHARLY_SILVER);
	public static final Color CHARLY_LIGHT_GRAY = SwingThemeManagerImpl.getInstance().getColor(ThemeManager.CHARLY_LIGHT_GRAY);
	public static final Color MITALIO_WHITE = SwingThemeManagerImpl.getInstance().getColor(ThemeManager.MITALIO_WHITE);

	private boolean change = false;

	public MitalioButton(final String text) {
		super(text);
		// Content-area filling is off so the UI does not fill over the gradient painted in
		// paintComponent.
		this.setContentAreaFilled(false);
		this.setFocusPainted(false);
		this.setFocusable(true);
		this.setBackground(SwingThemeManagerImpl.getInstance().getColor(ThemeManager.TRANSPARENCY));
		this.setBorderPainted(true);
		this.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, (Color) SwingThemeManagerImpl.getInstance().getColor(ThemeManager.CHARLY_SILVER_TRANSPARENT)));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.addFocusListener(this);
	}

	@Override
	protected void paintComponent(final Graphics g) {
		Graphics handle = g;

		if (change) {
			handle = paintButtonColor(g, this, CHARLY_SILVER);
		} else {
			handle = paintButtonColor(g, this, CHARLY_LIGHT_GRAY);
		}

		getUI().paint(handle, this);
		super.paintComponent(handle);
	}

	@Override
	public void focusGained(final FocusEvent e) {
		changeColor();
	}

	@Override
	public void focusLost(final FocusEvent e) {
		changeColor();
	}

	public void changeColor() {
		// The flag starts false, so it is true while the button has focus as long as nothing else
		// calls this method.
		change = !change;
	}

	private Graphics paintButtonColor(final Graphics gra, final JButton button, final Color c) {
		final Graphics2D g = (Graphics2D) gra;
		final int w = button.getWidth();
		final int h = button.getHeight();

		// Acyclic gradient from c at the top edge to white at the bottom; for a height of 30, y=0
		// is c and y=30 is white.
		final GradientPaint gradientPaint = new GradientPaint(0, 0, c, 0, h, MITALIO_WHITE, false);
		g.setPaint(gradientPaint);

		g.fillRect(0, 0, w, h);

		return g;
	}
}
