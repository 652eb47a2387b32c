package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.DocumentIndexWidget;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * List of document titles with one active entry. The active position is kept in activeIndex,
 * separately from the list's selection.
 */
final class SwingDocumentIndexWidgetImpl extends AbstractSwingWidget<DocumentIndexWidget.Presenter> implements
DocumentIndexWidget {

  /**
   * Constant defining the width of a widget border in pixel.
   */
  private static final int BORDER_WIDTH_10 = 10;

  /**
   * Constant defining the preferred height of the widget.
   */
  private static final int DIMENSION_0   = 0;

  /**
   * Constant defining the preferred width of the widget.
   */
  private static final int DIMENSION_200 = 200;

  /**
   * Serial version id.
   */
  private static final long serialVersionUID = -6669666628097155933L;

  private JList            list             = new JList();

  private DefaultListModel listModel        = new DefaultListModel();

  /**
   * Starts at 0 even while the list is empty. clearList and setDocumentTitles do not reset it.
   */
  private int              activeIndex      = 0;

  public SwingDocumentIndexWidgetImpl(Display display) {
    super(display);
    reassureUIThread();

    final JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(BorderFactory.createLineBorder(ThemeFactory.getInstance().getThemeManager()
        .getColor(ThemeManager.CHARLY_SILVER)));
    panel.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));

    final JPanel rootPanel = new JPanel(new BorderLayout());
    rootPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_10, BORDER_WIDTH_10, BORDER_WIDTH_10,
        BORDER_WIDTH_10));
    rootPanel.setBackground(ThemeFactory.getInstance().getThemeManager()
        .getColor(ThemeManager.MITALIO_WHITE));
    createDocumentIndexListView(rootPanel);

    panel.add(rootPanel, BorderLayout.NORTH);

    // The BorderLayout set inside createDocumentIndexListView is already in place here, so the
    // panel goes to the centre region.
    add(panel);
  }

  private void createDocumentIndexListView(JPanel panel) {
    reassureUIThread();
    // Sets the layout and size of the widget itself, not of the panel passed in. The width is
    // fixed at 200 px, and a height of 0 leaves the height to the surrounding layout.
    setLayout(new BorderLayout());
    setPreferredSize(new Dimension(DIMENSION_200, DIMENSION_0));

    list.setModel(listModel);
    list.setFocusable(false);
    // Disabled so that clicks cannot change the selection. Only setActiveDocument moves the active
    // entry.
    list.setEnabled(false);
    list.setCellRenderer(new DocumentsIndexCellRenderer(this));
    panel.add(list);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setActiveDocument(int index) {
    reassureUIThread();

    // With 3 titles, indexes 0 to 2 are accepted and 3 throws. On a throw, activeIndex keeps its
    // old value.
    if (index < listModel.size()) {
      activeIndex = index;
      list.repaint();
    } else {
      throw new IndexOutOfBoundsException("The given index " + index
          + " cannot be moved to that position. The ListModel is only " + listModel.size() + " long. (" + index + ">"
          + listModel.size() + ")");
    }
  }

  /**
   * Returns the index of the currently active document.
   */
  public final int getActiveIndex() {
    reassureUIThread();
    return activeIndex;
  }

  /**
   * Adds the given strings to the list model.
   * 
   * @param data containing strings.
   */
  final void addTitlesToListModel(List<String> data) {
    // A null list fails with NullPointerException. Duplicate titles are added as separate entries.
    reassureUIThread();
    for (String string : data) {
      listModel.addElement(string);
    }
  }

  /**
   * Returns the number of entries in the list.
   */
  public final int getListLength() {
    reassureUIThread();
    return listModel.size();
  }

  /**
   * Removes all entries from the list.
   */
  public final void clearList() {
    reassureUIThread();
    listModel.clear();
  }

  /**
   * Moves the active document to the next entry and returns its index.
   */
  public final int increaseActiveDocumentIndex() {
    reassureUIThread();
    // On the last entry this throws IndexOutOfBoundsException. With 3 titles and active index 2,
    // the call asks for 3 and fails.
    setActiveDocument(getActiveIndex() + 1);
    return getActiveIndex();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setDocumentTitles(List<String> titles) {
    reassureUIThread();
    // Replaces the existing entries instead of appending to them. activeIndex is kept unchanged.
    clearList();
    addTitlesToListModel(titles);
  }

}
