/*
 * Base presenter that owns one view, builds and wires it during construction, and guards almost
 * every call with two checks: the activity must not be destroyed, and the caller must be on the UI
 * thread of the manager's display. Unless the manager is in silent mode, the constructor calls
 * createViewInSubclass and then connectPresenter, so a subclass gets its view before its own
 * constructor body runs. In silent mode no view is made and getView returns null.
 * initializeOnDisplay and shutdownOnClosingAndClosed wrap the subclass hooks with logging, and
 * destroy runs destroySubclass before it destroys the view. The three message methods forward to
 * the manager's UI factory.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.MoreObjects;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.Activity;
import de.mitalio.updater.application.main.ui.view.View;

import java.util.Observable;

import javax.annotation.Nullable;
import javax.security.auth.DestroyFailedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @param <V> Type of view.
 */
abstract class AbstractViewActivity<V extends View<?>> extends Observable implements View.Presenter<V>,
                                                                                     Activity<V> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractViewActivity.class);

    /**
     * Replaceable through setUIManager; every UI-thread check reads the display through this
     * field.
     */
    private UIManager manager = null;

    private V view = null;

    /**
     * Set to true only by destroy and never reset.
     */
    private boolean destroyed = false;

    /**
     * createView runs inside this superclass constructor, so subclass overrides of
     * createViewInSubclass and connectPresenter run before any subclass field initializers or
     * constructor bodies.
     */
    public AbstractViewActivity(final UIManager manager) {
        //-- A view activity without manager makes no sense.
        this.manager = checkNotNull(manager);

        //-- Assert the state during object creation.
        reassureExecutedInUIThread();
        reassureNotDestroyed();

        if (!manager.isSilentMode()) {
            createView();
        }
    }

    @Override
    public final UIManager getUIManager() {
        return this.manager;
    }

    @Override
    public final void setUIManager(final UIManager manager) {
        // Null is accepted, but every guarded method then fails with "Missing ui manager."
        reassureNotDestroyed();

        this.manager = manager;
    }

    protected final void reassureNotDestroyed() {
        // isDestroyed runs the UI-thread check itself, so this check also fails when called off
        // the UI thread.
        checkState(!isDestroyed(), "%s has already been destroyed.", this);
    }

    protected final void reassureExecutedInUIThread() {
        checkState(getUIManager() != null, "Missing ui manager.");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "Method can only be called from inside of the ui-thread.");
    }

    private void setView(final V view) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        this.view = view;
    }

    protected abstract V createViewInSubclass();

    /**
     * This method must connect the presenter with the view.
     */
    protected abstract void connectPresenter();

    private V createView() {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        LOGGER.debug("Going to create view vor {}", this);
        final V view = createViewInSubclass();
        setView(view);

        // A null view from createViewInSubclass stops construction here, before connectPresenter
        // could use it.
        checkNotNull(getView(), "Failed to create view for %s", this);

        connectPresenter();

        LOGGER.info("Create view vor {}: {}", this, view);

        return view;
    }

    @Override
    @Nullable
    public final V getView() {
        reassureExecutedInUIThread();

        return this.view;
    }

    protected abstract void destroySubclass() throws DestroyFailedException;

    @Override
    public void destroy() throws DestroyFailedException {
        // A second destroy call fails here with IllegalStateException instead of being ignored.
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        if (!isDestroyed()) {
            LOGGER.trace("Going to destroy {}", this);

            // The flag is set before destroySubclass runs, so hooks must not call
            // reassureNotDestroyed; if destroySubclass throws, the flag stays true and the view is
            // left undestroyed.
            this.destroyed = true;

            destroySubclass();

            if (getView() != null && !getView().isDestroyed()) {
                getView().destroy();
            }
        }

        checkState(isDestroyed(), "Failed to destroy %s", this);
        // Afterwards there must be no view or a destroyed one, or destroy fails with
        // IllegalStateException.
        checkState(getView() == null || getView().isDestroyed(), "Failed to destroy view of %s: %s", this, getView());

        LOGGER.debug("Destroyed {}", this);
    }

    @Override
    public final boolean isDestroyed() {
        reassureExecutedInUIThread();

        return this.destroyed;
    }

    @Override
    public final void displayInformationMessage(final String title, final String content) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        getUIManager().getUIFactory().displayInformationMessage(title, content);
    }

    @Override
    public final void displayWarnMessage(final String title, final String content) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        getUIManager().getUIFactory().displayWarnMessage(title, content);
    }

    @Override
    public final void displayErrorMessage(final String title, final String content) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        getUIManager().getUIFactory().displayErrorMessage(title, content);
    }

    @Override
    public final void initializeOnDisplay() {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        LOGGER.trace("Going to initialize on display for {}", this);

        initializeOnDisplaySubclass();

        LOGGER.debug("Initialized on display for {}", this);
    }

    protected abstract void initializeOnDisplaySubclass();

    @Override
    public final void shutdownOnClosingAndClosed() {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        LOGGER.trace("Going to shutdown on closing for {}", this);

        shutdownOnClosingSubclass();

        LOGGER.debug("Shutdown on closing for {}", this);
    }

    protected abstract void shutdownOnClosingSubclass();

    /**
     * Reads the fields directly rather than through getView or isDestroyed, so building a log or
     * error message runs no UI-thread check.
     */
    @Override
    public final String toString() {
        return MoreObjects.toStringHelper(this)
                    .add("hasView", this.view != null)
                    .add("destroyed", this.destroyed)
                .toString();
    }
}
