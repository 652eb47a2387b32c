/*
 * Main application window. Top, bottom and left widgets go straight into the content panel's
 * BorderLayout regions, while center widgets are stacked vertically in a container that sits
 * inside a vertically scrolling pane. stretchCenterContent switches that stacked container between
 * keeping its natural height at the top and filling the visible area. Clearing follows the same
 * split: each side position removes the first widget recorded there from the content panel, while
 * the center is emptied in one step.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.MainWindow;
import de.mitalio.updater.application.main.ui.view.WidgetInWindowPositionType;
import de.mitalio.updater.utils.ui.swing.ScrollablePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SwingMainWindowImpl extends AbstractSwingWindowAdapter<MainWindow.Presenter> implements MainWindow {

    /**
     * Built once at class load: a name N and a version V give "N (Version: V)", so a later locale
     * change does not alter the title.
     */
    private static final String WINDOW_TITLE = Application.I18N
            .getLocalizedString(ApplicationI18NKeyType.APPLICATION_NAME)
                                               + " (Version: "
                                               + Application.VERSION.toString()
                                               + ")";

    /**
     * Used as both the preferred and the minimum size, so pack opens the window at 1024x768 and it
     * cannot be shrunk below that.
     */
    private static final Dimension MINIMUM_WINDOW_DIMENSION = new Dimension(1024, 768);

    @SuppressWarnings("hiding")
    private static final Logger LOGGER = LoggerFactory.getLogger(SwingMainWindowImpl.class);

    private static final long serialVersionUID = 81816226139291654L;

    /**
     * Holds the center widgets one under another in a vertical BoxLayout and lives inside
     * centerContainerWrapper.
     */
    private final JPanel centerContainer;
    /**
     * The scroll pane's view; where centerContainer is placed inside it decides whether the center
     * content is stretched.
     */
    private final ScrollablePanel centerContainerWrapper;

    public SwingMainWindowImpl(Display display) {
        super(display);
        this.reassureUIThread();
        this.setPreferredSize(SwingMainWindowImpl.MINIMUM_WINDOW_DIMENSION);
        this.setMinimumSize(SwingMainWindowImpl.MINIMUM_WINDOW_DIMENSION);
        this.setTitle(SwingMainWindowImpl.WINDOW_TITLE);

        // Clicking the close button neither hides nor disposes the window here.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.centerContainer = new JPanel();
        this.centerContainer.setOpaque(false);
        this.centerContainerWrapper = new ScrollablePanel(new BorderLayout(), true, false);

        BoxLayout verticalLayout = new BoxLayout(this.centerContainer, BoxLayout.PAGE_AXIS);
        this.centerContainer.setLayout(verticalLayout);
        this.centerContainer.setBorder(BorderFactory.createEmptyBorder());
        // North by default: center content keeps its preferred height and sits at the top, with
        // empty space below it.
        this.centerContainerWrapper.add(this.centerContainer, BorderLayout.NORTH);

        JScrollPane sp = ThemeFactory.getInstance().getThemeManager().createMITALIOScrollPane(this.centerContainerWrapper);
        sp.setOpaque(false);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Only vertical scrolling; content wider than the viewport gets no horizontal scrollbar.
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        this.getContentPanel().add(sp, BorderLayout.CENTER);

        // pack runs before setLocationRelativeTo(null) so the final 1024x768 size is known when
        // the window is centered on the screen.
        this.pack();

        this.setLocationRelativeTo(null);
    }

    /**
     * Re-adding moves centerContainer between the wrapper's CENTER and NORTH regions, because
     * Swing removes a component from its parent before adding it again. With stretch true the
     * wrapper also tracks the viewport height, so the content fills the visible area instead of
     * keeping its own height.
     */
    @Override
    public final void stretchCenterContent(boolean stretch) {
        this.reassureUIThread();
        if (stretch) {
            this.centerContainerWrapper.add(this.centerContainer, BorderLayout.CENTER);
        } else {
            this.centerContainerWrapper.add(this.centerContainer, BorderLayout.NORTH);
        }
        this.centerContainerWrapper.setTrackViewportHeight(stretch);
        this.repaintEntirely();
    }

    /**
     * Removes the first widget recorded at a side position from the content panel. A null position
     * throws NullPointerException and CENTER throws IllegalStateException, because center widgets
     * sit in centerContainer, not in the content panel.
     */
    private void clearContentPanelAtPosition(WidgetInWindowPositionType position) {
        Preconditions.checkNotNull(position, "Missing position.");
        Preconditions.checkState(!position.equals(WidgetInWindowPositionType.CENTER),
                                 "%s is not supported.",
                                 WidgetInWindowPositionType.CENTER);
        if (this.hasSwingWidgetAtPosition(position)) {
            SwingMainWindowImpl.LOGGER.debug("Clearing position: {}", position);
            SwingMainWindowImpl.LOGGER.debug("Removing: {}", this.getFirstSwingWidgetAtPosition(position));
            this.getContentPanel().remove(this.getFirstSwingWidgetAtPosition(position).asComponent());
        }
    }

    @Override
    protected final void clearWidgetLeft() {
        this.reassureUIThread();
        this.clearContentPanelAtPosition(WidgetInWindowPositionType.LEFT);
    }

    /**
     * Empties every center widget at once, unlike the side positions, where only the first
     * recorded widget is removed.
     */
    @Override
    protected final void clearWidgetCenter() {
        this.reassureUIThread();
        this.centerContainer.removeAll();
    }

    @Override
    protected final void clearWidgetBottom() {
        this.reassureUIThread();
        this.clearContentPanelAtPosition(WidgetInWindowPositionType.BOTTOM);
    }

    @Override
    protected final void clearWidgetTop() {
        this.reassureUIThread();
        this.clearContentPanelAtPosition(WidgetInWindowPositionType.TOP);
    }

    /**
     * Repaints after the removal so the remaining center widgets are redrawn without the gap.
     */
    @Override
    protected final void removeWidgetCenter(SwingWidget widget) {
        this.reassureUIThread();
        this.centerContainer.remove(widget.asComponent());
        this.repaintEntirely();
    }

    @Override
    protected final void addWidgetTop(SwingWidget widget) {
        this.reassureUIThread();
        Preconditions.checkNotNull(widget, "Missing widget to add.");
        this.getContentPanel().add(widget.asComponent(), BorderLayout.NORTH);
    }

    @Override
    protected final void addWidgetBottom(SwingWidget widget) {
        this.reassureUIThread();
        Preconditions.checkNotNull(widget, "Missing widget to add.");
        this.getContentPanel().add(widget.asComponent(), BorderLayout.SOUTH);
    }

    @Override
    protected final void addWidgetLeft(SwingWidget widget) {
        this.reassureUIThread();
        Preconditions.checkNotNull(widget, "Missing widget to add.");
        this.getContentPanel().add(widget.asComponent(), BorderLayout.WEST);
    }

    /**
     * Appends below the existing center widgets rather than replacing them; a null widget throws
     * NullPointerException.
     */
    @Override
    protected final void addWidgetCenter(SwingWidget widget) {
        this.reassureUIThread();
        Preconditions.checkNotNull(widget, "Missing widget to add.");
        this.centerContainer.add(widget.asComponent());
    }

}
