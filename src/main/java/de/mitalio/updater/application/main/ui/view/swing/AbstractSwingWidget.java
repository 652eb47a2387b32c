/*
 * Base Swing panel for views that can be embedded in other views or windows. It binds the panel to
 * a Display, and the constructor and most methods check that they run on that Display's UI thread.
 * It holds a presenter and a destroyed flag. On destroy it marks itself destroyed first, then
 * destroys its presenter if that presenter is not yet destroyed. It listens to its own component
 * events, which it only logs at trace level, and returns itself as the JComponent that a parent
 * adds.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.Widget;
import de.mitalio.updater.utils.ui.ThemeManager;
import de.mitalio.utils.I18N;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.security.auth.DestroyFailedException;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This abstract implementation of a widget implements all mandatory requirements necessary in order to embed this view / widget in another view /
 * widget.
 */
/* package */abstract class AbstractSwingWidget<T extends Widget.Presenter<?>> extends JPanel implements Widget<T>, SwingWidget, ComponentListener {

	private static final long serialVersionUID = 2374690526384663283L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSwingWidget.class);

	/**
	 * Static, so every instance and subclass shares this one I18N object.
	 */
	public static final I18N<ApplicationI18NKeyType> I18N = new I18N<>("swingwidget");

	private T presenter;

	/**
	 * Only destroy sets this, and nothing resets it; once it is true, setPresenter refuses any
	 * further presenter.
	 */
	private boolean destroyed = false;

	private final Display display;

	/**
	 * @param display the display this widget belongs to; must not be null.
	 */
	public AbstractSwingWidget(final Display display) {
		// The argument true asks JPanel for double buffering.
		super(true);

		// The display must be assigned before reassureUIThread runs, because that method reads it;
		// swapping the two steps would throw a NullPointerException instead of the intended state
		// error.
		this.display = Preconditions.checkNotNull(display, "Missing %s", Display.class);

		reassureUIThread();

		this.addComponentListener(this);
		this.setLayout(new BorderLayout());
		// The theme colour is stored as the background, but with opaque set to false the panel
		// does not fill it, so whatever lies behind shows through.
		this.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.TRANSPARENCY));
		this.setOpaque(false);
	}

	/**
	 * Throws an {@link IllegalStateException}, if not executed only by the event-dispatch thread.
	 */
	protected final void reassureUIThread() {
		// The message names the runtime class, so a failure reports the concrete subclass rather
		// than this base class.
		Preconditions.checkState(this.display.isUIThread(), "%s can only be created by the event-dispatch thread.", this.getClass());
	}

	@Override
	public final Display getDisplay() {
		return this.display;
	}

	@Override
	public void setPresenter(final T presenter) {
		reassureUIThread();
		Preconditions.checkState(this.isDestroyed() == false, "%s has already been destroyed.", this);
		this.presenter = presenter;
	}

	@Override
	public T getPresenter() {
		reassureUIThread();
		return this.presenter;
	}

	/**
	 * Invalidates the parent, or this widget if it has no parent, so the layout gets redone.
	 */
	protected void repaintEntirely() {
		reassureUIThread();

		if (this.getParent() != null) {
			// the parent has to re-layout, too.
			this.getParent().invalidate();
		} else {
			// no parent: re-layout this widget only.
			this.invalidate();
		}
	}

	@Override
	public void destroy() throws DestroyFailedException {
		reassureUIThread();

		LOGGER.trace("Going to destroy {}", this);

		// The flag is set before the presenter is touched, so isDestroyed already returns true
		// even if the presenter's destroy throws DestroyFailedException. A second call finds the
		// presenter already destroyed and skips it.
		this.destroyed = true;

		if (this.getPresenter() != null) {
			LOGGER.trace("Checking if {} has already been destroyed.", this.getPresenter());
			if (this.getPresenter().isDestroyed() == false) {
				LOGGER.debug("Going to destroy presenter of {}: {}", this, this.getPresenter());
				this.getPresenter().destroy();
			}
		}

		Preconditions.checkState(this.isDestroyed(), "This {} should be destroyed now.", this);
		// Post-condition: either no presenter was set or it now reports itself destroyed.
		Preconditions.checkState(this.getPresenter() == null || this.getPresenter().isDestroyed(), "This {} should be destroyed now.", this.getPresenter());
	}

	@Override
	public boolean isDestroyed() {
		reassureUIThread();
		return this.destroyed;
	}

	@Override
	public JComponent asComponent() {
		reassureUIThread();
		return this;
	}

	@Override
	public void componentResized(final ComponentEvent e) {
		reassureUIThread();
		LOGGER.trace("Resized {}", this);
	}

	@Override
	public void componentMoved(final ComponentEvent e) {
		reassureUIThread();
		LOGGER.trace("Moved {}", this);
	}

	@Override
	public void componentShown(final ComponentEvent e) {
		reassureUIThread();
		LOGGER.trace("Shown {}", this);
	}

	@Override
	public void componentHidden(final ComponentEvent e) {
		reassureUIThread();
		LOGGER.trace("Hidden {}", this);
	}

	@Override
	public String toString() {
		// Reads the fields directly instead of the checking getters, so toString also works from
		// logging on other threads without tripping reassureUIThread.
		return MoreObjects.toStringHelper(this) //
				.add("presenter", this.presenter) //
				.add("destroyed", this.destroyed) //
				.add("visible", this.isVisible()) //
				.toString();
	}
}
