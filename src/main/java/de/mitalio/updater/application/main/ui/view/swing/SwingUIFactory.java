/*
 * Provides the Swing-backed UI: a single enum constant owns one SwingDisplay and builds a new
 * widget, window or dialog on every create or display call. Each of those calls first requires a
 * display and a caller on the display's UI thread, otherwise failing with NullPointerException or
 * IllegalStateException. initialize and shutdown only set volatile flags read by isInitialized and
 * isShutdown, with initialize also naming the Swing event thread. createPlatform picks OS-specific
 * setup; on macOS it registers about and quit hooks through reflection and dynamic proxies, so
 * those classes are only looked up at run time.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.view.BusyIndicatorWidget;
import de.mitalio.updater.application.main.ui.view.DocumentIndexWidget;
import de.mitalio.updater.application.main.ui.view.HTMLViewerWidget;
import de.mitalio.updater.application.main.ui.view.JobsStatusBoardWidget;
import de.mitalio.updater.application.main.ui.view.MainMenuBarWidget;
import de.mitalio.updater.application.main.ui.view.MainWindow;
import de.mitalio.updater.application.main.ui.view.OnCloseFailureWindow;
import de.mitalio.updater.application.main.ui.view.Platform;
import de.mitalio.updater.application.main.ui.view.SaveLogWidget;
import de.mitalio.updater.application.main.ui.view.StatusWidget;
import de.mitalio.updater.application.main.ui.view.SuiteMetaPropertiesWidget;
import de.mitalio.updater.application.main.ui.view.SuiteParameterWidget;
import de.mitalio.updater.application.main.ui.view.SummaryWidget;
import de.mitalio.updater.application.main.ui.view.UIFactory;
import de.mitalio.updater.application.main.ui.view.UpdaterParameterWidget;
import de.mitalio.updater.application.main.ui.view.WelcomeWidget;
import de.mitalio.updater.utils.ui.swing.SwingMessageDialog;
import de.mitalio.utils.OSType;
import de.mitalio.utils.OSUtils;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swing implementation for {@link de.mitalio.updater.application.main.ui.view.UIFactory}.
 */
public enum SwingUIFactory implements UIFactory {

    /**
     * The only instance; as an enum constant the factory exists once, and its constructor runs
     * once, when the enum class is initialized.
     */
    INSTANCE;

    /**
     * The logger to use in {@link SwingUIFactory}.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SwingUIFactory.class);

    /**
     * Whether the ui was initialized or not.
     */
    private volatile boolean initialized = false;

    /**
     * Whether the ui was shutdown or not.
     */
    private volatile boolean shutdown = false;

    /**
     * The display instance to use.
     */
    private final Display display;

