/*
 * Swing widget that shows a suite's description text inside a white, silver-bordered panel laid
 * out with MigLayout. The constructor builds the panel once. Each call to
 * displaySuiteMetaProperties adds a new text pane to cell 0 0 without removing earlier ones,
 * scrolls to the top and repaints.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.SuiteMetaPropertiesWidget;
import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

final class SwingSuiteMetaPropertiesWidgetImpl extends AbstractSwingWidget<SuiteMetaPropertiesWidget.Presenter> implements SuiteMetaPropertiesWidget {

    private static final long serialVersionUID = -3058783193836753414L;

    /**
     * Receives one text pane per displaySuiteMetaProperties call.
     */
    private final JPanel contentPanel;

    public SwingSuiteMetaPropertiesWidgetImpl(final Display display) {
        super(display);
        reassureUIThread();

        /*
         * Insets (top,left,bottom,right), column and row constraints
         */
        contentPanel = new JPanel(new MigLayout("insets 0 10 10 10", "[left]", "[top]"));
        contentPanel.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
        contentPanel.setBorder(BorderFactory.createLineBorder(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_SILVER)));
        add(contentPanel, BorderLayout.CENTER);

    }

    @Override
    public void displaySuiteMetaProperties(final SuiteInformation suite) {
        reassureUIThread();

        // disableCaretUpdate is called on the new pane before any text is set.
        final STextPane descriptionPane = new STextPane().disableCaretUpdate();

        // An absent description is shown as empty text through or("").
        descriptionPane.setText(suite.getSuiteDescription().or(""));
        contentPanel.add(descriptionPane, "cell 0 0, growx, growy, aligny top");

        // Scroll back that the top is always visible
        contentPanel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));

        // Repaints after the pane is added, so the new description becomes visible.
        repaintEntirely();

    }
}
