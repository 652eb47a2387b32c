/*
 * Shows jobs as rows of a three-column table whose data lives in JobsStatusBoardTableModel. Every
 * public method checks for the UI thread and forwards job setup, status and UI-status calls to
 * that model. Cells whose background is not the selection colour alternate between two theme
 * colours by row. Each row is made as tall as its tallest rendered cell, but never below 75
 * pixels. Heights are recomputed for all rows whenever the model fires a change or the column
 * model reports a margin change, which the default column model also does when a column width
 * changes.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.JobUIStatusType;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.JobsStatusBoardWidget;
import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display widget for showing the current state of jobs.
 *
 */
final class SwingJobsStatusBoardWidgetImpl extends AbstractSwingWidget<JobsStatusBoardWidget.Presenter>
         implements JobsStatusBoardWidget, TableColumnModelListener, TableModelListener {
   public static final Logger LOGGER = LoggerFactory.getLogger(SwingJobsStatusBoardWidgetImpl.class);
   private static final int BOARDER_WIDTH_5 = 5;
   private static final int STATUS_COLUMN_WIDTH = 100;
   private static final int NAME_COLUMN_WIDTH = 180;
   private static final int STATUS_COLUMN_MESSAGE_WIDTH = 220;
   private static final int TABLE_HEADER_HEIGHT = 24;
   /**
    * Lower bound for every row height computed in updateRowHeights.
    */
   private static final int MIN_ROW_HEIGHT = 75;

   private static final long serialVersionUID = 1541529361006536247L;
   /**
    * Shared by the table and this widget, which listens to it to resize rows after each change.
    */
   private final JobsStatusBoardTableModel model = new JobsStatusBoardTableModel();
   private final JTable table = new JTable(this.model) {
      private static final long serialVersionUID = -1248108034178936558L;

      // Even rows get the white theme colour and odd rows the light gray one, for example row 0
      // white and row 1 gray. A cell already painted in the selection background keeps it.
      @Override
      public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
         final Component returnComp = super.prepareRenderer(renderer, row, column);
         if (!returnComp.getBackground().equals(this.getSelectionBackground())) {
            returnComp.setBackground(row % 2 == 0 ? (Color)ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE) : (Color)ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_LIGHT_GRAY));
         }
         return returnComp;
      }
   };

   public SwingJobsStatusBoardWidgetImpl(final Display display) {
      super(display);
      reassureUIThread();
      // Registered before the table is built, so rows are resized on every model event from the
      // start.
      this.model.addTableModelListener(this);
      
      final JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      panel.setBorder(BorderFactory.createLineBorder((Color)ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_SILVER)));
      panel.setBackground((Color)ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
      
      setLayout(new BorderLayout());
      final JPanel rootPanel = new JPanel(new BorderLayout());
      rootPanel.setBorder(BorderFactory.createEmptyBorder(BOARDER_WIDTH_5, BOARDER_WIDTH_5, BOARDER_WIDTH_5, BOARDER_WIDTH_5));
      rootPanel.setBackground((Color)ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
      this.createJobsTable(rootPanel);
      panel.add(rootPanel, BorderLayout.CENTER);
      this.add(panel, BorderLayout.CENTER);
   }

   /**
    * Expects the model to supply at least three columns, since columns 0 to 2 are configured by
    * index. It also resets this widget's layout to a BorderLayout with zero gaps.
    */
   protected final void createJobsTable(final JPanel panel) {
      reassureUIThread();
      this.setLayout(new BorderLayout(0, 0));

      this.table.setRowSelectionAllowed(false);
      this.table.setColumnSelectionAllowed(false);
      this.table.setFocusable(false);

      this.table.setShowGrid(false);
      this.table.setShowHorizontalLines(true);
      this.table.setShowVerticalLines(false);
      // Fixes the header height at 24 pixels.
      this.table.getTableHeader().setPreferredSize(new Dimension(this.table.getWidth(), TABLE_HEADER_HEIGHT));
      this.table.getTableHeader().setDefaultRenderer(new SwingTableHeaderRenderer());

      // column model / columnwidth
      final TableColumnModel tcm = this.table.getColumnModel();
      tcm.setColumnMargin(0);
      tcm.getColumn(0)
               .setHeaderValue(
                        I18N.getLocalizedString(ApplicationI18NKeyType.SWINGJOBSSTATUSBOARDWIDGET_TABLEHEADER1));
      tcm.getColumn(0).setPreferredWidth(NAME_COLUMN_WIDTH);
      tcm.getColumn(1)
               .setHeaderValue(
                        I18N.getLocalizedString(ApplicationI18NKeyType.SWINGJOBSSTATUSBOARDWIDGET_TABLEHEADER2));
      tcm.getColumn(1).setPreferredWidth(STATUS_COLUMN_MESSAGE_WIDTH);
      tcm.getColumn(2)
               .setHeaderValue(
                        I18N.getLocalizedString(ApplicationI18NKeyType.SWINGJOBSSTATUSBOARDWIDGET_TABLEHEADER3));
      tcm.getColumn(2).setPreferredWidth(STATUS_COLUMN_WIDTH);
      tcm.addColumnModelListener(this);

      // Name and message columns wrap their text inside a 10-pixel padding renderer; the status
      // column has its own renderer built on the table.
      final TableCellRenderer lineWrapping = new AutoLineWrappingCellRenderer();
      final TableCellRenderer padding = new PaddingTableCellRenderer(lineWrapping, 10, 10);
      // The alternating colours come from the table's prepareRenderer, not from this renderer,
      // which is the padding renderer under another name.
      final TableCellRenderer alternatingRowColor = padding;
      tcm.getColumn(0).setCellRenderer(alternatingRowColor);
      tcm.getColumn(1).setCellRenderer(alternatingRowColor);
      tcm.getColumn(2).setCellRenderer(new JobsStatusCellRenderer(this.table));

      final JScrollPane scrollPane = ThemeFactory.getInstance().getThemeManager().createMITALIOScrollPane(this.table);

      panel.add(scrollPane);
   }

   @Override
   public final void initJobs(final List<String> names) {
      reassureUIThread();
      this.model.initJobs(names);
   }

   @Override
   public final void setJobStatus(final int number, final JobStateType status, final String statusMessage) {
      reassureUIThread();
      LOGGER.info("set job status: number={}, status={}, statusmessage={}", number, status, statusMessage);
      this.model.setJobStatus(number, status, statusMessage);
   }
   
   final List<JobViewModel> getJobs() {
      reassureUIThread();
      return this.model.getJobs();
   }

   @Override
   public final void setJobUIStatus(final int number, final JobUIStatusType jobUIStatus) {
      reassureUIThread();
      this.model.setJobUIStatus(number, jobUIStatus);
   }

   @Override
   public JobStateType getJobStatus(final int number) {
      reassureUIThread();
      return this.model.getJobStatus(number);
   }

   /**
    * first is inclusive and last exclusive. For each row, every column's renderer is prepared and
    * its preferred height taken, so cells of 40, 90 and 60 give 90, while cells all under 75 give
    * 75. The height is only set when it differs, avoiding a relayout for unchanged rows.
    */
   private void updateRowHeights(final int first, final int last) {
      for (int row = first; row < last; row++) {
         int rowHeight = MIN_ROW_HEIGHT;
         for (int column = 0; column < this.table.getColumnCount(); column++) {
            final Component comp = this.table.prepareRenderer(this.table.getCellRenderer(row, column), row, column);
            rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
         }

         if (rowHeight != this.table.getRowHeight(row)) {
            this.table.setRowHeight(row, rowHeight);
         }
      }
   }

   @Override
   public void tableChanged(final TableModelEvent e) {
      // All rows are recomputed whatever range the event names; an empty model skips the loop.
      this.updateRowHeights(0, this.model.getRowCount());
   }

   @Override
   public void columnAdded(final TableColumnModelEvent e) {
      // Unused event
   }

   @Override
   public void columnRemoved(final TableColumnModelEvent e) {
      // Unused event
   }

   @Override
   public void columnMoved(final TableColumnModelEvent e) {
      // Unused event
   }

   @Override
   public void columnMarginChanged(final ChangeEvent e) {
      // A width change can change how the wrapped text breaks, so every row height is recomputed.
      this.updateRowHeights(0, this.model.getRowCount());
   }

   @Override
   public void columnSelectionChanged(final ListSelectionEvent e) {
      // Unused event
   }
}
