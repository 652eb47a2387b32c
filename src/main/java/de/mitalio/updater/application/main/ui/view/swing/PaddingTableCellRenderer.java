package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Provides padding of existing table cell renderer components.
 */
public final class PaddingTableCellRenderer extends JPanel implements TableCellRenderer {

    private static final long serialVersionUID = -1716776690139829352L;

    /**
     * the decorated table cell renderer
     */
    private final TableCellRenderer decoratedRenderer;

    /**
     * horizontal padding
     */
    private final int hPadding;

    /**
     * vertical padding
     */
    private final int vPadding;

    /**
     * Create the padding renderer and its layout after specifying the decorated renderer and the padding.
     * 
     * @param decoratedRenderer
     *            the decorated table cell renderer
     * @param hPadding
     *            horizontal padding
     * @param vPadding
     *            vertical padding
     */
    public PaddingTableCellRenderer(TableCellRenderer decoratedRenderer, int hPadding, int vPadding) {
        this.decoratedRenderer = Preconditions.checkNotNull(decoratedRenderer, "missing decorated renderer");
        setLayout(new BorderLayout());

        this.hPadding = hPadding;
        this.vPadding = vPadding;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component decoratedResult =
                this.decoratedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The decorated renderer must return a JComponent, since the padding is applied as its
        // border. Anything else throws IllegalStateException.
        Preconditions.checkState(decoratedResult instanceof JComponent, "unsupported decorated result");

        JComponent castedDecoratedResult = (JComponent) decoratedResult;
        // A snapshot is taken before the children are removed.
        Collection<Component> children = ImmutableList.copyOf(getComponents());

        // Clear the container if something changed
        if (getComponentCount() > 1 || !children.contains(decoratedResult)) {
            removeAll();

            // add the result
            add(decoratedResult);

            // set padding
            castedDecoratedResult.setBorder(BorderFactory.createEmptyBorder(this.vPadding, this.hPadding, this.vPadding,
                    this.hPadding));
        }

        return this;
    }

    @Override
    public void setBackground(Color background) {
        // Colours set on this panel are passed on to the wrapped component, so it matches the
        // row's selection colours.
        super.setBackground(background);
        for (Component child : getComponents()) {
            child.setBackground(background);
        }
    }

    @Override
    public void setForeground(Color foreground) {
        super.setForeground(foreground);
        for (Component child : getComponents()) {
            child.setForeground(foreground);
        }
    }

}
