/*
 * Base for activities whose view is a window holding widgets at WidgetInWindowPositionType
 * positions. To place or remove a widget presenter, its view is handed to the window; to go the
 * other way, the presenter is read back from each widget found through Widget.getPresenter. Every
 * operation needs a window, so in silent mode, where no view exists, they fail with
 * NullPointerException. On destroy it first destroys the first widget at each position, and the
 * superclass then destroys the window. The window event callbacks are empty hooks; all but
 * onOpenWindow can be overridden.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.WindowActivity;
import de.mitalio.updater.application.main.ui.view.Widget;
import de.mitalio.updater.application.main.ui.view.WidgetInWindowPositionType;
import de.mitalio.updater.application.main.ui.view.Window;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.DestroyFailedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @param <V> Type of window.
 */
abstract class AbstractWindowActivity<V extends Window<?>> extends AbstractViewActivity<V> implements WindowActivity<V> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractWindowActivity.class);

    public AbstractWindowActivity(final UIManager manager) {
        super(manager);

        reassureNotDestroyed();
        reassureExecutedInUIThread();
    }

    @Override
    public final void setWidgetPresenter(final WidgetInWindowPositionType position, final Widget.Presenter<?> widgetPresenter) {
        // There is no explicit UI-thread call here, but reassureNotDestroyed and getView both run
        // that check.
        reassureNotDestroyed();

        checkNotNull(widgetPresenter, "Missing widget presenter");
        checkNotNull(position, "Missing WidgetInWindowPositionType");
        checkNotNull(getView(), "Missing window of %s", this);
        checkNotNull(widgetPresenter.getView(), "Missing Widget of %s", widgetPresenter);

        // Only the presenter's view reaches the window; the presenter is found again later through
        // the widget's getPresenter.
        getView().setWidget(position, widgetPresenter.getView());
    }

    @Override
    public final Widget.Presenter<?> getFirstWidgetPresenter(final WidgetInWindowPositionType position) {
        reassureNotDestroyed();

        checkNotNull(getView(), "Missing window of %s", this);
        checkNotNull(position, "Missing WidgetInWindowPositionType");

        if (getView() == null) {
            return null;
        }

        // Returns null when the position is empty, otherwise the presenter registered on the first
        // widget there.
        if (getView().getFirstWidgetAtPosition(position) == null) {
            return null;
        }

        return getView().getFirstWidgetAtPosition(position).getPresenter();
    }

    @Override
    public final void clearPosition(final WidgetInWindowPositionType position) {
        reassureNotDestroyed();

        checkNotNull(getView(), "Missing Window of %s", this);
        checkNotNull(position, "Missing widget");

        // The window's clearPosition runs only when the position holds a widget, so clearing an
        // empty position does nothing.
        if (getView() != null && getView().getFirstWidgetAtPosition(position) != null) {
            getView().clearPosition(position);
        }
    }

    @Override
    protected final void destroySubclass() throws DestroyFailedException {
        // This runs from destroy after the destroyed flag is set, so only the thread check fits
        // here; getView has no destroyed check and still works.
        reassureExecutedInUIThread();

        LOGGER.trace("Destroy subclass of {}", this);

        if (getView() != null) {
            LOGGER.trace("Going to destroy nested views of {}...", this);

            // Each position is checked, but only the first widget at a position is destroyed, and
            // one that is already destroyed is skipped rather than destroyed twice.
            for (WidgetInWindowPositionType position : WidgetInWindowPositionType.values()) {
                LOGGER.trace("Checking for nested view of {} at {}", this, position);

                if (getView().hasWidgetAtPosition(position)) {
                    LOGGER.trace("Found nested view: {}", getView().getFirstWidgetAtPosition(position));

                    if (!getView().getFirstWidgetAtPosition(position).isDestroyed()) {
                        LOGGER.debug("Going to destroy nested view at position {}: {}", position, getView().getFirstWidgetAtPosition(position));

                        getView().getFirstWidgetAtPosition(position).destroy();
                    } else {
                        LOGGER.debug("Nested view at position {} {} has already been destroyed.", position, getView().getFirstWidgetAtPosition(position));
                    }
                }
            }
        } else {
            LOGGER.debug("No view for {} --> nothing to destroy!", this);
        }
    }

    @Override
    public final void setVisible(final boolean visible) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        checkNotNull(getView(), "Missing view.");

        getView().setVisible(visible);
    }

    @Override
    public final boolean isVisible() {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        checkNotNull(getView(), "Missing view.");

        return getView().isVisible();
    }

    /**
     * Final, so subclasses cannot react to the window opening here; the other callbacks can be
     * overridden.
     */
    @Override
    public final void onOpenWindow() {
        // Nothing to do.
    }

    @Override
    public void onClosedWindow() {
        // Nothing to do.
    }

    @Override
    public void onClosingWindow() {
        // Nothing to do.
    }

    @Override
    public void onDeiconifiedWindow() {
        // Nothing to do.
    }

    @Override
    public void onIconifiedWindow() {
        // Nothing to do.
    }

    @Override
    public void onActivatedWindow() {
        // Nothing to do.
    }

    @Override
    public void onDeactivatedWindow() {
        // Nothing to do.
    }

    @Override
    public final List<Widget.Presenter<?>> getWidgetPresenter(final WidgetInWindowPositionType position) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        checkNotNull(getView(), "Missing Window of %s", this);
        checkNotNull(position, "Missing WidgetInWindowPositionType");

        // Builds a fresh list on each call, one presenter per widget in the order getWidgets
        // returns them, then wraps it read-only; an empty position gives an empty list.
        List<Widget.Presenter<?>> widgetPresenter = new ArrayList<>();

        for (Widget<?> widget : getView().getWidgets(position)) {
            // A widget without a registered presenter fails the whole call.
            checkNotNull(widget.getPresenter(), "Missing presenter of %s", widget);

            widgetPresenter.add(widget.getPresenter());
        }

        return Collections.unmodifiableList(widgetPresenter);
    }

    @Override
    public final void addWidgetPresenter(final WidgetInWindowPositionType position, final Widget.Presenter<?> presenter) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        checkNotNull(position, "Missing position");
        checkNotNull(presenter, "Missing Presenter");
        checkNotNull(getView(), "Missing Window of %s", this);
        checkNotNull(presenter, "Missing Widget of %s", presenter);

        // Goes through the window's addWidget rather than setWidget as setWidgetPresenter does;
        // what happens to widgets already at the position is decided by the window.
        getView().addWidget(position, presenter.getView());
    }

    @Override
    public final boolean removeWidgetPresenter(final WidgetInWindowPositionType position, final Widget.Presenter<?> presenter) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        checkNotNull(position, "Missing position");
        checkNotNull(presenter, "Missing presenter");
        checkNotNull(getView(), "Missing of %s", this);
        checkNotNull(presenter.getView(), "Missing Widget of %s", presenter);

        // Returns whatever the window's removeWidget reports for that position.
        return getView().removeWidget(position, presenter.getView());
    }

    @Override
    public final boolean removeWidgetPresenter(Widget.Presenter<?> presenter) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        checkNotNull(presenter, "Missing Presenter");
        checkNotNull(getView(), "Missing Window of %s", this);
        checkNotNull(presenter.getView(), "Missing Widget of %s", presenter);

        // Like the positional overload, but no position is passed to the window.
        return getView().removeWidget(presenter.getView());
    }
}
