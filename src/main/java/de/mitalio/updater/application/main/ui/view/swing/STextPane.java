/*
 * Configures a read-only HTML text pane in its constructor, honouring the component's display
 * properties and drawing no border. A static hyperlink listener opens activated links in the
 * desktop browser and logs a warning when the desktop or its browse action is unavailable.
 * disableCaretUpdate is an optional chained call that stops the caret from following document
 * changes.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enhanced version of {@link JTextPane} which shows non-editable HTML and opens activated links in the desktop browser.
 */
public class STextPane extends JTextPane {

    private static final long serialVersionUID = 3167021619418384337L;

    private static final Logger LOGGER = LoggerFactory.getLogger(STextPane.class);

    /**
     * Acts only on ACTIVATED events; ENTERED and EXITED events are ignored. A URI conversion
     * failure or a browse IOException is rethrown as an Error from inside the listener.
     */
    private static void browseToLinkOnActivation(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (Desktop.isDesktopSupported()) {
                final URI target;
                try {
                    target = event.getURL().toURI();
                } catch (URISyntaxException e) {
                    throw new Error("invalid url: " + event.getURL(), e);
                }

                LOGGER.debug("opening URL {}", target);

                final Desktop desktop = Desktop.getDesktop();

                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    try {
                        desktop.browse(target);
                    } catch (IOException e) {
                        throw new Error("failed to browse to " + target, e);
                    }
                } else {
                    LOGGER.warn("Desktop.Action.BROWSE is not supported! Therefore cannot browse to {}",
                            event.getURL());
                }
            } else {
                LOGGER.warn("Desktop is not supported! Therefore cannot browse to {}", event.getURL());
            }
        }
    }

    public STextPane() {
        // Makes HTML content use the component's own font and foreground where the markup does not
        // set them.
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        addHyperlinkListener(STextPane::browseToLinkOnActivation);
        setContentType("text/html");
        setEditable(false);
        setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Returns this so the call can be chained right after construction; a caret other than
     * DefaultCaret is left unchanged and only logged.
     */
    public STextPane disableCaretUpdate() {
        final Caret caret = getCaret();
        if (caret instanceof DefaultCaret) {
            ((DefaultCaret) caret).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        } else {
            LOGGER.warn("Could not set caret update policy for {}", caret);
        }
        return this;
    }
}
