/*
 * Renders list entries as a single reused label that shows each value's toString text. The
 * foreground is set to the theme's black and switched to its blue when the row index equals the
 * parent widget's active index.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

final class DocumentsIndexCellRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = 4132933198265470644L;
    /** Parent widget */
    private SwingDocumentIndexWidgetImpl parentObject;

    public DocumentsIndexCellRenderer(SwingDocumentIndexWidgetImpl parent) {
        this.parentObject = parent;
    }

    @Override
    public final Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        // Display the entry text
        setText(value.toString());

        // Set foreground colour, the active entry is highlighted
        setForeground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_BLACK));
        // The black default is set on every call before this check because the same label serves
        // all rows; without it, a previously active colour would carry over to other rows.
        if (parentObject.getActiveIndex() == index) {
            setForeground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_BLUE));
        }

        return this;
    }

}
