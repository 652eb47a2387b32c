/*
 * Shows an HTML document loaded from a URL in a read-only editor pane with a title above it, and
 * below it an affirmation check box and a button that opens the page in the system browser.
 * displayDocument resets the load and scroll flags, sets the title and affirm text, then calls
 * setPage. When the pane reports its "page" property, propertyChange looks for a meta refresh tag
 * and, if one yields a URL, reloads through redirectTo; otherwise the document counts as loaded.
 * The check box is enabled only after loading and once the vertical scroll bar has reached its
 * end, checked after loading and on every scroll adjustment, and each tick or untick is passed to
 * the presenter. Activated hyperlinks and the browser button both open the system browser through
 * Desktop.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.HTMLViewerWidget;
import de.mitalio.updater.utils.HTMLUtils;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Swing widget supporting (X)HTML rendering.
 */
final class SwingHTMLViewerWidgetImpl extends AbstractSwingWidget<HTMLViewerWidget.Presenter>
   implements HTMLViewerWidget, AdjustmentListener, HyperlinkListener, PropertyChangeListener {
   /**
    * JEditorPane fires a "page" property change once setPage has finished loading a page, so this
    * name marks a completed load; it is compared case-insensitively.
    */
   private static final String DOCUMENT_LOADED_COMPLETELY_PROPERTY_NAME = "page";
   /**
    * Six patterns cover every order of the http-equiv, content and url attributes, and group 1
    * captures the url value. A tag only matches with exactly this spacing, lower-case names,
    * double quotes and a closing ">" with no slash.
    */
   private static final List<Pattern> REFRESH_URL_PATTERNS = ImmutableList.of(
            Pattern.compile("<meta http-equiv=\"refresh\" content=\"[^\"]*\" url=\"([^\"]*)\">"),
            Pattern.compile("<meta http-equiv=\"refresh\" url=\"([^\"]*)\" content=\"[^\"]*\">"),
            Pattern.compile("<meta content=\"[^\"]*\" url=\"([^\"]*)\" http-equiv=\"refresh\">"),
            Pattern.compile("<meta content=\"[^\"]*\" http-equiv=\"refresh\" url=\"([^\"]*)\">"),
            Pattern.compile("<meta url=\"([^\"]*)\" content=\"[^\"]*\" http-equiv=\"refresh\">"),
            Pattern.compile("<meta url=\"([^\"]*)\" http-equiv=\"refresh\" content=\"[^\"]*\">"));
   private static final int BORDER_WIDTH_1 = 1;
   private static final int BORDER_WIDTH_4 = 4;
   private static final int DIMENSION_20 = 20;
   private static final int BORDER_WIDTH_0 = 0;
   private static final int BORDER_WIDTH_3 = 3;
   private static final int BORDER_WIDTH_10 = 10;
   /**
    * Pixels the vertical scroll bar moves per unit step, such as an arrow click.
    */
   private static final int INCREMENT = 40;
   private static final long serialVersionUID = 1018049791219742780L;
   private static final Logger LOGGER = LoggerFactory.getLogger(SwingHTMLViewerWidgetImpl.class);
   private JEditorPane documentPane;
   private JCheckBox affirmCheckBox;
   private JLabel titleLabel;
   private final JButton browserButton = new JButton();
   /**
    * True only while a non-empty affirm text is shown; without it the check box is never enabled
    * by scrolling.
    */
   private boolean hasAffirmOption;
   /**
    * Once set, scrolling back up no longer disables the check box; only displayDocument clears it
    * again.
    */
   private final AtomicBoolean hasScrolledToEnd = new AtomicBoolean(false);
   /**
    * False from each displayDocument call until a "page" event arrives that does not lead to a
    * redirect.
    */
   private final AtomicBoolean hasLoadedDocument = new AtomicBoolean(false);
   private final ImageIcon browserIcon = new ImageIcon(this.getClass().getResource("/icons/browser.png"));

   private final JScrollPane documentScroller;
   private final JPanel formWrapper;
   private final JPanel docActionPanel;
   
   /**
    * createDocActionPanel assigns affirmCheckBox, so displayDocument can only run after this
    * constructor has built that panel.
    */
   public SwingHTMLViewerWidgetImpl(final Display display) {
      super(display);
      reassureUIThread();
      this.setOpaque(true);
      
      this.formWrapper = new JPanel();
      this.formWrapper.setLayout(new BorderLayout());
      this.formWrapper.setBorder(BorderFactory.createLineBorder((Color)ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_SILVER)));
      this.formWrapper.setBackground((Color)ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
      
      final JPanel formPanel = new JPanel(new BorderLayout());
      formPanel.setBackground((Color)ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));

      this.titleLabel = new JLabel(" ");
      formPanel.add(this.titleLabel, BorderLayout.NORTH);


      // document
      this.documentPane = new JEditorPane();
      this.documentPane.setEditable(false);
      this.documentPane.setFocusable(false);
      this.documentPane.addHyperlinkListener(this);
      // This listener drives the load-complete and redirect handling in propertyChange.
      this.documentPane.addPropertyChangeListener(this);
      this.documentScroller = ThemeFactory.getInstance().getThemeManager().createMITALIOScrollPane(documentPane);
      this.documentScroller.getVerticalScrollBar().setUnitIncrement(INCREMENT);
      // Each scroll change re-checks whether the end of the document is reached, which unlocks the
      // check box.
      this.documentScroller.getVerticalScrollBar().addAdjustmentListener(this);
      this.documentScroller.setOpaque(true);
      
      formPanel.add(this.documentScroller, BorderLayout.CENTER);

      // action panel with affirm check box and browser button
      this.docActionPanel = createDocActionPanel();
      formPanel.add(this.docActionPanel, BorderLayout.SOUTH);
      formPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_10, BORDER_WIDTH_10, BORDER_WIDTH_10, BORDER_WIDTH_10));
      this.formWrapper.add(formPanel, BorderLayout.CENTER);
      this.add(this.formWrapper, BorderLayout.CENTER);
   }

   @Override
   public void componentResized(final ComponentEvent e) {
      // Runs only when three levels of ancestors exist, and takes the third ancestor's size as
      // this widget's preferred size.
      if(getParent()!=null && getParent().getParent()!=null && getParent().getParent().getParent()!= null){
         LOGGER.trace("Resized {} vs. {} vs. {} vs. {}", getSize() ,getParent().getSize(),
               getParent().getParent().getSize(), getParent().getParent().getParent().getSize());
       setPreferredSize(getParent().getParent().getParent().getSize());        
   }
   }

   /**
    * Requires a non-null URL; a null title or affirm text is accepted. Both flags are cleared
    * before setPage so that the "page" event from this load is the one that marks it loaded. The
    * tooltip asks the user to affirm or only to notice, depending on the affirm text. The final
    * re-check disables and unselects the check box if the load has not yet been flagged.
    */
   @Override
   public final void displayDocument(final String title, final URL docURL, final String affirmText)
            throws IOException {
      reassureUIThread();
      Preconditions.checkNotNull(docURL, "Missing document.");
      LOGGER.debug("title='{}' docUrl='{}' affirmText='{}'", title, docURL, affirmText);
      this.hasLoadedDocument.set(false);
      this.hasScrolledToEnd.set(false);
      this.setTitle(title);
      this.setAffirmText(affirmText);
      LOGGER.trace("Applied document load listener to {}", this.documentPane);
      this.documentPane.setPage(docURL);
      final String localizedString;
      if (hasAffirmOption) {
         localizedString = I18N.getLocalizedString(ApplicationI18NKeyType.SWINGHTMLWIDGET_PLEASE_AFFIRM);
      } else {
         localizedString = I18N.getLocalizedString(ApplicationI18NKeyType.SWINGHTMLWIDGET_PLEASE_NOTICE);
      }
      this.documentPane.setToolTipText(localizedString);
      this.browserButton.setVisible(true);
      this.repaintEntirely();
      this.updateAffirmCheckboxAccessability();
   }

   private void setTitle(final String title) {
      reassureUIThread();
      // The title is wrapped in a styled span and rendered as HTML for the label. The raw title
      // goes into the tooltip, which redirectTo reads back to reuse the same title.
      this.titleLabel.setText(HTMLUtils.renderTextInValidHtml("<span class=\"font_charly_blue\">" + title + "</span>"));
      this.titleLabel.setToolTipText(title);
   }

   /**
    * Null or empty text hides the box, tells the presenter the document counts as affirmed and
    * focuses its continue button. Otherwise the box is shown and focused, and affirmation starts
    * as false until the user ticks it. The box is unselected first in both cases.
    */
   private void setAffirmText(final String affirmText) {
      reassureUIThread();
      this.affirmCheckBox.setSelected(false);
      if (Strings.isNullOrEmpty(affirmText)) {
         this.affirmCheckBox.setText("");
         this.affirmCheckBox.setToolTipText("");
         this.affirmCheckBox.setVisible(false);
         this.hasAffirmOption = false;
         this.getPresenter().focusContinueButton();
         // there is no affirmation with empty text
         this.getPresenter().hasDocumentAffirmed(true);
      } else {
         this.affirmCheckBox.setText(affirmText);
         this.affirmCheckBox.setToolTipText(affirmText);
         this.affirmCheckBox.setVisible(true);
         this.affirmCheckBox.requestFocusInWindow();
         this.affirmCheckBox.requestFocus();
         this.hasAffirmOption = true;
         // setSelected fires no action event, so the presenter is told the reset state here rather
         // than through the check box listener.
         this.getPresenter().hasDocumentAffirmed(false);
      }
   }

   /**
    * Gets the document pane.
    * @return the document pane
    */
   final JEditorPane getDocumentPane() {
      reassureUIThread();
      return this.documentPane;
   }

   /**
    * Reloads through displayDocument with the current title (from the label tooltip) and affirm
    * text (from the check box). A cleared affirm text comes back as an empty string and takes the
    * no-affirmation branch again.
    */
   private void redirectTo(final URL docUrl) throws IOException {
      Preconditions.checkNotNull(docUrl, "missing docUrl");
      reassureUIThread();
      try {
         final Document doc = this.documentPane.getDocument();
         // Clearing the document's stream description property makes setPage load again even when
         // the URL is the same as the current page.
         doc.putProperty("stream", null);
         this.displayDocument(this.titleLabel.getToolTipText(), docUrl, this.affirmCheckBox.getText());
      } catch (final IOException e) {
         LOGGER.warn("Failed refreshing document for url={}", docUrl, e);
         // The failure is logged here and rethrown; propertyChange catches and logs it again.
         throw e;
      }
   }

   /**
    * A one-pixel top line separates this panel from the document. The check box fills the centre
    * and the browser button sits at the line end, hidden until the first displayDocument.
    */
   private JPanel createDocActionPanel() {
      reassureUIThread();
      final JPanel actionPanel = new JPanel(new BorderLayout());
      actionPanel.setBorder(BorderFactory.createMatteBorder(BORDER_WIDTH_1, BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_0,
            (Color)ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_BLACK_TRANSPARENT)));
      final JPanel affirmPanel = new JPanel(new BorderLayout());
      this.affirmCheckBox = createAffirmButton();
      this.affirmCheckBox.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_4, BORDER_WIDTH_0, BORDER_WIDTH_1, BORDER_WIDTH_0));
      affirmPanel.add(this.affirmCheckBox);
      actionPanel.add(affirmPanel);

      // button to open external browser
      this.browserButton.setVisible(false);
      this.browserButton.setBackground((Color)ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
      this.browserButton.setIcon(this.browserIcon);
      this.browserButton.setPreferredSize(new Dimension(DIMENSION_20, DIMENSION_20));
      this.browserButton.setMargin(new Insets(BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_0));
      this.browserButton.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_0, BORDER_WIDTH_3, BORDER_WIDTH_0, BORDER_WIDTH_0));
      this.browserButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      this.browserButton.setToolTipText("Dokument im Browser öffnen");
      this.browserButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent event) {
            reassureUIThread();
            try {
               // The page currently shown is opened. With no page loaded the click does nothing,
               // and a URL that cannot become a URI or a browser that cannot be opened is reported
               // through the presenter.
               final URL documentUrl = getDocumentPane().getPage();
               if (documentUrl != null) {
                  final URI uri = documentUrl.toURI();
                  openSystemBrowser(uri);
               }
            } catch (final URISyntaxException e) {
               getPresenter().displayErrorMessage("Dokument Fehler",
                        "Kann Dokument nicht in Browser öffnen!");
            } catch (final IOException e) {
               getPresenter().displayErrorMessage("Browser Fehler",
                        "Kann Browser nicht öffnen!");
            }
         }
      });
      actionPanel.add(this.browserButton, BorderLayout.AFTER_LINE_ENDS);
      return actionPanel;
   }

   /**
    * The box starts hidden and unselected. Its listener forwards every user toggle to the
    * presenter, so only user clicks, not setSelected calls, reach hasDocumentAffirmed this way.
    */
   private JCheckBox createAffirmButton() {
      reassureUIThread();
      final JCheckBox affirmCheckBox = new JCheckBox();
      affirmCheckBox.setVisible(false);
      affirmCheckBox.setSelected(false);
      affirmCheckBox.requestFocusInWindow();
      affirmCheckBox.requestFocus();
      affirmCheckBox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      affirmCheckBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent actionEvent) {
            reassureUIThread();
            final JCheckBox affirmCheckBox = (JCheckBox)actionEvent.getSource();
            final boolean isSelected = affirmCheckBox.getModel().isSelected();
            getPresenter().hasDocumentAffirmed(isSelected);
         }

      });
      return affirmCheckBox;

   }

   /**
    * Missing Desktop support and missing BROWSE support both surface as IOException, so callers
    * handle them the same way as a failed browse call.
    */
   private void openSystemBrowser(final URI uri) throws IOException {
      reassureUIThread();
      if (Desktop.isDesktopSupported()) {
         final Desktop desktop = Desktop.getDesktop();
         if (desktop.isSupported(Desktop.Action.BROWSE)) {
            desktop.browse(uri);
         } else {
            throw new IOException("Desktop.Action.BROWSE is not supported");
         }
      } else {
         throw new IOException("Desktop browser is not supported");
      }
   }

   @Override
   public void adjustmentValueChanged(final AdjustmentEvent event) {
      this.updateAffirmCheckboxAccessability();
   }

   /**
    * Once loaded, the end is reached when value >= maximum - extent; for example maximum 1000 and
    * extent 400 give end at value 600. A document shorter than the view has maximum equal to
    * extent, so value 0 already counts as the end. Before the end is first reached the box is kept
    * disabled and unselected, and before loading it is always disabled and unselected.
    */
   private void updateAffirmCheckboxAccessability() {
      if (this.hasLoadedDocument.get()) {
         final JScrollBar scrollBar = this.documentScroller.getVerticalScrollBar();
         if (scrollBar.getValue() >= scrollBar.getMaximum() - scrollBar.getModel().getExtent()) {
            LOGGER.trace("Scrolled to end of content of: {}", this);
            // Enabling also moves focus to the box, but only the first time, while it is still
            // disabled.
            if (this.hasAffirmOption && !this.affirmCheckBox.isEnabled()) {
               this.affirmCheckBox.setEnabled(true);
               this.affirmCheckBox.requestFocusInWindow();
               this.affirmCheckBox.requestFocus();
               LOGGER.trace("Enabled affirm check box for {}", this);
            }
            this.hasScrolledToEnd.set(true);
         } else if (!this.hasScrolledToEnd.get()) {
            LOGGER.trace("Not scrolled to end of content of: {}", this);
            if (this.hasAffirmOption && this.affirmCheckBox.isEnabled()) {
               LOGGER.trace("Disable affirm check box for {}", this);
               this.affirmCheckBox.setEnabled(false);
               this.affirmCheckBox.setSelected(false);
            }
         }
      } else {
         LOGGER.trace("Disable affirm check box for {}", this);
         this.affirmCheckBox.setEnabled(false);
         this.affirmCheckBox.setSelected(false);
      }
   }

   @Override
   public void hyperlinkUpdate(final HyperlinkEvent event) {
      // Only clicks (ACTIVATED) open a browser; ENTERED and EXITED hover events are ignored.
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
         LOGGER.debug("opening URI {}", event.getURL());
         try {
            this.openSystemBrowser(event.getURL().toURI());
         } catch (final IOException e) {
            // A browser that cannot be opened is reported to the user.
            getPresenter().displayErrorMessage("Browser Fehler",
                     "Kann Browser nicht öffnen!");
         } catch (final URISyntaxException e) {
            // A link URL that cannot be converted to a URI is rethrown as an Error instead of
            // being shown to the user.
            throw new Error(e);
         }
      }
   }

   /**
    * Tries to extract the target URL of a "refresh" tag and redirects to it.
    */
   @Override
   public void propertyChange(final PropertyChangeEvent event) {
      reassureUIThread();
      LOGGER.trace("Received property change event {} for property={}", event, event.getPropertyName());
      if (DOCUMENT_LOADED_COMPLETELY_PROPERTY_NAME.equalsIgnoreCase(event.getPropertyName())) {
         // we need to find out if it's necessary to redirect
         boolean redirected = false;
         // getText writes the pane's current document out through its editor kit, so the patterns
         // run against that output rather than the raw bytes that were received.
         final String html = this.documentPane.getText();
         final Iterator<Pattern> refreshURLPatternIterator = REFRESH_URL_PATTERNS.iterator(); 
         // Patterns are tried in list order, and the first that matches and yields a loadable URL
         // ends the search. A malformed or failing URL is logged and the next pattern is tried.
         while (refreshURLPatternIterator.hasNext() && !redirected) {
            final Pattern pattern = refreshURLPatternIterator.next();
            final Matcher matcher = pattern.matcher(html);
            if (matcher.find()) {
               try {
                  final URL url = new URL(matcher.group(1));
                  LOGGER.trace("Detected refresh URL={} using regexpression pattern={}", url, pattern);
                  // redirectTo calls displayDocument, which clears hasLoadedDocument; with
                  // redirected true, the flag stays false until the new page fires its own "page"
                  // event.
                  this.redirectTo(url);
                  redirected = true;
               } catch (final MalformedURLException e) {
                  LOGGER.error("Invalid URL ", e);
               } catch (final IOException e) {
                  LOGGER.error("Failed while loading document", e);
               }
            }
         }
         LOGGER.info("Detected completion of document loading?: {}", !redirected);
         // With no refresh tag, or none that worked, the document counts as loaded and the check
         // box state is re-evaluated at once.
         this.hasLoadedDocument.set(!redirected);
         this.updateAffirmCheckboxAccessability();
      }
   }
}
