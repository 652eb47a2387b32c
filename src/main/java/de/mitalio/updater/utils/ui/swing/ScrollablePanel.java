/*
 * Answers its scroll pane's Scrollable queries from two flags and fixed step sizes. Only the
 * height flag can change after construction, and changing it triggers a new layout.
 */
package de.mitalio.updater.utils.ui.swing;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A panel inside a scroll pane that may follow the viewport's width and/or height instead of
 * keeping its preferred size.
 */
public final class ScrollablePanel extends JPanel implements Scrollable {

    private static final long serialVersionUID = 1L;
    /**
     * Pixels per unit scroll step, the same for both orientations and directions.
     */
    private static final int UNIT_INCREMENT = 16;

    private boolean trackViewportWidth;
    private boolean trackViewportHeight;

    public ScrollablePanel(final LayoutManager layout, final boolean trackViewportWidth,
            final boolean trackViewportHeight) {
        super(layout);
        this.trackViewportWidth = trackViewportWidth;
        this.trackViewportHeight = trackViewportHeight;
    }

    public void setTrackViewportHeight(final boolean trackViewportHeight) {
        this.trackViewportHeight = trackViewportHeight;
        // Makes the scroll pane lay the view out again under the new setting.
        revalidate();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The viewport asks for the panel's own preferred size, so an unscrolled view shows it
        // whole.
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
        return UNIT_INCREMENT;
    }

    @Override
    public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
        // A block step moves one visible page. With a visible rectangle of 300 by 200, a vertical
        // block scroll moves 200 pixels and a horizontal one moves 300.
        return orientation == javax.swing.SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // When true, the viewport gives the panel its own width, so there is no horizontal
        // scrolling.
        return this.trackViewportWidth;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return this.trackViewportHeight;
    }
}
