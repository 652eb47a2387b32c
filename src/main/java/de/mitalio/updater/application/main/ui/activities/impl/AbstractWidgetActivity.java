/*
 * Base for activities whose view is a widget. It adds no state, and its destroySubclass only
 * checks the thread and logs, so the view's destroy in the superclass does all the cleanup.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.view.Widget;

import javax.security.auth.DestroyFailedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @param <V> Type of widget.
 */
abstract class AbstractWidgetActivity<V extends Widget<?>> extends AbstractViewActivity<V> implements Widget.Presenter<V> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractWidgetActivity.class);

    public AbstractWidgetActivity(final UIManager manager) {
        super(manager);

        // These checks run after the superclass constructor has already created and connected the
        // view.
        reassureNotDestroyed();
        reassureExecutedInUIThread();
    }
    @Override
    protected void destroySubclass() throws DestroyFailedException {
        reassureExecutedInUIThread();

        LOGGER.trace("Destroy subclass of {}", this);
    }
}
