/*
 * Shows the result of an update as one read-only HTML text pane: a success or failure caption, a
 * custom or default message, and an optional table of parameter values. The constructor places the
 * pane inside a line-bordered panel and renders it once. setSuccess, setSuccessMessage and
 * setFailMessage store their value and then rebuild the complete HTML through getHTMLText.
 * setParameters only stores the list, so parameters appear at the next of those calls. Each method
 * calls reassureUIThread before touching state, and links clicked in the pane go to the desktop's
 * default browser.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.SummaryWidget;
import de.mitalio.updater.utils.AbstractSuiteParameterInformation;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rendering state lives in the success flag, the two optional messages and the parameter list; the
 * pane's text is always replaced wholesale from that state, never edited in place.
 */
final class SwingSummaryWidgetImpl extends AbstractSwingWidget<SummaryWidget.Presenter> implements SummaryWidget {

    /**
     * The border width to use.
     */
    private static final int BORDER_WIDTH_10 = 10;

    /**
     * The border width to use.
     */
    private static final int BORDER_WIDTH_0 = 0;

    /**
     * The logger to use in {@link SwingSummaryWidgetImpl}.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SwingSummaryWidgetImpl.class);

    /**
     * Text shown in widget if fail and custom fail message not set.
     */
    private static final String DEFAULT_FAIL_MESSAGE = SwingSummaryWidgetImpl.I18N.getLocalizedString(ApplicationI18NKeyType.SWINGSUMMARYWIDGET_DEFAULT_FAIL_MESSAGE);

    /**
     * Text shown in widget if success and custom success message not set.
     */
    private static final String DEFAULT_SUCCESS_MESSAGE = SwingSummaryWidgetImpl.I18N.getLocalizedString(ApplicationI18NKeyType.SWINGSUMMARYWIDGET_DEFAULT_SUCCESS_MESSAGE);

    /**
     * Custom success message to show in summary page in case of a successful update.
     */
    private String successMessage = null;

    /**
     * Custom fail message to show in summary page in case of an unsuccessful update.
     */
    private String failMessage = null;

    /**
     * True if update was successful, false otherwise;
     */
    private boolean success = true;

    /**
     * The parameter values for summary part.
     */
    private List<AbstractSuiteParameterInformation<?>> parameters = null;

    private static final long serialVersionUID = -7048647849651543108L;

    /**
     * The JTextPane for the Content.
     */
    private JTextPane textContentPnl;

