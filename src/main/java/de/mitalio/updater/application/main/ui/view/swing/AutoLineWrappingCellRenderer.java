package de.mitalio.updater.application.main.ui.view.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;

/**
 * Implements a text pane as a renderer for table cells so long lines will wrap correctly.
 */
public class AutoLineWrappingCellRenderer extends JTextPane implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // Cell values must be Strings; any other type throws ClassCastException.
        setText((String) value);

        // Set the component width to the correct value
        final int colWidth = table.getColumnModel().getColumn(column).getWidth();
        final int rowHeight = table.getRowHeight(row);

        // Sizing to the column width first makes the text wrap at that width before the height is
        // measured.
        setSize(colWidth, rowHeight);

        // Make sure our height is correct based on our text
        validate();

        return this;
    }

    // Implement this so that the table knows our correct height
    @Override
    public Dimension getPreferredSize() {
        try {
            // The height runs to the bottom of the last character plus the insets. For example,
            // top inset 2, rect.y 30, rect.height 15 and bottom inset 2 give 49. The width stays
            // the current width.
            Rectangle rect = modelToView(getDocument().getLength());
            if (rect != null) {
                return new Dimension(getWidth(), getInsets().top + rect.y + rect.height + getInsets().bottom);
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        // modelToView returns null before layout, so the default size is used then.
        return super.getPreferredSize();
    }

}
