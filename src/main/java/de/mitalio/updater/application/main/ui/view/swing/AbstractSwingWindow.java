/*
 * Base Swing frame for application windows. It paints a scaled background image behind a bordered
 * BorderLayout content pane and keeps, for each position, a list of widgets that subclasses
 * actually place through abstract add, remove and clear hooks. Adding a widget first takes it out
 * of any position, then calls the hook, records it and revalidates the frame; setWidget clears the
 * position first. Lifecycle events go to the window's presenter and then to each nested widget's
 * presenter: opening initializes them, and hiding shuts them down. destroy takes the place of
 * dispose. Most methods require the Display's UI thread.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.Widget;
import de.mitalio.updater.application.main.ui.view.WidgetInWindowPositionType;
import de.mitalio.updater.application.main.ui.view.Window;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.security.auth.DestroyFailedException;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* package */abstract class AbstractSwingWindow<T extends Window.Presenter<?>> extends JFrame implements Window<T>, WindowListener, SwingWindow, ComponentListener {

	/**
	 * Empty border of 10 pixels on every side of the content panel; the BorderLayout leaves 10
	 * pixels horizontally and 5 vertically between regions.
	 */
	private static final int BORDER_WIDTH = 10;
	private static final int BORDER_VGAP = 5;
	private static final int BORDER_HGAP = 10;

	private static final long serialVersionUID = 9006436006829606285L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSwingWindow.class);

	/**
	 * Set once by destroy and never reset; because dispose is blocked, destroy is the only way to
	 * dispose the frame.
	 */
	private volatile boolean destroyed = false;

	/**
	 * Stops windowClosing from re-entering while its sequence runs, for example when a presenter
	 * hides the window again on the same thread. The synchronized block is reentrant, so only this
	 * flag stops that case. It is reset at the end, so a later hide runs the sequence again.
	 */
	private volatile boolean closing = false;

	/**
	 * <p>
	 * The widgets added to this window, per position.
	 */
	private final Map<WidgetInWindowPositionType, List<Widget<?>>> widgetsMappedByPosition = new HashMap<WidgetInWindowPositionType, List<Widget<?>>>() {

		private static final long serialVersionUID = 1L;

		{
			for (final WidgetInWindowPositionType position : WidgetInWindowPositionType.values()) {
				this.put(position, new ArrayList<Widget<?>>());
			}
		}
	};

	private T presenter;

	private final JPanel contentPanel;

	private final Display display;

	private final ImageIcon charlyBackground;

	private final ImageIcon charlyIcon;

	/**
	 * Size of the content panel at its last paint; null until the first paint. paintComponent uses
	 * it to notice resizes.
	 */
	private Dimension lastDrawnDimension;

	public AbstractSwingWindow(final Display display) {
		super();

		// Leading slashes make these classpath lookups relative to the root, not to the subclass's
		// package.
		this.charlyBackground = new ImageIcon(this.getClass().getResource("/images/updater_background.jpg"));
		this.charlyIcon = new ImageIcon(this.getClass().getResource("/icons/window_icon_v2.png"));
		this.lastDrawnDimension = null;

		Preconditions.checkNotNull(display, "Missing Display");
		Preconditions.checkState(this.widgetsMappedByPosition.size() == WidgetInWindowPositionType.values().length, "Missing map entries in %s", this.widgetsMappedByPosition);

		// Assigned before the first reassureUIThread call, which reads it.
		this.display = display;

		this.reassureUIThread();

		this.addWindowListener(this);
		this.addComponentListener(this);
		this.setIconImage(this.charlyIcon.getImage());
		// With HIDE_ON_CLOSE the close button hides the frame instead of disposing it, and
		// windowClosing uses this mode to decide when to ignore the event.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		this.contentPanel = new JPanel(true) {

			private static final long serialVersionUID = -1953930356252661127L;

			{
				this.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
			}

			@Override
			protected void paintComponent(final Graphics g) {
				super.paintComponent(g);

				this.setOpaque(false);

				// On the first paint, or whenever the size differs from the last one, the new size
				// is stored and onResizing validates and repaints the frame. The repaint this
				// requests sees an equal size, so it does not loop.
				if ((AbstractSwingWindow.this.lastDrawnDimension == null) || (AbstractSwingWindow.this.lastDrawnDimension.equals(this.getSize()) == false)) {
					AbstractSwingWindow.this.lastDrawnDimension = this.getSize();
					// make sure we know about all related changes that may affect rendering widgets.
					AbstractSwingWindow.this.onResizing();
				}

				int width;
				int height;

				// Compares the panel-to-image ratios so the image covers the whole panel with its
				// aspect ratio kept. For an 800x600 image in a 1000x600 panel, 1.25 > 1.0, so
				// width is 1000 and height is floor(600*1000/800) = 750. In an 800x900 panel, 1.0
				// < 1.5, so height is 900 and width is floor(800*900/600) = 1200.
				if ((((double) this.getWidth()) / AbstractSwingWindow.this.charlyBackground.getIconWidth()) > (((double) this.getHeight()) / AbstractSwingWindow.this.charlyBackground.getIconHeight())) {
					// panel is relatively wider than the image: scale to the width
					width = this.getWidth();
					height = (int) Math.floor((((double) AbstractSwingWindow.this.charlyBackground.getIconHeight()) * this.getWidth()) / AbstractSwingWindow.this.charlyBackground.getIconWidth());
				} else {
					// panel is relatively higher than the image: scale to the height
					height = this.getHeight();
					width = (int) Math.floor((((double) AbstractSwingWindow.this.charlyBackground.getIconWidth()) * this.getHeight()) / AbstractSwingWindow.this.charlyBackground.getIconHeight());
				}

				// Drawn from the top-left corner, so any overflow from the scaling above is
				// cropped at the right or bottom edge.
				g.drawImage(AbstractSwingWindow.this.charlyBackground.getImage(), 0, 0, width, height, this);

			}
		};
		this.contentPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));
		this.setContentPane(this.contentPanel);

		// Goes through getContentPanel, which also checks the thread and that the window is not
		// destroyed.
		this.getContentPanel().setLayout(new BorderLayout(BORDER_HGAP, BORDER_VGAP));

		// Subclass constructors run after this one, so pack sizes the frame to the empty bordered
		// panel only.
		this.pack();
	}

	@Override
	public final void setVisible(final boolean b) {
		this.reassureUIThread();

		// Acts only on a real change. Hiding runs the closing sequence with a null event, which
		// windowClosing treats as a direct call; showing centres the frame on the screen first.
		// super.setVisible is called in every case.
		if (b != this.isVisible()) {
			if (b == false) {
				this.windowClosing(null);
			} else {
				this.setLocationRelativeTo(null);
			}
		}

		super.setVisible(b);
	}

	@Override
	public final Display getDisplay() {
		this.reassureUIThread();
		return this.display;
	}

	protected final void reassureUIThread() {
		Preconditions.checkState(this.display.isUIThread(), "Method of %s can only be executed in ui-thread.", this.getClass());
	}

	protected JPanel getContentPanel() {
		this.reassureUIThread();
		Preconditions.checkState(this.isDestroyed() == false, "%s has already been destroyed.", this);
		return this.contentPanel;
	}

	protected final ImageIcon getCHARLYBackgroundImage() {
		this.reassureUIThread();
		return this.charlyBackground;
	}

	@Override
	public void setPresenter(final T presenter) {
		this.reassureUIThread();
		Preconditions.checkState(this.isDestroyed() == false, "%s has already been destroyed.", this);
		this.presenter = presenter;
	}

	@Override
	public T getPresenter() {
		this.reassureUIThread();
		return this.presenter;
	}

	/**
	 * Subclasses place or remove the component in their own layout; the base class keeps the
	 * per-position bookkeeping and revalidates the frame.
	 */
	protected abstract void addWidgetTop(final SwingWidget widget);

	protected abstract void addWidgetLeft(final SwingWidget widget);

	protected abstract void addWidgetBottom(final SwingWidget widget);

	protected abstract void addWidgetCenter(final SwingWidget widget);

	protected abstract void removeWidgetTop(final SwingWidget widget);

	protected abstract void removeWidgetLeft(final SwingWidget widget);

	protected abstract void removeWidgetBottom(final SwingWidget widget);

	protected abstract void removeWidgetCenter(final SwingWidget widget);

	/**
	 * The clear hooks only change the layout; clearPosition empties the matching list itself.
	 */
	protected abstract void clearWidgetLeft();

	protected abstract void clearWidgetBottom();

	protected abstract void clearWidgetTop();

	protected abstract void clearWidgetCenter();

	@Override
	public boolean hasWidgetAtPosition(final WidgetInWindowPositionType position) {
		this.reassureUIThread();
		Preconditions.checkNotNull(position, "Missing position to determine if it contains a widget at it widget.");
		// Since the map holds a list for every position, this amounts to checking that the list is
		// non-empty.
		return this.widgetsMappedByPosition.containsKey(position) && (this.widgetsMappedByPosition.get(position) != null) && (this.widgetsMappedByPosition.get(position).size() > 0);
	}

	protected boolean hasSwingWidgetAtPosition(final WidgetInWindowPositionType position) {
		this.reassureUIThread();
		Preconditions.checkNotNull(position, "Missing position to determine if it contains a widget at it widget.");
		// Only the first widget at the position is type-checked.
		return this.hasWidgetAtPosition(position) && (this.getFirstWidgetAtPosition(position) instanceof SwingWidget);
	}

	@Nullable
	protected SwingWidget getFirstSwingWidgetAtPosition(final WidgetInWindowPositionType position) {
		this.reassureUIThread();

		Preconditions.checkNotNull(position, "Missing position to determine widget for.");

		if (this.hasSwingWidgetAtPosition(position)) {
			return (SwingWidget) this.getFirstWidgetAtPosition(position);
		}

		return null;
	}

	@Override
	public void clearPosition(final WidgetInWindowPositionType position) {
		this.reassureUIThread();

		if (position == null) {
			throw new IllegalArgumentException("Missing position and/or widget.");
		}

		// Any position other than these four throws before the list is touched.
		switch (position) {
			case LEFT:
				this.clearWidgetLeft();
				break;
			case BOTTOM:
				this.clearWidgetBottom();
				break;
			case TOP:
				this.clearWidgetTop();
				break;
			case CENTER:
				this.clearWidgetCenter();
				break;
			default:
				throw new IllegalArgumentException("Given position is not supported: " + position);
		}

		// Only layout and bookkeeping change here; the presenters of the cleared widgets are not
		// notified.
		this.widgetsMappedByPosition.get(position).clear();

		this.repaintEntirely();

		LOGGER.debug("Cleared position of {} at {}", this, position);
	}

	@Override
	public void setWidget(final WidgetInWindowPositionType position, final Widget<?> widget) {
		this.reassureUIThread();

		// A null widget already fails here, since instanceof is false for null.
		Preconditions.checkArgument(widget instanceof SwingWidget, "Only %s are supported.", SwingWidget.class);

		if ((position == null) || (widget == null)) {
			throw new IllegalArgumentException("Missing position and/or widget.");
		}

		// Clearing first means the position holds just this widget afterwards.
		this.clearPosition(position);

		this.addWidget(position, widget);

		LOGGER.debug("Added {} to {} at {}", widget, this, position);
	}

	@Override
	public Widget<?> getFirstWidgetAtPosition(final WidgetInWindowPositionType position) {
		this.reassureUIThread();

		if (position == null) {
			throw new IllegalArgumentException("Missing widget position.");
		}

		// The first widget is the earliest added one that is still at this position.
		if (this.widgetsMappedByPosition.get(position).size() > 0) {
			return this.widgetsMappedByPosition.get(position).get(0);
		}

		return null;
	}

	@Override
	public void dispose() {
		// Blocked so that callers go through destroy, which calls super.dispose itself.
		throw new IllegalStateException("dispose() should not be called. use destroy() instead.");
	}

	@Override
	public void destroy() throws DestroyFailedException {
		this.reassureUIThread();

		// A second call skips disposal and the presenter and only re-checks the state. The flag is
		// set before super.dispose, so isDestroyed is already true during disposal.
		if (this.destroyed == false) {
			this.destroyed = true;
			super.dispose();

			if ((this.getPresenter() != null) && (this.getPresenter().isDestroyed() == false)) {
				LOGGER.debug("Going to destroy presenter of {}: {}", this, this.getPresenter());
				this.getPresenter().destroy();
			}

			LOGGER.info("Destroyed {}", this);
		}

		Preconditions.checkState(this.isDestroyed(), "%s should be destroyed now.", this);
	}

	@Override
	public boolean isDestroyed() {
		this.reassureUIThread();
		return this.destroyed;
	}

	@Override
	public final void windowOpened(final WindowEvent e) {
		this.reassureUIThread();

		LOGGER.trace("Opened {}", this);

		// Order: the subclass hook runs first, then the window presenter's onOpenWindow and
		// initializeOnDisplay, then the presenters of nested widgets in enum order.
		this.windowOpenedSubclass(e);

		if (this.getPresenter() != null) {
			this.getPresenter().onOpenWindow();
			this.getPresenter().initializeOnDisplay();
		}

		for (final WidgetInWindowPositionType position : WidgetInWindowPositionType.values()) {
			LOGGER.debug("Checking for nested view of {} at {}", this, position.name());
			if (this.hasWidgetAtPosition(position)) {
				for (final Widget<?> widget : this.getWidgets(position)) {
					LOGGER.debug("Going to intialize nested view of {} at position {}: {}", this, position, widget);
					if (widget.getPresenter() != null) {
						widget.getPresenter().initializeOnDisplay();
					}
				}
			}
		}
	}

	protected void windowOpenedSubclass(@SuppressWarnings("unused") final WindowEvent e) {
		this.reassureUIThread();
	}

	@Override
	public final void windowClosing(final WindowEvent e) {
		this.reassureUIThread();

		// With HIDE_ON_CLOSE the close button is followed by setVisible(false), which runs the
		// sequence; running it for the event as well would run it twice.
		if ((e != null) && (this.getDefaultCloseOperation() == JFrame.HIDE_ON_CLOSE)) {
			return;
		}

		if (this.closing == false) {
			// The volatile read outside is a cheap early exit; the check inside the lock decides.
			synchronized (this) {
				if (this.closing == false) {
					this.closing = true;

					LOGGER.info("Closing {}", this);

					// Order: the subclass hook, then the presenter's onClosingWindow and
					// shutdownOnClosingAndClosed, then the shutdown of each nested widget's
					// presenter, position by position.
					this.windowClosingSubclass(e);

					if (this.getPresenter() != null) {
						this.getPresenter().onClosingWindow();
						this.getPresenter().shutdownOnClosingAndClosed();
					}

					for (final WidgetInWindowPositionType position : WidgetInWindowPositionType.values()) {
						LOGGER.debug("Checking for nested view of {} at {}", this, position);
						if (this.hasWidgetAtPosition(position)) {
							for (final Widget<?> widget : this.getWidgets(position)) {
								LOGGER.debug("Going to shutdown nested view at position {}: {}", position, widget);
								if (widget.getPresenter() != null) {
									widget.getPresenter().shutdownOnClosingAndClosed();
								}
							}
						}
					}

					this.closing = false;
				}
			}
		}
	}

	protected void windowClosingSubclass(@SuppressWarnings("unused") final WindowEvent e) {
		// nothing to do here.
	}

	@Override
	public final void windowClosed(final WindowEvent e) {
		// Only logs; windowClosedSubclass is not called from here.
		LOGGER.info("Closed {}", this);
	}

	protected void windowClosedSubclass(@SuppressWarnings("unused") final WindowEvent e) {
		// nothing to do here.
	}

	@Override
	public void windowIconified(final WindowEvent e) {
		// The iconify and activation callbacks do not check the UI thread; they only forward to
		// the presenter when one is set.
		LOGGER.trace("Iconified {}", this);

		if (this.getPresenter() != null) {
			this.getPresenter().onIconifiedWindow();
		}
	}

	@Override
	public void windowDeiconified(final WindowEvent e) {
		LOGGER.trace("Deiconfied {}", this);

		if (this.getPresenter() != null) {
			this.getPresenter().onDeiconifiedWindow();
		}
	}

	@Override
	public void windowActivated(final WindowEvent e) {
		LOGGER.trace("Activated {}", this);

		// The frame is revalidated and repainted before the presenter hears of the activation.
		this.repaintEntirely();

		if (this.getPresenter() != null) {
			this.getPresenter().onActivatedWindow();
		}
	}

	@Override
	public void windowDeactivated(final WindowEvent e) {
		LOGGER.trace("Deactivated {}", this);

		if (this.getPresenter() != null) {
			this.getPresenter().onDeactivatedWindow();
		}
	}

	@Override
	public JFrame asFrame() {
		this.reassureUIThread();
		return this;
	}

	@Override
	public List<Widget<?>> getWidgets(final WidgetInWindowPositionType position) {
		Preconditions.checkNotNull(this.widgetsMappedByPosition, "Missing widgetss-map.");
		Preconditions.checkNotNull(this.widgetsMappedByPosition, "Missing %s list in %s", position, this.widgetsMappedByPosition);
		// Callers get a read-only view backed by the live list, so it reflects later adds and
		// removes.
		return Collections.unmodifiableList(this.widgetsMappedByPosition.get(position));
	}

	@Override
	public void addWidget(final WidgetInWindowPositionType position, final Widget<?> widget) {
		this.reassureUIThread();

		Preconditions.checkArgument(widget instanceof SwingWidget);
		Preconditions.checkNotNull(widget, "Missing widget to add to %s", this);
		Preconditions.checkNotNull(position, "Missing position for adding %s to %s", widget, this);
		Preconditions.checkNotNull(this.widgetsMappedByPosition.get(position), "Missing list for %s in %s", position, this.widgetsMappedByPosition);
		Preconditions.checkArgument(widget instanceof SwingWidget, "Only widgets are supported.");

		// Removing first keeps each widget at one position at most. Adding it again at the same
		// position moves it to the end of that list.
		this.removeWidget(widget);

		final SwingWidget swingWidget = SwingWidget.class.cast(widget);

		switch (position) {
			case LEFT:
				this.addWidgetLeft(swingWidget);
				break;
			case BOTTOM:
				this.addWidgetBottom(swingWidget);
				break;
			case TOP:
				this.addWidgetTop(swingWidget);
				break;
			case CENTER:
				this.addWidgetCenter(swingWidget);
				break;
			default:
				throw new IllegalArgumentException("Given position is not supported: " + position);
		}

		// Recorded only after the layout hook returned without throwing.
		this.widgetsMappedByPosition.get(position).add(widget);

		this.repaintEntirely();

		// If the window is already showing, windowOpened has already run, so the new widget's
		// presenter is initialized now; otherwise windowOpened will do it later.
		if (this.isVisible() && (widget.getPresenter() != null)) {
			widget.getPresenter().initializeOnDisplay();
		}
	}

	protected void repaintEntirely() {
		// validate lays out any invalid components now; repaint only schedules painting.
		this.validate();
		this.repaint();
	}

	@Override
	public boolean removeWidget(final WidgetInWindowPositionType position, final Widget<?> widget) {
		this.reassureUIThread();

		LOGGER.trace("Going to remove {} from {} of {}", widget, position, this);

		Preconditions.checkNotNull(widget, "Missing widget to add to %s", this);
		Preconditions.checkNotNull(position, "Missing position for adding %s to %s", widget, this);
		Preconditions.checkArgument(widget instanceof SwingWidget, "Only %s are supported.", SwingWidget.class);

		boolean removed = false;

		// A widget that is not at this position is a no-op, and the method returns false.
		if (this.widgetsMappedByPosition.get(position).contains(widget)) {
			final SwingWidget swingWidget = (SwingWidget) widget;

			switch (position) {
				case LEFT:
					this.removeWidgetLeft(swingWidget);
					break;
				case BOTTOM:
					this.removeWidgetBottom(swingWidget);
					break;
				case TOP:
					this.removeWidgetTop(swingWidget);
					break;
				case CENTER:
					this.removeWidgetCenter(swingWidget);
					break;
				default:
					throw new IllegalArgumentException("Given position is not supported: " + position);
			}

			if (this.widgetsMappedByPosition.get(position).remove(widget) == false) {
				throw new IllegalStateException("Failed to remove " + widget + " from " + this.widgetsMappedByPosition.get(position));
			}

			this.repaintEntirely();
			removed = true;
		}

		if (removed == false) {
			LOGGER.debug("No need to remove {} from {}, because it is not contained.", widget, this);
		}
		return removed;
	}

	@Override
	public boolean removeWidget(final Widget<?> widget) {
		this.reassureUIThread();

		LOGGER.trace("Going to remove {} from {}", widget, this);

		Preconditions.checkNotNull(widget, "Missing widget to remove from %s", this);
		Preconditions.checkArgument(widget instanceof SwingWidget, "Only %s are supported.", SwingWidget.class);

		boolean removed = false;

		// Since addWidget keeps a widget at one position, at most one list matches. The loop
		// changes lists, not map keys, so iterating keySet here does not conflict with those
		// changes.
		for (final WidgetInWindowPositionType position : this.widgetsMappedByPosition.keySet()) {
			if (this.widgetsMappedByPosition.get(position).contains(widget)) {
				removed = this.removeWidget(position, widget);
			}
		}

		if (LOGGER.isDebugEnabled()) {
			if (removed) {
				LOGGER.debug("Removed {} from {}", widget, this);
			} else {
				LOGGER.debug("No need to remove {} from {}, because it is not contained.", widget, this);
			}
		}

		return removed;
	}

	@Override
	public void componentResized(final ComponentEvent e) {
		this.reassureUIThread();

		LOGGER.trace("Resized {}", this);
	}

	@Override
	public void componentMoved(final ComponentEvent e) {
		this.reassureUIThread();

		LOGGER.trace("Moved {}", this);
	}

	@Override
	public void componentShown(final ComponentEvent e) {
		this.reassureUIThread();

		LOGGER.trace("Shown {}", this);
	}

	@Override
	public void componentHidden(final ComponentEvent e) {
		this.reassureUIThread();

		LOGGER.trace("Hidden {}", this);
	}

	/**
	 * Called from the content panel's paintComponent whenever its size changes.
	 */
	public void onResizing() {
		this.reassureUIThread();

		LOGGER.trace("Resizing {}", this);

		this.repaintEntirely();
	}

	@Override
	public String toString() {
		// Uses no checking getter, so it works from any thread.
		return MoreObjects.toStringHelper(this) //
				.add("visible", this.isVisible()) //
				.toString();
	}
}