    /**
     * Creates a new instance of SwingSummaryWidgetImpl.
     *
     * @param display the display to use.
     */
    public SwingSummaryWidgetImpl(final Display display) {
        super(display);

        // Runs before any Swing component is created, matching the call at the start of every
        // other method in this class.
        reassureUIThread();

        setLayout(new BorderLayout());

        this.textContentPnl = new JTextPane();
        // Must be set before setText, so the string from getHTMLText is parsed as HTML rather than
        // shown as literal markup.
        this.textContentPnl.setContentType("text/html");
        // The pane must be read-only because a Swing editor pane only fires hyperlink events while
        // it is not editable; without this the listener below would never see a click.
        this.textContentPnl.setEditable(false);
        this.textContentPnl.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(final HyperlinkEvent event) {
                // Only ACTIVATED, a click, opens the browser; the ENTERED and EXITED events from
                // moving the mouse over a link are ignored.
                if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        // Both checked failures are only logged, so a bad link or a browser that
                        // cannot start leaves the page as it is.
                        openSystemBrowser(event.getURL());
                    } catch (IOException e) {
                        LOGGER.error("Exception thrown while opening system browser.", e);
                    } catch (URISyntaxException e) {
                        LOGGER.error("Exception thrown while opening system browser.", e);
                    }
                }
            }
        });
        // Empty border of 0 pixels on top and 10 on the left, bottom and right, so the caption
        // starts directly under the panel's line border.
        this.textContentPnl.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_0, BORDER_WIDTH_10, BORDER_WIDTH_10, BORDER_WIDTH_10));
        this.textContentPnl.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createLineBorder(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_SILVER)));
        panel.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
        // Using NORTH both in this panel and again in the widget keeps the pane at its preferred
        // height instead of stretching it to fill the available space.
        panel.add(this.textContentPnl, BorderLayout.NORTH);

        this.add(panel, BorderLayout.NORTH);

        // Initial render with the defaults: success is true and both messages and the parameter
        // list are null, so the page shows the success caption followed by the default success
        // message.
        this.textContentPnl.setText(getHTMLText());
    }

    /**
     * Opens the systems default web-browser.
     *
     * @param url the url.
     * @throws IOException        if an I/O error occurs.
     * @throws URISyntaxException if the given URL is not a valid {@link java.net.URI}.
     */
    private void openSystemBrowser(final URL url) throws IOException, URISyntaxException {
        reassureUIThread();

        SwingSummaryWidgetImpl.LOGGER.debug("opening URL {}", url);
        // Without desktop support the call does nothing and logs nothing; only a desktop that
        // lacks the BROWSE action produces a warning.
        if (Desktop.isDesktopSupported()) {
            final Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                // toURI throws URISyntaxException for a URL that is not a valid URI, and that
                // exception reaches the hyperlink listener, which logs it.
                desktop.browse(url.toURI());
            } else {
                SwingSummaryWidgetImpl.LOGGER.warn("Desktop.Action.BROWSE is not supported!");
            }
        }
    }

    /**
     * Checks if the update process was successful or not.
     *
     * @return true if update was successful, false otherwise.
     */
    final boolean isSuccess() {
        reassureUIThread();

        return this.success;
    }

    @Override
    public final void setSuccess(final boolean wasSuccessfully) {
        reassureUIThread();

        this.success = wasSuccessfully;
        // Re-renders at once so the caption and the chosen message match the new flag.
        this.textContentPnl.setText(getHTMLText());
    }

    /**
     * Renders the text-content as html.
     *
     * @return the rendered html content.
     */
    public final String getHTMLText() {
        reassureUIThread();

        // Fixed inline stylesheet for body text and link colours; the caption, message and options
        // table are appended to this prefix in that order.
        final StringBuilder html = new StringBuilder("<html><head><style type=\"text/css\">body {margin:0px; padding:0px; font-weight:normal; font-family:Helvetica; font-size:14pt; color:rgb(26,23,27) } a {color:rgb(82,146,201)} a:hover {color:rgb(135, 136, 138)}  a:visited {color:rgb(82,146,201)}</style></head><body>");

        //title
        html.append("<h2>");
        html.append(isSuccess()
                ? I18N.getLocalizedString(ApplicationI18NKeyType.SWINGSUMMARYWIDGET_DEFAULT_SUCCESS_CAPTION)
                : I18N.getLocalizedString(ApplicationI18NKeyType.SWINGSUMMARYWIDGET_DEFAULT_FAIL_CAPTION));
        html.append("</h2>");
        // Message choice: a custom message that is non-blank after trimming is appended as given,
        // and null falls back to the localized default. A message that is empty or only whitespace
        // appends nothing. For example, success true with successMessage "" gives just the
        // caption.
        if (this.isSuccess()) {
            if (this.successMessage != null && this.successMessage.trim().length() > 0) {
                html.append(this.successMessage);
            } else if (this.successMessage == null) {
                html.append(SwingSummaryWidgetImpl.DEFAULT_SUCCESS_MESSAGE);
            }
        } else if (this.failMessage != null && this.failMessage.trim().length() > 0) {
            html.append(this.failMessage);
        } else if (this.failMessage == null) {
            html.append(SwingSummaryWidgetImpl.DEFAULT_FAIL_MESSAGE);
        }

        //parameters
        if (this.parameters != null && this.parameters.size() > 0) {
            // The options section is built only for a non-null, non-empty list; each parameter
            // becomes one table row with its label in bold and its value in italics.
            html.append("<br /><h3>").append(I18N.getLocalizedString(ApplicationI18NKeyType.SWINGSUMMARYWIDGET_OPTIONS_CAPTION)).append("</h3>");
            html.append("<table border=\"0\">");
            for (final AbstractSuiteParameterInformation<?> parameter : this.parameters) {
                html.append("<tr><td style=\"padding-right:10px\">");
                html.append("<strong>-&nbsp;");
                html.append(parameter.getLabel());
                html.append(":</strong>");
                html.append("</td><td><em>");
                switch (parameter.getType()) {
                    case ACTIVATE:
                        // The value's string form is parsed with Boolean.valueOf, so only "true"
                        // in any letter case counts as active and every other value shows as
                        // inactive.
                        if (Boolean.valueOf(parameter.getCurrentValue().toString())) {
                            html.append(I18N.getLocalizedString(ApplicationI18NKeyType.SWINGSUMMARYWIDGET_ACTIVE));
                        } else {
                            html.append(I18N.getLocalizedString(ApplicationI18NKeyType.SWINGSUMMARYWIDGET_INACTIVE));
                        }
                        break;
                    case SELECTION:
                        // Selection parameters show their human-readable value instead of the raw
                        // current value.
                        html.append(parameter.getHumanReadableValue());
                        break;
                    default:
                        // Any other type appends the current value through
                        // StringBuilder.append(Object), which gives its toString form, or "null"
                        // when the value is null.
                        html.append(parameter.getCurrentValue());
                        break;
                }
                html.append("</em></td></tr>");
            }
            html.append("</table>");
        }
        html.append("<br /></body></html>");

        // The whole page is concatenated into the message string before the logger checks whether
        // trace is enabled.
        SwingSummaryWidgetImpl.LOGGER.trace("Widget html-content:\n" + html.toString());
        return html.toString();
    }

    @Override
    public final void setSuccessMessage(final String message) {
        reassureUIThread();

        // A null message throws NullPointerException before the field changes; an empty string is
        // accepted and then suppresses the message text entirely.
        this.successMessage = Preconditions.checkNotNull(message, "missing success message");
        this.textContentPnl.setText(getHTMLText());
    }

    @Override
    public final void setFailMessage(final String message) {
        reassureUIThread();

        this.failMessage = Preconditions.checkNotNull(message, "missing fail message");
        this.textContentPnl.setText(getHTMLText());
    }

    @Override
    public final void setParameters(final List<AbstractSuiteParameterInformation<?>> parameters) {
        reassureUIThread();

        // Stores the list without re-rendering; the table shows up only when one of the other
        // setters next calls getHTMLText.
        this.parameters = parameters;
    }

}
