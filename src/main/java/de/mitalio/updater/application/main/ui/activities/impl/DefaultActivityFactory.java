/*
 * Singleton factory with one create method per activity type, each returning a new activity bound
 * to the UIManager the factory holds at that moment. Every create method first requires a manager
 * and the UI thread of that manager's display, then calls the implementation's constructor.
 * setUIManager must be called before any create method, or the first check throws. The initialized
 * and shutdown flags only record calls to initialize and shutdown; no create method reads them, so
 * creation works before initialize and after shutdown.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.ActivityFactory;
import de.mitalio.updater.application.main.ui.activities.BusyIndicatorWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.DocumentIndexWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.HTMLViewerWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.JobsStatusBoardWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.MainMenuBarWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.MainWindowActivity;
import de.mitalio.updater.application.main.ui.activities.OnCloseFailureWindowActivity;
import de.mitalio.updater.application.main.ui.activities.SaveLogWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.StatusWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.SuiteMetaPropertiesWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.SuiteParameterWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.SummaryWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.UpdaterParameterWidgetActivity;
import de.mitalio.updater.application.main.ui.activities.WelcomeWidgetActivity;

import javax.annotation.Nullable;

public enum DefaultActivityFactory implements ActivityFactory {

    /**
     * The only instance; Java's enum rules keep it from being instantiated again, including
     * through serialization or reflection.
     */
    INSTANCE;

    /**
     * Shared by every user of INSTANCE. Replacing it affects only activities created afterwards,
     * because each activity keeps its own reference, which it got at construction.
     */
    private UIManager manager = null;

    /**
     * Both flags only ever go from false to true, so after shutdown isInitialized still reports
     * true if initialize ran.
     */
    private volatile boolean initialized = false;
    private volatile boolean shutdown = false;

    @Override
    @Nullable
    public final UIManager getUIManager() {
        return this.manager;
    }

    @Override
    public final void setUIManager(final UIManager manager) {
        // Null is accepted and makes every create method fail at its first check.
        this.manager = manager;
    }

    @Override
    public final void initialize() {
        this.initialized = true;
    }

    @Override
    public final void shutdown() {
        this.shutdown = true;
    }

    @Override
    public final boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public final boolean isShutdown() {
        return this.shutdown;
    }

    @Override
    public final DocumentIndexWidgetActivity createDocumentIndexWidgetActivity() {
        // These checks repeat the ones in the activity constructors, but they fail before any
        // object is built, with a message naming what was being created.
        checkNotNull(getUIManager(), "Missing UIManager");
        // The display is read through the same manager that is then passed to the constructor, so
        // both thread checks test the same display.
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createDocumentIndexWidgetActivity should only be invoked in the ui thread");
        // The factory keeps no reference to the result, so it neither tracks nor destroys it; the
        // caller owns it.
        return new DocumentIndexWidgetActivityImpl(getUIManager());
    }

    @Override
    public final HTMLViewerWidgetActivity createHTMLViewerWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createHTMLViewerWidgetActivity should only be invoked in the ui thread");
        return new HTMLViewerWidgetActivityImpl(getUIManager());
    }

    @Override
    public final JobsStatusBoardWidgetActivity createJobStatusBoardWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createJobStatusBoardWidgetActivity should only be invoked in the ui thread");
        return new JobsStatusBoardWidgetActivityImpl(getUIManager());
    }

    @Override
    public final StatusWidgetActivity createStatusWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createStatusWidgetActivity should only be invoked in the ui thread");
        return new StatusWidgetActivitiyImpl(getUIManager());
    }

    @Override
    public final MainMenuBarWidgetActivity createMainMenuBarWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createMainMenuBarWidgetActivity should only be invoked in the ui thread");
        return new MainMenuBarWidgetActivityImpl(getUIManager());
    }

    @Override
    public final MainWindowActivity createMainWindowActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createMainWindowActivity should only be invoked in the ui thread");
        // Like every other create method, a new activity is returned on each call, so two calls
        // give two separate activities, each building its own view.
        return new MainWindowActivityImpl(getUIManager());
    }

    @Override
    public final UpdaterParameterWidgetActivity createUpdaterParameterWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createUpdaterParameterWidgetActivity should only be invoked in the ui thread");
        return new UpdaterParameterWidgetActivityImpl(getUIManager());
    }

    @Override
    public final SuiteMetaPropertiesWidgetActivity createSuiteMetaPropertiesWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createSuiteMetaPropertiesWidgetActivity should only be invoked in the ui thread");
        return new SuiteMetaPropertiesWidgetActivityImpl(getUIManager());
    }

    @Override
    public final WelcomeWidgetActivity createWelcomeWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createWelcomeWidgetActivity should only be invoked in the ui thread");
        return new WelcomeWidgetActivityImpl(getUIManager());
    }

    @Override
    public final SaveLogWidgetActivity createSaveLogWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createSaveLogWidgetActivity should only be invoked in the ui thread");
        return new SaveLogWidgetActivityImpl(getUIManager());
    }

    @Override
    public final SummaryWidgetActivity createSummaryWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createSummaryWidgetActivity should only be invoked in the ui thread");
        return new SummaryWidgetActivityImpl(getUIManager());
    }

    @Override
    public final OnCloseFailureWindowActivity createOnCloseFailureWindowActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "createOnCloseFailureWindowActivity should only be invoked in the ui thread");
        return new OnCloseFailureWindowActivityImpl(getUIManager());
    }

    @Override
    public final SuiteParameterWidgetActivity createSuiteParameterWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "SuiteParameterWidgetActivity should only be invoked in the ui thread");
        return new SuiteParameterWidgetActivityImpl(getUIManager());
    }

    /**
     * Unlike the other create methods this one is not final, though an enum constant without a
     * body cannot override it anyway.
     */
    @Override
    public BusyIndicatorWidgetActivity createBusyIndicatorWidgetActivity() {
        checkNotNull(getUIManager(), "Missing UIManager");
        checkState(getUIManager().getUIFactory().getDisplay().isUIThread(), "BusyIndicatorWidgetActivityImpl should only be invoked in the ui thread");
        return new BusyIndicatorWidgetActivityImpl(getUIManager());
    }

}
