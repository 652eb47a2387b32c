/*
 * Draws every table header cell with one shared, reused label: the column value as centered text
 * in a theme colour, with a one-pixel matte line on the right edge that separates adjacent
 * columns.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Own renderer for table header.
 */
final class SwingTableHeaderRenderer extends JLabel implements TableCellRenderer {
    /**
     * serial version id.
     */
    private static final long serialVersionUID = 3169004987131808692L;

    /**
     * Creates a new instance of SwingTableHeaderRenderer.
     */
    public SwingTableHeaderRenderer() {
        super();
        // Not opaque, so the header's own background shows behind the text.
        this.setOpaque(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // With a null table the label is returned untouched, keeping whatever text and style the
        // previous call set.
        if (table != null) {
            // A null header value becomes an empty title rather than the text "null".
            final String columnTitle = value == null ? "" : value.toString();
            this.setText(columnTitle);
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setForeground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
            this.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, (Color) ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE)));
        }
        return this;
    }
}