    /**
     * Creates a new instance of {@link SwingUIFactory}.
     */
    private SwingUIFactory() {
        // The one display is created here and returned by getDisplay for the factory's whole life,
        // so every widget and dialog built here shares it.
        this.display = new SwingDisplay();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final DocumentIndexWidget createDocumentIndexWidget() {
        // These two guards come first in every create method: a missing display throws
        // NullPointerException and a call off the UI thread throws IllegalStateException, before
        // any component is built.
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createDocumentIndexWidget should only be invoked in ui thread.");

        // A new widget is returned on each call; nothing is cached or reused.
        return new SwingDocumentIndexWidgetImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final HTMLViewerWidget createHTMLViewerWidget() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createHTMLViewerWidget should only be invoked in ui thread.");

        return new SwingHTMLViewerWidgetImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final JobsStatusBoardWidget createJobsStatusBoardWidget() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createJobsStatusBoardWidget should only be invoked in ui thread.");

        return new SwingJobsStatusBoardWidgetImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final StatusWidget createStatusWidget() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createStatusWidget should only be invoked in ui thread.");

        return new SwingStatusWidgetImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final MainMenuBarWidget createMainMenuBarWidget() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createMainMenuBarWidget should only be invoked in ui thread.");

        return new SwingMainMenuBarWidgetImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final MainWindow createMainWindow() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createMainWindow should only be invoked in ui thread.");

        return new SwingMainWindowImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final OnCloseFailureWindow createOnCloseFailureWindow() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createOnCloseFailureWindow should only be invoked in ui thread.");

        return new SwingOnCloseFailureWindowImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final UpdaterParameterWidget createParameterWidget(final OSType currentOs) {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createParameterWidget should only be invoked in ui thread.");

        // The OS is null-checked only after the thread checks pass, and is then handed unchanged
        // to the widget.
        return new SwingUpdaterParameterWidgetImpl(this.getDisplay(), Preconditions.checkNotNull(currentOs, "missing current os"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SuiteMetaPropertiesWidget createSuiteMetaPropertiesWidget() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSuiteMetaPropertiesWidget should only be invoked in ui thread.");

        return new SwingSuiteMetaPropertiesWidgetImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SuiteParameterWidget createSuiteParameterWidget() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSuiteParameterWidget should only be invoked in ui thread.");

        return new SwingSuiteParameterWidgetImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SummaryWidget createSummaryWidget() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSummaryWidget should only be invoked in ui thread.");

        return new SwingSummaryWidgetImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final WelcomeWidget createWelcomeWidget() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createWelcomeWidget should only be invoked in ui thread.");

        return new SwingWelcomeWidgetImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SaveLogWidget createSaveLogWidget() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSaveLogWidget should only be invoked in ui thread.");

        return new SwingSaveLogWidgetImpl(this.getDisplay());
    }

    @Override
    public BusyIndicatorWidget createBusyIndicatorWidget() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSaveLogWidget should only be invoked in ui thread.");

        return new SwingBusyIndicatorWidgetImpl(this.getDisplay());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void initialize() {
        // The flag is set immediately, before the queued rename has run, so isInitialized can
        // already be true while the event thread still has its old name.
        this.initialized = true;

        // invokeLater runs the Runnable later on the Swing event dispatch thread, so the name is
        // given to that thread, not to the thread calling initialize.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                Thread.currentThread().setName("UI-Thread");
            }

        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void shutdown() {
        // Only records the request; nothing is closed or stopped here.
        this.shutdown = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isInitialized() {
        // Volatile, so a value written by one thread is seen by callers on any other thread.
        return this.initialized;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isShutdown() {
        return this.shutdown;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Platform createPlatform(final UIManager manager) {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createPlatform should only be invoked in ui thread.");

        // The OS is read once and captured by the anonymous platform classes, so getOsType keeps
        // returning this value.
        final OSType currentOS = OSUtils.getCurrentOS();

        SwingUIFactory.LOGGER.debug("Going to create new platform for {} and {}", manager, currentOS);
        Platform platform;
        // Three branches: macOS gets real customization, while Windows and any other OS get an
        // initialize that only logs.
        if (OSType.MACOSX.equals(currentOS)) {
            platform = new Platform() {

                @Override
                public void initialize() {
                    SwingUIFactory.LOGGER.debug("Running {} platform ui-customization", currentOS);

                    final String classNameAboutHandler = "com.apple.eawt.AboutHandler";
                    // getApplication is a static method, so it is invoked reflectively with a null
                    // target and no arguments to obtain the application object.
                    try {
                        // Generate and register the about handler.
                        final Object application = Class.forName("com.apple.eawt.Application").getMethod("getApplication", (Class[]) null).invoke(null, (Object[]) null);
                        // The proxy implements the handler interface loaded by name; whatever
                        // method is invoked on it opens the about dialog and returns null.
                        final Object aboutHandler = Proxy.newProxyInstance(Class.forName(classNameAboutHandler).getClassLoader(),
                                new Class[] {Class.forName(classNameAboutHandler)},
                                new InvocationHandler() {
                                    @Override
                                    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                                        SwingUIFactory.LOGGER.debug("AboutHandler called");

                                        // displayAboutDialog runs its UI-thread check, so this
                                        // throws IllegalStateException if the hook is invoked on
                                        // another thread.
                                        SwingUIFactory.this.displayAboutDialog();

                                        return null;
                                    }
                                }
                        );
                        // setAboutHandler is looked up with the handler interface as its parameter
                        // type so the proxy object can be passed to it.
                        application.getClass().getMethod("setAboutHandler", Class.forName(classNameAboutHandler)).invoke(application, aboutHandler);

                        final String classNameQuitHandler = "com.apple.eawt.QuitHandler";
                        final Object quitHandler = Proxy.newProxyInstance(Class.forName(classNameQuitHandler).getClassLoader(),
                                new Class[] {Class.forName(classNameQuitHandler)},
                                new InvocationHandler() {

                                    // Names used to reach the quit response reflectively inside
                                    // the handler below.
                                    private static final String QUIT_RESPONSE_CLASSNAME = "com.apple.eawt.QuitResponse";
                                    private static final String CANCEL_QUIT_METHODNAME = "cancelQuit";

                                    @Override
                                    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                                        SwingUIFactory.LOGGER.info("QuitHandler called");

                                        final Class<?> quitResponseClass = Class.forName(QUIT_RESPONSE_CLASSNAME);
                                        SwingUIFactory.LOGGER.trace("retrieved quit-response class: {}", quitResponseClass);
                                        // The second handler argument is treated as the quit
                                        // response; calling cancelQuit on it stops the pending
                                        // quit, and ending the application is left to
                                        // manager.abort instead.
                                        quitResponseClass.getMethod(CANCEL_QUIT_METHODNAME).invoke(args[1]);

                                        manager.abort();

                                        return null;
                                    }

                                }
                        );
                        application.getClass().getMethod("setQuitHandler", Class.forName(classNameQuitHandler)).invoke(application, quitHandler);

                        //inject support for copy and paste using [cmd]-[xcv]
                        InputMap im = (InputMap) javax.swing.UIManager.get("TextField.focusInputMap");
                        // Binds Command (META) with A, C, V and X in the text-field input map to
                        // the select-all, copy, paste and cut actions, so text fields using that
                        // map respond to those shortcuts.
                        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_DOWN_MASK), "select-all");
                        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");
                        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");
                        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");

                    } catch (Exception e) {
                        // Any failure, such as a missing class or method, is logged and the
                        // remaining steps are skipped; the platform object is still returned.
                        SwingUIFactory.LOGGER.error("Exception thrown while running {} platform ui-customization!", currentOS, e);
                    }
                }

                @Override
                public OSType getOsType() {
                    return currentOS;
                }

            };
        } else if (OSType.WINDOWS.equals(currentOS)) {
            // Windows gets no customization; initialize only logs.
            platform = new Platform() {

                @Override
                public void initialize() {
                    SwingUIFactory.LOGGER.info("Running {} platform ui-customization", currentOS);
                }

                @Override
                public OSType getOsType() {
                    return currentOS;
                }

            };
        } else {
            // Every OS other than macOS and Windows lands here and, like Windows, only logs.
            platform = new Platform() {

                @Override
                public void initialize() {
                    SwingUIFactory.LOGGER.info("Running {} platform ui-customization", currentOS);
                }

                @Override
                public OSType getOsType() {
                    return currentOS;
                }

            };
        }
        // The platform is only created here; its initialize must be called separately for any
        // customization to run.
        return platform;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Display getDisplay() {
        return this.display;
    }

    /**
     * Just helper-method to display a message via a {@link SwingMessageDialog}.
     *
     * @param title   the title.
     * @param content the content to display.
     * @param type    the {@link JOptionPane} type of message (plain, information, warn, error).
     */
    private void displayMessageUsingJOptionPane(final String title, final String content, final int type) {
        // The public display methods repeat these same guards before they call this helper.
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSaveLogWidget should only be invoked in ui thread.");

        final JDialog dialog = new SwingMessageDialog(title, content, type);
        // A new dialog is created for each message; the JOptionPane type selects plain,
        // information, warning or error presentation.
        dialog.setVisible(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void displayPlainMessage(final String title, final String content) {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSaveLogWidget should only be invoked in ui thread.");

        // Title and content are logged at info level before the dialog appears.
        SwingUIFactory.LOGGER.info("Will now display plain message: title={}, content={}", title, content);

        this.displayMessageUsingJOptionPane(title, content, JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void displayInformationMessage(final String title, final String content) {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSaveLogWidget should only be invoked in ui thread.");

        SwingUIFactory.LOGGER.info("Will now display information message: title={}, content={}", title, content);

        this.displayMessageUsingJOptionPane(title, content, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void displayWarnMessage(final String title, final String content) {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSaveLogWidget should only be invoked in ui thread.");

        SwingUIFactory.LOGGER.info("Will now display warn message: title={}, content={}", title, content);

        this.displayMessageUsingJOptionPane(title, content, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void displayErrorMessage(final String title, final String content) {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSaveLogWidget should only be invoked in ui thread.");

        SwingUIFactory.LOGGER.info("Will now display error message: title={}, content={}", title, content);

        this.displayMessageUsingJOptionPane(title, content, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void displayAboutDialog() {
        Preconditions.checkNotNull(this.getDisplay(), "missing display");
        Preconditions.checkState(this.getDisplay().isUIThread(), "createSaveLogWidget should only be invoked in ui thread.");

        SwingUIFactory.LOGGER.info("Will now display the about dialog");
        // A fresh about dialog is built on each call; this is also what the macOS about hook
        // triggers.
        final JDialog dialog = new SwingAboutDialog();
        dialog.setVisible(true);
    }
}
