/*
 * Small window of fixed size, kept above other windows, that shows a single center widget inside a
 * white panel with a silver line border and 5 pixels of padding. The constructor builds the nested
 * panels once. addWidgetCenter drops a widget into the padded inner container and packs the
 * window, and clearWidgetCenter removes the first widget recorded for the center position from the
 * content panel. Only the center position is overridden here.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.OnCloseFailureWindow;
import de.mitalio.updater.application.main.ui.view.WidgetInWindowPositionType;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SwingOnCloseFailureWindowImpl extends AbstractSwingWindowAdapter<OnCloseFailureWindow.Presenter> implements
        OnCloseFailureWindow {

    /**
     * Padding in pixels on every side of the inner container.
     */
    private static final int BORDER_WIDTH = 5;

    @SuppressWarnings("hiding")
    private static final Logger LOGGER = LoggerFactory.getLogger(SwingOnCloseFailureWindowImpl.class);

    /**
     * Fixed at class load: a name N and a version V give "N (Version: V)".
     */
    private static final String WINDOW_TITLE = Application.I18N
            .getLocalizedString(ApplicationI18NKeyType.APPLICATION_NAME)
                                               + " (Version: "
                                               + Application.VERSION.toString()
                                               + ")";

    /**
     * Both the preferred and the minimum size; together with setResizable(false), the window stays
     * at 500x250.
     */
    private static final Dimension MINIMUM_WINDOW_DIMENSION = new Dimension(500, 250);

    private static final long serialVersionUID = -8470862674252898665L;

    private JPanel centerContainer;

    public SwingOnCloseFailureWindowImpl(Display display) {
        super(display);
        this.reassureUIThread();
        this.setPreferredSize(SwingOnCloseFailureWindowImpl.MINIMUM_WINDOW_DIMENSION);
        this.setMinimumSize(SwingOnCloseFailureWindowImpl.MINIMUM_WINDOW_DIMENSION);
        this.setTitle(SwingOnCloseFailureWindowImpl.WINDOW_TITLE);

        // Kept above other windows and not resizable, so the content stays visible at its fixed
        // size.
        this.setAlwaysOnTop(true);
        this.requestFocus();
        this.setResizable(false);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The outer panel draws the silver line; the inner container adds white padding inside it.
        panel.setBorder(BorderFactory.createLineBorder(ThemeFactory.getInstance().getThemeManager()
                .getColor(ThemeManager.CHARLY_SILVER)));
        panel.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));

        this.centerContainer = new JPanel();
        this.centerContainer.setLayout(new BorderLayout());
        this.centerContainer.setBackground(ThemeFactory.getInstance().getThemeManager()
                .getColor(ThemeManager.MITALIO_WHITE));
        this.centerContainer
                .setBorder(BorderFactory.createEmptyBorder(SwingOnCloseFailureWindowImpl.BORDER_WIDTH,
                                                           SwingOnCloseFailureWindowImpl.BORDER_WIDTH,
                                                           SwingOnCloseFailureWindowImpl.BORDER_WIDTH,
                                                           SwingOnCloseFailureWindowImpl.BORDER_WIDTH));

        panel.add(this.centerContainer, BorderLayout.CENTER);

        this.getContentPanel().add(panel, BorderLayout.CENTER);

        this.pack();
    }

    /**
     * Removes the first widget recorded at the position from the content panel, if there is one; a
     * null position throws NullPointerException.
     */
    private void clearContentPanelAtPosition(WidgetInWindowPositionType position) {
        this.reassureUIThread();
        Preconditions.checkNotNull(position, "Missing position.");
        if (this.hasSwingWidgetAtPosition(position)) {
            SwingOnCloseFailureWindowImpl.LOGGER.debug("Clearing position: " + position);
            SwingOnCloseFailureWindowImpl.LOGGER.debug("Removing: " + this.getFirstSwingWidgetAtPosition(position));
            this.getContentPanel().remove(this.getFirstSwingWidgetAtPosition(position).asComponent());
        }

    }

    @Override
    protected final void clearWidgetCenter() {
        this.reassureUIThread();
        this.clearContentPanelAtPosition(WidgetInWindowPositionType.CENTER);
    }

    @Override
    protected final void addWidgetCenter(SwingWidget widget) {
        this.reassureUIThread();
        Preconditions.checkNotNull(widget, "Missing widget to add.");
        // A later widget takes over the CENTER region of the inner container's BorderLayout.
        this.centerContainer.add(widget.asComponent(), BorderLayout.CENTER);
        // Because the preferred size is fixed at 500x250, pack lays out the new content within
        // that size rather than growing to fit it.
        this.pack();
    }

}
