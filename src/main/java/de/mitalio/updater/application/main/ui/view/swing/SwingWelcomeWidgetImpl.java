/*
 * Shows the wizard's welcome page as read-only HTML inside a bordered white panel. The constructor
 * builds the text pane and attaches a hyperlink listener that hands clicked links to the system
 * browser through java.awt.Desktop, logging any failure instead of passing it on.
 * displayParameters later fills the pane with the bundle's welcome text or, when that is null,
 * with a built-in heading and fallback sentence, and then repaints.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.suitebundles.SuiteBundle;
import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.WelcomeWidget;
import de.mitalio.updater.utils.HTMLUtils;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SwingWelcomeWidgetImpl extends AbstractSwingWidget<WelcomeWidget.Presenter> implements WelcomeWidget {

  private final static int BORDER_WIDTH = 10;
  private final static Logger LOGGER = LoggerFactory.getLogger(SwingWelcomeWidgetImpl.class);
  /**
   * Resolved once when the class loads, so the localized application name in the heading stays
   * fixed for the rest of the run.
   */
  private final static String WELCOME_HEADER = "Willkommen beim "
      + Application.I18N.getLocalizedString(ApplicationI18NKeyType.APPLICATION_NAME);
  private final static String WELCOME_TEXT_FALLBACK = "Dieser Assistent begleitet Sie durch die Installation von Software-Updates der Exemplar AG.";
  private final static long serialVersionUID = -7048647849651543108L;

  // Widgets
  private JTextPane textPane;

  /**
   * Creates a standard internal MigLayout panel.
   * 
   * @return the panel
   */
  final JPanel createInternalStandardMigLayout() {
    // No insets, one left-aligned column and top-aligned rows; the silver line border frames the
    // whole content.
    final JPanel contentPanel = new JPanel(new MigLayout("insets 0", "[left]", "[top]"));
    contentPanel.setBackground(ThemeFactory.getInstance().getThemeManager()
        .getColor(ThemeManager.MITALIO_WHITE));
    contentPanel.setBorder(BorderFactory.createLineBorder(ThemeFactory.getInstance()
        .getThemeManager().getColor(ThemeManager.CHARLY_SILVER)));

    return contentPanel;
  }

  /**
   * Instantiates a new swing welcome widget impl.
   * 
   * @param display
   *          the display
   */
  public SwingWelcomeWidgetImpl( // NOPMD
      final Display display) {
    super(Preconditions.checkNotNull(display, "missing display"));
    this.reassureUIThread();

    final JPanel panel = this.createInternalStandardMigLayout();

    this.textPane = new JTextPane();
    // The HTML content type makes the pane render markup and emit hyperlink events, and being
    // non-editable is what lets a click activate a link.
    this.textPane.setContentType("text/html");
    this.textPane.setEditable(false);
    // No top padding and 10 pixels on the left, bottom and right.
    this.textPane.setBorder(BorderFactory.createEmptyBorder(0, BORDER_WIDTH, BORDER_WIDTH,
        BORDER_WIDTH));
    this.textPane.addHyperlinkListener(new HyperlinkListener() {

      @Override
      public void hyperlinkUpdate(final HyperlinkEvent event) {
        // Only clicks act; entered and exited hover events are ignored.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          try {
            SwingWelcomeWidgetImpl.this.openSystemBrowser(event.getURL());
          } catch (final IOException iOException) {
            LOGGER.error("Exception thrown while opening system browser.", iOException);
          } catch (final URISyntaxException uRISyntaxException) {
            LOGGER.error("Exception thrown while opening system browser.", uRISyntaxException);
          }
        }
      }
    });
    // Growing in both directions lets the text fill the panel's single cell.
    panel.add(this.textPane, "cell 0 0, growx, growy, aligny top");

    this.add(panel, BorderLayout.NORTH);
  }

  /**
   * Open a url in the system’s default browser using the {@link Desktop} class.
   * 
   * @param url
   *          the URL to open in the browser.
   */
  private void openSystemBrowser(final URL url) throws IOException, URISyntaxException {
    this.reassureUIThread();

    LOGGER.debug("opening URL {}", url);

    // Without desktop support a link click is silently ignored; only a missing BROWSE action is
    // logged.
    if (Desktop.isDesktopSupported()) {
      final Desktop desktop = Desktop.getDesktop();
      if (desktop.isSupported(Desktop.Action.BROWSE)) {
        // toURI throws URISyntaxException for malformed links, which the hyperlink listener logs.
        desktop.browse(url.toURI());
      } else {
        LOGGER.warn("Desktop.Action.BROWSE is not supported!");
      }
    }
  }

  @Override
  public final void displayParameters(final SuiteBundle suiteBundle) {
    Preconditions.checkNotNull(suiteBundle, "missing suitebundle");
    this.reassureUIThread();

    // Only a null welcome text selects the fallback; any other text is wrapped and rendered as
    // given.
    if (suiteBundle.getWelcomeText() == null) {
      // Builds a heading plus fallback paragraph, followed by two line breaks for spacing below.
      this.textPane.setText(HTMLUtils.renderTextInValidHtml(new StringBuilder("<h2>")
          .append(WELCOME_HEADER)
          .append("</h2><p>")
          .append(WELCOME_TEXT_FALLBACK)
          .append("</p><br /><br />").toString(), false));
    } else {
      this.textPane.setText(HTMLUtils.renderTextInValidHtml(suiteBundle.getWelcomeText(), false));
    }

    this.repaintEntirely();
  }

  //
  // Getters
  //

  /**
   * Returns the textPane attribute.
   * 
   * @return the textPane
   */
  final JTextPane getTextPane() {
    this.reassureUIThread();
    return this.textPane;
  }
}
