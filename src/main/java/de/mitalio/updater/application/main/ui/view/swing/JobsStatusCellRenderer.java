package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import de.mitalio.updater.application.main.ui.JobUIStatusType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Custom renderer for cells of the jobs status board table which shall display the current job status in the format of
 * a status icon.
 */
final class JobsStatusCellRenderer implements TableCellRenderer {

    /**
     * Repaints just one cell whenever an animation frame or the complete image arrives.
     */
    private static final class AnimatedCellImageObserver implements ImageObserver {

        private final JTable table;
        private final int row;
        private final int col;

        AnimatedCellImageObserver(JTable table, int row, int col) {
            this.table = Preconditions.checkNotNull(table, "missing table");
            this.row = row;
            this.col = col;
        }

        @Override
        public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
            if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
                Rectangle rect = table.getCellRect(row, col, false);
                table.repaint(rect);
            }
            // Returning false stops further updates. This happens only once the image is complete
            // or loading was aborted.
            return (flags & (ALLBITS | ABORT)) == 0;
        }

    }

    /**
     * icon for success state
     */
    private final ImageIcon successIcon = new ImageIcon(getClass().getResource("/icons/success_icon.png"));

    /**
     * icon for red success state, means all modifications are reverted
     */
    private final ImageIcon redSuccessIcon = new ImageIcon(getClass().getResource("/icons/red_success_icon.png"));

    /**
     * icon for execution failed state
     */
    private final ImageIcon failedIcon = new ImageIcon(getClass().getResource("/icons/failed_icon.png"));

    /**
     * icon to display warning status
     */
    private final ImageIcon warningIcon = new ImageIcon(getClass().getResource("/icons/warning.png"));

    /**
     * icon to display red warning status, means modifications are reverted with warnings
     */
    private final ImageIcon redWarningIcon = new ImageIcon(getClass().getResource("/icons/red_warning.png"));

    /**
     * buffered status components
     */
    private final Table<Integer, Integer, JComponent> components = HashBasedTable.create();

    /**
     * buffered job status
     */
    private final Table<Integer, Integer, JobUIStatusType> status = HashBasedTable.create();

    /**
     * the table managed with this renderer
     */
    private final JTable table;

    /**
     * Construct the cell renderer by delivering the table for which this renderer shall be used. This is required for
     * translating concrete jobs status to a cell representation component.
     * 
     * @param table
     *            the table
     */
    public JobsStatusCellRenderer(JTable table) {
        // The animation observers repaint this table, not the table passed to
        // getTableCellRendererComponent.
        this.table = Preconditions.checkNotNull(table, "missing table");
    }

    /**
     * row and column are used only to bind the animation observer to the cell being rendered.
     */
    private JComponent createComponentForState(JobUIStatusType status, int row, int column) {
        Preconditions.checkNotNull(status, "missing status");

        ImageIcon icon = null;
        switch (status) {
            case RUN_SUCCEEDED: {
                icon = this.successIcon;
                break;
            }
            case RUN_SUCCEEDED_WITH_WARNINGS: {
                icon = this.warningIcon;
                break;
            }
            case RUN_FAILED:
            case BACKUP_FAILED:
            case REVERT_FAILED:
            case ERROR: {
                icon = this.failedIcon;
                break;
            }
            case REVERT_SUCCEEDED: {
                icon = this.redSuccessIcon;
                break;
            }
            case REVERT_SUCCEEDED_WITH_WARNINGS: {
                icon = this.redWarningIcon;
                break;
            }
            // Each running cell gets its own ImageIcon so that its observer repaints only that row
            // and column.
            case RUNNING: {
                // load animated icon, install animation for running icon
                icon = new ImageIcon(getClass().getResource("/icons/loader.gif"));

                // start animation
                icon.setImageObserver(new AnimatedCellImageObserver(this.table, row, column));

                break;
            }
            case RUNNING_REVERT: {
                // load animated icon, install animation for running revert icon
                icon = new ImageIcon(getClass().getResource("/icons/red_loader.gif"));

                // start animation
                icon.setImageObserver(new AnimatedCellImageObserver(this.table, row, column));

                break;
            }
            // A job that has not run shows an empty panel with no icon.
            case NOT_RUN: {
                return new JPanel();
            }
            default: {
                // Reached only by enum constants not listed above.
                throw new IllegalStateException("Missing state");
            }
        }

        // The second argument disables double buffering for this panel.
        final JPanel panel = new JPanel(new BorderLayout(), false);
        final JLabel label = new JLabel(icon);
        panel.add(label, BorderLayout.CENTER);

        return panel;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // A null value fails this check too, throwing IllegalArgumentException.
        Preconditions.checkArgument(value instanceof JobUIStatusType, "incompatible value type: %s", value);

        JobUIStatusType currentState = (JobUIStatusType) value;

        // prepare the component
        if (!this.status.contains(row, column)) {
            this.status.put(row, column, currentState);
            this.components.put(row, column, createComponentForState(currentState, row, column));
        } else {
            JobUIStatusType lastState = this.status.get(row, column);
            if (!currentState.equals(lastState)) {
                this.status.put(row, column, currentState);
                // The old component is dropped so that its animation no longer drives repaints.
                this.components.remove(row, column);
                this.components.put(row, column, createComponentForState(currentState, row, column));
            }
        }

        return this.components.get(row, column);
    }

}
