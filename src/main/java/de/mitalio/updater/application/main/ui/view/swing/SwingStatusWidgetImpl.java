/*
 * Swing status bar with a continue button and two stacked progress bars: an overall bar that adds
 * up increments, and a transfer bar that shows one transfer's percentage and speeds. The
 * constructor builds the nested panels, and the presenter then drives the bars and the button
 * through the widget methods. Most methods first call reassureUIThread. The button disables itself
 * when clicked and stays disabled until the presenter calls enableContinueButton(true).
 * startProvision resets the transfer bar and delegates to progressProvision; completeProvision and
 * failProvision only replace its final text.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.StatusWidget;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SwingStatusWidgetImpl extends AbstractSwingWidget<StatusWidget.Presenter> implements StatusWidget {

    private static final int DIMENSION_HIGHT_20 = 20;

    private static final int DIMENSION_HIGHT_25 = 25;

    private static final int DIMENSION_WIDTH_60 = 60;

    /**
     * Used both as the fixed end value of the overall bar and as the default maximum of the
     * transfer bar.
     */
    private static final int COMPLETED_PROGRESS_VALUE = 100;

    private static final int BORDER_WIDTH_0 = 0;

    private static final int BORDER_WIDTH_5 = 5;

    private static final int BORDER_WIDTH_7 = 7;

    /**
     * Die Höhe der Statusanzeige in Pixeln.
     */
    private static final int DIMENSIO_HEIGHT_55 = 55;

    private static final long serialVersionUID = -4708972435594417120L;

    private static final Logger LOGGER = LoggerFactory.getLogger(SwingStatusWidgetImpl.class);

    /**
     * One static formatter shared by every instance, used to format both speed figures in
     * progressProvision.
     */
    @VisibleForTesting
    static final NumberFormat SPEED_FORMAT = new TransferSpeedFormatter();

    /**
     * Not final because createContinueButton assigns it during construction.
     */
    private JButton button;

    private final JProgressBar mainProgressBar = new JProgressBar();

    private final JProgressBar provisionProgressBar = new JProgressBar();

    final JButton getButton() {
        reassureUIThread();
        return this.button;
    }

    /**
     * Bietet eine Referenz auf den internen Progress Bar zu Inspektionszwecken an.
     * 
     * @return the mainProgressBar
     */
    final JProgressBar getMainProgressBar() {
        reassureUIThread();
        return this.mainProgressBar;
    }

    /**
     * Bietet eine Referenz auf den internen Progress Bar zu Inspektionszwecken an.
     * 
     * @return the provisionProgressBar
     */
    final JProgressBar getProvisionProgressBar() {
        reassureUIThread();
        return this.provisionProgressBar;
    }

    public SwingStatusWidgetImpl(final Display display) {
        super(display);

        reassureUIThread();

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createLineBorder(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_SILVER)));
        panel.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));

        // Fixes the preferred height of the whole widget to 55 px.
        setPreferredSize(new Dimension(-1, DIMENSIO_HEIGHT_55));
        setLayout(new BorderLayout());
        setOpaque(false);

        final JPanel rootPanel = new JPanel(new BorderLayout());
        rootPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_5, BORDER_WIDTH_5, BORDER_WIDTH_5, BORDER_WIDTH_5));
        rootPanel.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));

        final JPanel progressBarPanel = new JPanel(new BorderLayout());
        rootPanel.add(progressBarPanel, BorderLayout.CENTER);

        // The transfer bar lands above the overall bar because createProvisionProgressBar adds to
        // NORTH and createMainProgressBar adds to SOUTH, whatever order the two calls run in.
        createContinueButton(rootPanel);

        createMainProgressBar(progressBarPanel);

        createProvisionProgressBar(progressBarPanel);

        panel.add(rootPanel);

        add(panel);

    }

    protected final void createMainProgressBar(final JPanel panel) {
        reassureUIThread();

        final JPanel mainProgressBarPanel = new JPanel(new BorderLayout());
        mainProgressBarPanel.add(mainProgressBar, BorderLayout.NORTH);
        // The width is read from the target panel's preferred size at call time, so it depends on
        // what that panel already holds; the fixed 20 px height is what shapes the bar.
        mainProgressBar.setPreferredSize(new Dimension(panel.getPreferredSize().width, DIMENSION_HIGHT_20));
        mainProgressBar.setBorderPainted(false);
        mainProgressBar.setValue(0);
        // Placeholder text until setMainProcessValue or finishMainProcess replaces it.
        mainProgressBar.setString("0 %");
        mainProgressBar.setStringPainted(true);
        panel.add(mainProgressBarPanel, BorderLayout.SOUTH);
    }

    protected final void createProvisionProgressBar(final JPanel panel) {
        reassureUIThread();

        final JPanel provisionProgressBarPanel = new JPanel(new BorderLayout());
        provisionProgressBarPanel.add(provisionProgressBar, BorderLayout.SOUTH);
        provisionProgressBar.setPreferredSize(new Dimension(panel.getPreferredSize().width, DIMENSION_HIGHT_20));
        provisionProgressBar.setBorderPainted(false);
        provisionProgressBar.setValue(0);
        provisionProgressBar.setString("Bisher wurden keine Daten übertragen.");
        provisionProgressBar.setStringPainted(true);
        // The theme colour distinguishes the transfer bar from the overall bar.
        provisionProgressBar.setForeground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_SILVER_TRANSPARENT));
        panel.add(provisionProgressBarPanel, BorderLayout.NORTH);
    }

    protected final void createContinueButton(final JPanel panel) {
        reassureUIThread();
        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_7, BORDER_WIDTH_5, BORDER_WIDTH_7, BORDER_WIDTH_0));

        button = ThemeFactory.getInstance().getThemeManager().createMITALIOButton("Weiter");

        // Starts disabled; only enableContinueButton turns it on.
        button.setEnabled(false);
        button.setFocusable(true);
        // With traversal keys disabled, Tab and Shift-Tab reach the button as ordinary key events
        // instead of moving focus.
        button.setFocusTraversalKeysEnabled(false);
        button.setPreferredSize(new Dimension(DIMENSION_WIDTH_60, DIMENSION_HIGHT_25));
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                LOGGER.trace("presenter={}", getPresenter());
                // Disabling before the presenter is notified stops a second click from calling
                // continueButtonPressed again before the presenter re-enables the button.
                button.setEnabled(false);
                getPresenter().continueButtonPressed();
            }

        });

        buttonPanel.add(button, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.EAST);

    }

    @Override
    public final void enableContinueButton(final boolean enable) {
        reassureUIThread();
        this.button.setEnabled(enable);
    }

    @Override
    public final void focusContinueButton() {
        reassureUIThread();
        // Focus is requested only while the button is enabled; otherwise the call does nothing.
        if (this.button.isEnabled()) {
            this.button.requestFocusInWindow();
        }
    }

    @Override
    public final void setMainProcessValue(final Integer value, final String text) {
        reassureUIThread();
        // value is an increment, not an absolute value: at 30, a call with 25 gives 55. The
        // default model clamps to its maximum of 100, so 90 plus 20 shows 100. With null, only the
        // text changes.
        if (value != null) {
            final int newvalue = this.mainProgressBar.getValue() + value.intValue();
            LOGGER.debug("Setting value of progressbar from {} to {}", mainProgressBar.getValue(), newvalue);
            this.mainProgressBar.setValue(newvalue);
        }
        // The text always ends with the current bar value, for example "Prüfe - 55%".
        final String newtext = text + " - " + Integer.toString(this.mainProgressBar.getValue()) + "%";
        LOGGER.debug("Setting text of progressbar from '{}' to '{}'", mainProgressBar.getString(), newtext);
        this.mainProgressBar.setString(newtext);
    }

    @Override
    public final void finishMainProcess(final String label) {
        reassureUIThread();
        // Forces the bar to 100 whatever has been added so far, and uses the suffix " - 100 %".
        String newLabel = label + " - 100 %";
        LOGGER.debug("Setting value of progressbar from {} to 100 and text from '{}' to '{}' for completed main prcoess", mainProgressBar.getValue(),
                mainProgressBar.getString(), newLabel);
        this.mainProgressBar.setValue(COMPLETED_PROGRESS_VALUE);
        this.mainProgressBar.setString(newLabel);
    }

    @Override
    public final void changeLabelOfContinueButton(final String newLabel) {
        reassureUIThread();
        this.button.setText(newLabel);
    }

    private void resetUpperBoundaryOfProgressBar() {
        // Undoes any maximum above 100 that progressProvision set for an overshooting percentage.
        provisionProgressBar.setMaximum(COMPLETED_PROGRESS_VALUE);
    }

    @Override
    public void startProvision(final String label) {
        reassureUIThread();
        resetUpperBoundaryOfProgressBar();
        // A percentage of 0 leaves the percent part out of the text and shows both speeds as zero.
        progressProvision(0d, 0d, 0d, label);
    }

    @Override
    public void completeProvision(final double movingAverageBytesPerSecond, final double averageBytesPerSeconds, final String label) {
        reassureUIThread();
        // The speed arguments are not used; only the label reaches the completion text.
        resetUpperBoundaryOfProgressBar();

        provisionProgressBar.setValue(COMPLETED_PROGRESS_VALUE);
        final StringBuilder newtext = new StringBuilder();
        newtext.append("Übertragung von '");
        newtext.append(label);
        newtext.append("' abgeschlossen. ");

        provisionProgressBar.setString(newtext.toString());

    }

    @Override
    public void progressProvision(final double percentage, final double movingAverageBytesPerSecond, final double averageBytesPerSeconds, final String label) {
        reassureUIThread();
        // A negative percentage throws IllegalArgumentException before the bar is touched.
        Preconditions.checkArgument(percentage >= 0d, "percentage=%s should be >= 0", percentage);
        // The maximum grows with values above 100 so the value is not clamped. For 130.7, the
        // maximum and the value both become 130 and the text shows 131%; for 42.9, the maximum
        // stays 100, the value truncates to 42 and the text rounds to 43%.
        provisionProgressBar.setMaximum((int) Math.max(COMPLETED_PROGRESS_VALUE, percentage));
        provisionProgressBar.setValue((int) percentage);
        final StringBuilder newtext = new StringBuilder();
        newtext.append("Übertrage '");
        newtext.append(label);
        newtext.append("' ");
        // The percent part is shown only for positive percentages, so startProvision's 0 produces
        // just the label and the speeds.
        if (percentage > 0d) {
            newtext.append("- ");
            newtext.append(Math.round(percentage));
            newtext.append("% ");
        }
        // The result reads "Übertrage 'label' - 43% (Aktuell: x | Durchschnitt: y )".
        newtext.append("(Aktuell: ");
        newtext.append(SPEED_FORMAT.format(movingAverageBytesPerSecond));
        newtext.append(" | Durchschnitt: ");
        newtext.append(SPEED_FORMAT.format(averageBytesPerSeconds));
        newtext.append(" )");
        provisionProgressBar.setString(newtext.toString());

    }

    @Override
    public void failProvision(final String label) {
        // Only the text changes; the bar keeps its current value and maximum.
        final StringBuilder newtext = new StringBuilder();
        newtext.append("Übertragung von '");
        newtext.append(label);
        newtext.append("' ist gescheitert");

        provisionProgressBar.setString(newtext.toString());

    }

}
