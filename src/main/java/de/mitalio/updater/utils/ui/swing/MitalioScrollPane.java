/*
 * Scroll pane with the themed vertical scroll bar and no horizontal one, stepping 40 per scroll
 * unit. The Up and Down keys are bound to actions that move the vertical bar by the same 40.
 */
package de.mitalio.updater.utils.ui.swing;

import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MitalioScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1829345790273113954L;

	private static final Logger LOGGER = LoggerFactory.getLogger(MitalioScrollPane.class);

	public MitalioScrollPane(final Component view) {
		super(view);

		final JScrollBar scrollBar = new JScrollBar();
		scrollBar.setUI(new MitalioScrollbarUI());
		// Shared by the unit increment and both key actions, so one arrow-key press moves as far
		// as one unit step.
		final int increment = 40;

		setBackground(SwingThemeManagerImpl.getInstance().getColor(ThemeManager.MITALIO_WHITE));
		setVerticalScrollBar(scrollBar);
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		getVerticalScrollBar().setUnitIncrement(increment);

		final KeyStroke kUp = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
		// Bound in the window-wide input map, so the keys scroll this pane whenever its window has
		// focus, unless the focused component handles them itself.
		this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(kUp, "actionWhenKeyUp");
		this.getActionMap().put("actionWhenKeyUp", new AbstractAction("keyUpAction") {
			private static final long serialVersionUID = -3140353599937338280L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				final JScrollBar bar = getVerticalScrollBar();
				final int currentValue = bar.getValue();
				// The scroll bar's model clamps the value, so from 20 a step up ends at 0, not
				// -20.
				bar.setValue(currentValue - increment);
				LOGGER.trace("ScrollPane receive actionWhenKeyUp.");
			}
		});

		final KeyStroke kDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
		this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(kDown, "actionWhenKeyDown");
		this.getActionMap().put("actionWhenKeyDown", new AbstractAction("keyDownAction") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				final JScrollBar bar = getVerticalScrollBar();
				final int currentValue = bar.getValue();
				bar.setValue(currentValue + increment);
				LOGGER.trace("ScrollPane receive actionWhenKeyDown.");
			}
		});
	}
}
