/*
 * Activity for a busy-indicator widget. The view comes from the UI factory, the activity registers
 * itself as the widget's presenter, and caption and description are forwarded to the widget. Both
 * display lifecycle hooks are empty.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.BusyIndicatorWidgetActivity;
import de.mitalio.updater.application.main.ui.view.BusyIndicatorWidget;

/**
 * Allows to display an information when an operation is running for a longer time.
 */
public class BusyIndicatorWidgetActivityImpl extends AbstractWidgetActivity<BusyIndicatorWidget> implements BusyIndicatorWidgetActivity {

    public BusyIndicatorWidgetActivityImpl(final UIManager manager) {
        super(manager);
    }

    @Override
    protected void connectPresenter() {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        // Registering here is what lets a window holding this widget return this activity through
        // Widget.getPresenter.
        getView().setPresenter(this);
    }

    @Override
    protected void initializeOnDisplaySubclass() {
        // Nothing to do.
    }

    @Override
    protected void shutdownOnClosingSubclass() {
        // Nothing to do.
    }

    @Override
    protected BusyIndicatorWidget createViewInSubclass() {
        // No guard calls of its own; createView has already run both checks before calling this.
        return getUIManager().getUIFactory().createBusyIndicatorWidget();
    }

    @Override
    public void setCaption(final String caption) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        // Called in silent mode there is no widget, because the constructor skipped view creation.
        getView().setCaption(caption);
    }

    @Override
    public void setDescription(final String description) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        getView().setDescription(description);
    }

}
