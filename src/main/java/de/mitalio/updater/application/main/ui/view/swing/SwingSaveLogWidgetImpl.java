/*
 * Panel that explains log saving and offers Save and Cancel buttons. Save opens a file chooser
 * preset to "charly-Updater-Logs.zip" that shows only folders and .zip files and asks before
 * overwriting an existing file. The chosen file goes to the presenter's saveLog, caught failures
 * are logged and shown in a message box, and the presenter's closeWindow is called afterwards.
 * Cancel calls closeWindow directly. The constructor only lays out a text label above a centered
 * button row in a GridBagLayout, and the two button factories attach the handlers.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.view.SaveLogWidget;
import de.mitalio.updater.utils.HTMLUtils;
import de.mitalio.updater.utils.ui.swing.SwingThemeManagerImpl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SwingSaveLogWidgetImpl extends AbstractSwingWidget<SaveLogWidget.Presenter> implements SaveLogWidget {

    private static final int INSET_SIZE_0 = 0;

    private static final int INSET_SIZE_5 = 5;

    private static final int INSET_SIZE_10 = 10;

    private static final long serialVersionUID = 4053247701623678616L;
    private static final int DIMENSION_HIGHT_25 = 25;
    private static final int DIMENSION_WIDTH_100 = 100;
    private static final int BORDER_WIDTH_1 = 1;
    private static final int BORDER_WIDTH_3 = 3;

    /**
     * Number of columns the description label spans, matching the three weighted grid columns.
     */
    private static final int NUMBER_OF_CELLS = 3;

    /**
     * Default file name placed in the chooser; the user may change it.
     */
    private static final String CHARLY_UPDATER_LOGS_ZIP = "charly-Updater-Logs.zip";

    @SuppressWarnings("hiding")
    private static final Logger LOGGER = LoggerFactory.getLogger(SwingSaveLogWidgetImpl.class);

    public SwingSaveLogWidgetImpl(Display display) {
        super(display);
        this.reassureUIThread();
        SwingSaveLogWidgetImpl.LOGGER.debug("Initializing SwingSaveLogWidgetImpl");

        GridBagLayout gridBagLayout = new GridBagLayout();
        // Zero minimum column widths and row heights. The extra fourth column and third row exist
        // only to carry the Double.MIN_VALUE weights.
        gridBagLayout.columnWidths = new int[] { SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                                 SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                                 SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                                 SwingSaveLogWidgetImpl.INSET_SIZE_0 };
        gridBagLayout.rowHeights = new int[] { SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                               SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                               SwingSaveLogWidgetImpl.INSET_SIZE_0 };
        // Equal weights of 1.0 share spare width evenly among the three used columns.
        gridBagLayout.columnWeights = new double[] { 1.0,
                                                     1.0,
                                                     1.0,
                                                     Double.MIN_VALUE };
        // Row 0 has weight 1.0 and takes all spare height for the description, so the button row
        // stays at its preferred height at the bottom.
        gridBagLayout.rowWeights = new double[] { 1.0,
                                                  0.0,
                                                  Double.MIN_VALUE };
        this.setLayout(gridBagLayout);

        // Caption in bold, then a blank line, then the body text.
        JLabel descriptionText = new JLabel(HTMLUtils.renderTextInValidHtml("<b>"
                                                                            + SwingSaveLogWidgetImpl.I18N
                                                                                    .getLocalizedString(ApplicationI18NKeyType.SWINGSAVELOGWIDGET_CAPTION)
                                                                            + "</b><br /><br />"
                                                                            + SwingSaveLogWidgetImpl.I18N
                                                                                    .getLocalizedString(ApplicationI18NKeyType.SWINGSAVELOGWIDGET_CONTENT)));
        // Top alignment keeps the text at the top when row 0 grows with the window.
        descriptionText.setVerticalAlignment(JLabel.TOP);

        GridBagConstraints gbcLblDescriptionText = new GridBagConstraints();
        gbcLblDescriptionText.fill = GridBagConstraints.BOTH;
        gbcLblDescriptionText.gridwidth = SwingSaveLogWidgetImpl.NUMBER_OF_CELLS;
        gbcLblDescriptionText.insets = new Insets(SwingSaveLogWidgetImpl.INSET_SIZE_10,
                                                  SwingSaveLogWidgetImpl.INSET_SIZE_10,
                                                  SwingSaveLogWidgetImpl.INSET_SIZE_10,
                                                  SwingSaveLogWidgetImpl.INSET_SIZE_10);
        gbcLblDescriptionText.gridx = 0;
        gbcLblDescriptionText.gridy = 0;
        this.add(descriptionText, gbcLblDescriptionText);

        // Empty labels occupy columns 0 and 2 so that the button panel lands in the middle column
        // of row 1.
        JLabel leftSpacer = new JLabel("");
        GridBagConstraints gbcLeftSpacer = new GridBagConstraints();
        gbcLeftSpacer.insets = new Insets(SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                          SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                          SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                          SwingSaveLogWidgetImpl.INSET_SIZE_5);
        gbcLeftSpacer.gridx = 0;
        gbcLeftSpacer.gridy = 1;
        this.add(leftSpacer, gbcLeftSpacer);

        // JPanel's default FlowLayout centers the two buttons side by side in the middle cell; the
        // 3-pixel bottom border adds space under them.
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(SwingSaveLogWidgetImpl.BORDER_WIDTH_1,
                                                        SwingSaveLogWidgetImpl.BORDER_WIDTH_1,
                                                        SwingSaveLogWidgetImpl.BORDER_WIDTH_3,
                                                        SwingSaveLogWidgetImpl.BORDER_WIDTH_1));
        GridBagConstraints gbcPanel = new GridBagConstraints();
        gbcPanel.insets = new Insets(SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                     SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                     SwingSaveLogWidgetImpl.INSET_SIZE_0,
                                     SwingSaveLogWidgetImpl.INSET_SIZE_5);
        gbcPanel.fill = GridBagConstraints.BOTH;
        gbcPanel.gridx = 1;
        gbcPanel.gridy = 1;
        this.add(panel, gbcPanel);

        JButton saveBtn = this.createSaveButton();
        panel.add(saveBtn);

        JButton cancelBtn = this.createCancelButton();
        panel.add(cancelBtn);

        JLabel rightSpacer = new JLabel("");
        GridBagConstraints gbcRightSpacer = new GridBagConstraints();
        gbcRightSpacer.gridx = 2;
        gbcRightSpacer.gridy = 1;
        this.add(rightSpacer, gbcRightSpacer);

    }

    /**
     * Cancel only asks the presenter to close the window; nothing is saved.
     */
    protected final JButton createCancelButton() {
        this.reassureUIThread();
        JButton cancelBtn = SwingThemeManagerImpl.getInstance()
                .createMITALIOButton(SwingSaveLogWidgetImpl.I18N
                        .getLocalizedString(ApplicationI18NKeyType.SWINGSAVELOGWIDGET_CANCEL));
        // A fixed 100x25 preferred size gives both buttons the same size whatever the length of
        // their labels.
        cancelBtn.setPreferredSize(new Dimension(SwingSaveLogWidgetImpl.DIMENSION_WIDTH_100,
                                                 SwingSaveLogWidgetImpl.DIMENSION_HIGHT_25));
        cancelBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                getPresenter().closeWindow();
            }
        });
        return cancelBtn;
    }

    protected final JButton createSaveButton() {
        this.reassureUIThread();
        // Kept so the anonymous listener can pass this widget as the parent of the chooser dialog.
        SwingSaveLogWidgetImpl finalThis = this;
        JButton saveBtn = SwingThemeManagerImpl.getInstance()
                .createMITALIOButton(SwingSaveLogWidgetImpl.I18N
                        .getLocalizedString(ApplicationI18NKeyType.SWINGSAVELOGWIDGET_SAVE));
        saveBtn.setPreferredSize(new Dimension(SwingSaveLogWidgetImpl.DIMENSION_WIDTH_100,
                                               SwingSaveLogWidgetImpl.DIMENSION_HIGHT_25));
        saveBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser fileChooser = new JFileChooser() {
                    private static final long serialVersionUID = -3936819654642963150L;

                    // Runs when the user confirms a file. For an existing file in a save dialog it
                    // asks before overwriting. Yes approves; No, closing the question or any other
                    // result returns and leaves the chooser open for another choice. A file that
                    // does not exist yet is approved at once.
                    @Override
                    public void approveSelection() {
                        File f = this.getSelectedFile();
                        if (f.exists() && this.getDialogType() == JFileChooser.SAVE_DIALOG) {
                            int result = JOptionPane.showConfirmDialog(this,
                                                                       SwingSaveLogWidgetImpl.I18N
                                                                               .getLocalizedString(ApplicationI18NKeyType.SWINGSAVELOGWIDGET_FILEEXISTS),
                                                                       SwingSaveLogWidgetImpl.I18N
                                                                               .getLocalizedString(ApplicationI18NKeyType.SWINGSAVELOGWIDGET_HINT),
                                                                       JOptionPane.YES_NO_OPTION,
                                                                       JOptionPane.WARNING_MESSAGE);
                            switch (result) {
                                case JOptionPane.YES_OPTION:
                                    super.approveSelection();
                                    return;
                                case JOptionPane.NO_OPTION:
                                case JOptionPane.CLOSED_OPTION:
                                    return;
                                default:
                                    break;
                            }
                        } else {
                            super.approveSelection();
                        }
                    }
                };
                // Presets only the file name; the starting folder is the chooser's default.
                fileChooser.setSelectedFile(new File(SwingSaveLogWidgetImpl.CHARLY_UPDATER_LOGS_ZIP));
                fileChooser.setDialogTitle(SwingSaveLogWidgetImpl.I18N
                        .getLocalizedString(ApplicationI18NKeyType.SWINGSAVELOGWIDGET_DIALOG));
                fileChooser.setMultiSelectionEnabled(false);
                // Turning off the all-files filter makes the .zip filter below the only choice.
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setFileHidingEnabled(true);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setApproveButtonText(SwingSaveLogWidgetImpl.I18N
                        .getLocalizedString(ApplicationI18NKeyType.SWINGSAVELOGWIDGET_APPROVEBUTTON));
                fileChooser.setFileFilter(new FileFilter() {

                    @Override
                    public String getDescription() {
                        return SwingSaveLogWidgetImpl.I18N
                                .getLocalizedString(ApplicationI18NKeyType.SWINGSAVELOGWIDGET_DESCRIPTION);
                    }

                    // Folders are always accepted so the user can navigate. Files are accepted
                    // only if the name ends with ".zip", case-sensitively, so "logs.zip" is shown
                    // and "LOGS.ZIP" is not. A null file is rejected.
                    @Override
                    public boolean accept(File f) {
                        if (f == null) {
                            return false;
                        }
                        boolean accept = f.isDirectory();
                        if (!accept) {
                            accept = f.getName().endsWith(".zip");
                        }
                        return accept;
                    }
                });
                // Pressing Cancel or closing the dialog returns CANCEL_OPTION and ends here
                // without closing the widget's window.
                if (fileChooser.showSaveDialog(finalThis) == JFileChooser.CANCEL_OPTION) {
                    SwingSaveLogWidgetImpl.LOGGER.debug("Save cancelled");
                    return;
                }
                // Taken as chosen; no ".zip" is appended here, so a typed name "logs" reaches
                // saveLog as "logs".
                File selectedFile = fileChooser.getSelectedFile();
                // Only IOException and IllegalStateException are caught: they are logged with the
                // file, and the exception itself is shown as the dialog message. Other exceptions
                // propagate and skip closeWindow.
                try {
                    getPresenter().saveLog(selectedFile);
                } catch (IOException | IllegalStateException e1) {
                    SwingSaveLogWidgetImpl.LOGGER.error("Error while saving logs to file {}", selectedFile, e1);
                    JOptionPane.showMessageDialog(SwingSaveLogWidgetImpl.this, e1);
                }
                // Reached after success and after a caught failure alike, so the window closes
                // once the user has dismissed any error message.
                getPresenter().closeWindow();

            }

        });
        return saveBtn;
    }

}
