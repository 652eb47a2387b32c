/*
 * Builds the about window, whose content pane is a white BorderLayout panel with three regions. An
 * HTML editor pane in the center shows the localized application name, the version and build
 * number, and the contact details. An icon sits on the west and a button panel on the south. The
 * constructor fills these regions, then packs and centers the window. Clicked links are opened by
 * the desktop's default handler on a SwingWorker thread, and the OK button disposes the dialog.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.utils.ui.ThemeManager;
import de.mitalio.updater.utils.ui.swing.AbstractSwingDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * About-dialog for displaying the software version and contact information.
 */
final class SwingAboutDialog extends AbstractSwingDialog {

  /**
   * Constant defining the preferred height of the OK button.
   */
  private static final int                             DIMENSION_25            = 25;
  /**
   * Constant defining the preferred width of the OK button.
   */
  private static final int                             DIMENSION_50            = 50;
  /**
   * Constant for the width property.
   */
  private static final int                             BORDER_WIDTH_0          = 0;
  /**
   * Constant for the width property.
   */
  private static final int                             BORDER_WIDTH_2          = 2;
  /**
   * Constant for the width property.
   */
  private static final int                             BORDER_WIDTH_10         = 10;
  /**
   * Serial version uid for the current class.
   */
  private static final long                            serialVersionUID        = -8213377977174425086L;
  /**
   * Variable defining the logger for the current class.
   */
  private static final Logger                          LOGGER                  = LoggerFactory
      .getLogger(SwingAboutDialog.class);

  /**
   * Loaded once per class from the classpath and shared by every dialog instance.
   */
  private static final ImageIcon                       ABOUT_ICON              = new ImageIcon(
      SwingAboutDialog.class.getResource("/icons/about_v3.png"));

  public SwingAboutDialog() {
    // The title puts a fixed German label in front of the localized application name, the same
    // name that opens the HTML body.
    super("Info über " + Application.I18N.getLocalizedString(ApplicationI18NKeyType.APPLICATION_NAME) + "");
    LOGGER.debug("Initializing about dialog");

    final JPanel rootPanel = new JPanel();
    rootPanel.setLayout(new BorderLayout());
    rootPanel.setBackground(ThemeFactory.getInstance().getThemeManager()
        .getColor(ThemeManager.MITALIO_WHITE));
    // The border is 10 px on the top, left and right, but only 2 px at the bottom, where the
    // button panel with its own top line follows.
    rootPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_10, BORDER_WIDTH_10, BORDER_WIDTH_2,
        BORDER_WIDTH_10));

    // Each helper adds its component to a different BorderLayout region (center, west, south), so
    // swapping these calls does not change the layout.
    createEditorPane(rootPanel);
    createIconLabel(rootPanel);
    createButtonPanel(rootPanel);

    setContentPane(rootPanel);
    // pack sizes the window from the preferred sizes of the components added above, so it must
    // come after them. Centering relative to null places the window in the middle of the screen.
    pack();
    setLocationRelativeTo(null);
  }

  private void createEditorPane(final JPanel rootPanel) {
    // This is a static JComponent setting, so it sets the default locale for every Swing component
    // created afterwards, not only this pane.
    JEditorPane.setDefaultLocale(Locale.GERMANY);
    // The text/html content type makes the pane render the markup from createHTML, including its
    // anchors.
    final JEditorPane editorPane = new JEditorPane("text/html", createHTML());
    // An HTML editor pane only fires hyperlink ACTIVATED events while it is not editable, so the
    // listener below depends on this line.
    editorPane.setEditable(false);
    editorPane.setFocusable(false);
    // Being non-opaque lets the root panel's white background show through behind the text.
    editorPane.setOpaque(false);
    editorPane.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_10,
        BORDER_WIDTH_0));
    editorPane.addHyperlinkListener(new HyperlinkListener() {

      /**
       * {@inheritDoc}
       */
      @Override
      public void hyperlinkUpdate(HyperlinkEvent hle) {
        // Only clicks are handled; ENTERED and EXITED hover events are ignored.
        if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
          LOGGER.info("url clicked: {}", hle.getURL());
          // Without desktop support the click is only logged and nothing opens.
          if (Desktop.isDesktopSupported()) {
            // Launching runs on a worker thread so that a slow external application does not block
            // the event dispatch thread.
            SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

              @Override
              protected Void doInBackground() throws Exception {
                try {
                  // Mailto links also go through browse. A malformed URL (URISyntaxException) and
                  // a failed launch (IOException) are both only logged.
                  Desktop.getDesktop().browse(hle.getURL().toURI());
                } catch (IOException e) {
                  LOGGER.error("Failed to open uri {}", hle.getURL(), e);
                } catch (URISyntaxException e) {
                  LOGGER.error("Failed to open uri {}", hle.getURL(), e);
                }
                return null;
              }
            };
            worker.execute();
          }
        }
      }
    });
    rootPanel.add(editorPane, BorderLayout.CENTER);
  }

  private void createButtonPanel(final JPanel rootPanel) {
    final JPanel buttonPanel = new JPanel();
    // The matte border draws just a 1 px top line in a translucent dark theme color, which
    // separates the button row from the text above.
    buttonPanel.setBorder(BorderFactory.createMatteBorder(1, BORDER_WIDTH_0, BORDER_WIDTH_0,
        BORDER_WIDTH_0, (Color) ThemeFactory.getInstance().getThemeManager()
            .getColor(ThemeManager.CHARLY_BLACK_TRANSPARENT)));
    buttonPanel.setBackground(ThemeFactory.getInstance().getThemeManager()
        .getColor(ThemeManager.MITALIO_WHITE));

    final JButton button = ThemeFactory.getInstance().getThemeManager().createMITALIOButton("OK");
    button.setFocusable(false);
    // The button's preferred size is 50 px wide and 25 px high.
    button.setPreferredSize(new Dimension(DIMENSION_50, DIMENSION_25));
    button.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        LOGGER.debug("Closing dialog");
        button.setEnabled(false);
        // Inside the anonymous listener, plain this would be the listener, so the qualified form
        // is needed to reach the dialog.
        SwingAboutDialog.this.dispose();
      }
    });
    buttonPanel.add(button);

    rootPanel.add(buttonPanel, BorderLayout.SOUTH);
  }

  private void createIconLabel(final JPanel rootPanel) {
    JLabel aboutLabel = new JLabel();
    aboutLabel.setIcon(ABOUT_ICON);
    // The west region puts the icon to the left of the centered HTML text.
    rootPanel.add(aboutLabel, BorderLayout.WEST);
  }

  /**
   * Assembles the HTML document for the editor pane. It holds a style block setting a 14pt font,
   * the localized application name, a table of version and build number, a paragraph of postal
   * contact data, and a table of phone, fax, mail and web entries.
   */
  private String createHTML() {
    final StringBuilder aboutText = new StringBuilder();

    aboutText.append("<html>");
    aboutText.append("<head>");
    aboutText.append("<style>");
    aboutText.append("body{ font-family:helvetica; font-size:14pt; }");
    aboutText.append("</style>");
    aboutText.append("</head><body>");
    aboutText.append(Application.I18N.getLocalizedString(ApplicationI18NKeyType.APPLICATION_NAME));
    aboutText.append("<br/>");
    aboutText.append("<br/>");
    aboutText.append("<table cellpadding='0'>");
    aboutText.append("<tr>");
    // In both two-column tables, the 5 px right padding on each label cell keeps the label apart
    // from its value.
    aboutText.append("<td style='padding-left:0px; padding-right:5px'>Version:</td>");
    aboutText.append("<td>").append(Application.VERSION.toString()).append("</td>");
    aboutText.append("</tr>");
    aboutText.append("<tr>");
    aboutText.append("<td style='padding-left:0px; padding-right:5px'>Build:</td>");
    aboutText.append("<td>").append(Application.BUILD_NUMBER).append("</td>");
    aboutText.append("</tr>");
    aboutText.append("</table>");

    aboutText.append("<p>");
    aboutText.append("Example Software GmbH & Co. KG");
    aboutText.append("<br/>");
    aboutText.append("Zahnärztliche Software und Praxismanagement");
    aboutText.append("<br/>");
    aboutText.append("<br/>");
    aboutText.append("Musterstraße 1");
    aboutText.append("<br />");
    aboutText.append("12345 Musterstadt");
    aboutText.append("</p>");

    aboutText.append("<br/>");

    aboutText.append("<table cellpadding='0'>");
    aboutText.append("<tr>");
    aboutText.append("<td style='padding-left:0px; padding-right:5px'>Technische Hotline:</td>");
    aboutText.append("<td>01234 5678-900</td>");
    aboutText.append("</tr>");
    aboutText.append("<tr>");
    aboutText.append("<td style='padding-left:0px; padding-right:5px'>Fax:</td>");
    aboutText.append("<td>01234 5678-99900</td>");
    aboutText.append("</tr>");
    aboutText.append("<tr>");
    aboutText.append("<td style='padding-left:0px; padding-right:5px'>E-Mail:</td>");
    // The mailto and https anchors are the only links in the document, and they are what trigger
    // the hyperlink listener.
    aboutText.append("<td><a href=\"mailto:technik@vendor.example\">technik@vendor.example</a></td>");
    aboutText.append("</tr>");
    aboutText.append("<tr>");
    aboutText.append("<td style='padding-left:0px; padding-right:5px'>Internet:</td>");
    aboutText.append("<td><a href=\"https://www.vendor.example\">www.vendor.example</a></td>");
    aboutText.append("</tr>");
    aboutText.append("</table>");

    aboutText.append("</body></html>");
    return aboutText.toString();
  }
}
