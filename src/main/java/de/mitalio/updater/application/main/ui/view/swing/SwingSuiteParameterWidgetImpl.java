/*
 * Builds and runs a Swing form for editing suite parameters. initForm lays out a caption, then for
 * each parameter a caption and description row with a checkbox, combo box or text field, and
 * registers each input by parameter identifier. Each input gets its own
 * ParameterUIComponentListener, which turns edits into values and passes them to updateParameter.
 * updateParameter asks the presenter whether the value is valid, records the answer per
 * identifier, colors the input's border and tells the presenter that validity changed. isFormValid
 * reads the recorded answers and lockForm disables the registered inputs; most methods first call
 * reassureUIThread.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.SuiteParameterWidget;
import de.mitalio.updater.utils.AbstractSuiteParameterInformation;
import de.mitalio.updater.utils.SelectionSuiteParameterInformation;
import de.mitalio.updater.utils.SuiteParameterType;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The suite parameter {@link AbstractSwingWidget swing widget}. See the {@link SuiteParameterWidget} for further details.
 *
 */
final class SwingSuiteParameterWidgetImpl extends AbstractSwingWidget<SuiteParameterWidget.Presenter> implements SuiteParameterWidget {
    /**
     * Pixel widths for the empty borders built in the constructor and initForm, each named after
     * its value.
     */
    private static final int BORDER_WIDTH_50 = 50;
    private static final int BORDER_WIDTH_0 = 0;
    private static final int BORDER_WIDTH_15 = 15;
    private static final int BORDER_WIDTH_5 = 5;
    private static final int BORDER_WIDTH_3 = 3;
    private static final int BORDER_WIDTH_8 = 8;


    /**
     * Combo box item that pairs a display label with the selection key kept as its value; equality
     * and hash use both, so two items with the same label but different keys are distinct.
     */
    private static final class LabeledValue implements Map.Entry<String, Object> {

        private String label;
        private Object value;

        public void setLabel(final String label) {
            this.label = label;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public Object setValue(final Object value) {
            this.value = value;
            return this.value;
        }

        /**
         * JComboBox's default renderer shows toString, so the list displays the label while the
         * key stays hidden in the value.
         */
        @Override
        public String toString() {
            return this.label;
        }

        @Override
        public String getKey() {
            return this.label;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.label, this.value);
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final LabeledValue other = (LabeledValue) obj;
            return Objects.equals(this.label, other.label) && Objects.equals(this.value, other.value);
        }

    }

    /**
     * Bound to exactly one parameter and attached to that parameter's input; text document events
     * are only accepted for TEXT parameters and item events only for ACTIVATE or SELECTION, so any
     * other pairing throws IllegalStateException from checkState.
     */
    private final class ParameterUIComponentListener implements DocumentListener, ItemListener {

        private final AbstractSuiteParameterInformation<?> parameter;

        public ParameterUIComponentListener(final AbstractSuiteParameterInformation<?> suiteParameterInformation) {
            Preconditions.checkNotNull(suiteParameterInformation, "Missing parameter definition.");
            this.parameter = suiteParameterInformation;
            reassureUIThread();
        }

        /**
         * Each of the three document callbacks does the same thing: it forwards the complete
         * current text, whatever kind of change fired the event.
         */
        @Override
        public void removeUpdate(final DocumentEvent event) {
            reassureUIThread();
            Preconditions.checkState(this.parameter.getType().equals(SuiteParameterType.TEXT),
                    "Only text parameters should can be handled by this method but {} was given", this.parameter.getType());
            try {
                // Reads the whole document from offset 0 to its length, so the value is the full
                // field content, not the change; typing "0" after "808" sends "8080".
                updateParameter(this.parameter, event.getDocument().getText(0, event.getDocument().getLength()));
            } catch (final BadLocationException e) {
                LOGGER.error("Failed to retrieve parameter text.", e);
            }
        }

        @Override
        public void insertUpdate(final DocumentEvent event) {
            reassureUIThread();
            Preconditions.checkState(this.parameter.getType().equals(SuiteParameterType.TEXT),
                    "Only text parameters should can be handled by this method but {} was given", this.parameter.getType());
            try {
                updateParameter(this.parameter, event.getDocument().getText(0, event.getDocument().getLength()));
            } catch (final BadLocationException e) {
                LOGGER.error("Failed to retrieve parameter text.", e);
            }
        }

        @Override
        public void changedUpdate(final DocumentEvent event) {
            reassureUIThread();
            Preconditions.checkState(this.parameter.getType().equals(SuiteParameterType.TEXT),
                    "Only text parameters should can be handled by this method but {} was given", this.parameter.getType());
            try {
                updateParameter(this.parameter, event.getDocument().getText(0, event.getDocument().getLength()));
            } catch (final BadLocationException e) {
                LOGGER.error("Failed to retrieve parameter text.", e);
            }
        }

        @Override
        public void itemStateChanged(final ItemEvent e) {
            reassureUIThread();
            Preconditions.checkState(this.parameter.getType().equals(SuiteParameterType.ACTIVATE) || this.parameter.getType().equals(SuiteParameterType.SELECTION),
                    "Only activate or selection parameters should can be handled by this method but {} was given", this.parameter.getType());
            // ACTIVATE maps the checkbox state to a Boolean: SELECTED gives true and DESELECTED
            // gives false.
            if (this.parameter.getType().equals(SuiteParameterType.ACTIVATE)) {
                updateParameter(this.parameter, (e.getStateChange() == ItemEvent.SELECTED));
            } else {
                // SELECTION
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    Preconditions.checkArgument(e.getItem() instanceof LabeledValue, "Expected selectable item to be instance of {} but found {}",
                            AbstractSuiteParameterInformation.class, e.getItem().getClass());
                    final LabeledValue element = (LabeledValue) e.getItem();
                    // Sends the selection key stored as the item's value, not the visible label.
                    updateParameter(this.parameter, (String) element.getValue());
                }
            }

        }

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(SwingSuiteParameterWidgetImpl.class);

    private static final int VERTICAL_STRUT_HIGHT = 20;

    private static final int ICON_TEXT_GAP = 10;

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 2421904946374825461L;

    /**
     * Built once when the class loads, from the theme's color: a one-pixel matte border on all
     * four sides for text fields until their first edit replaces it.
     */
    private static final Border TEXT_FIELD_BORDER = BorderFactory.createMatteBorder(1, 1, 1, 1,
            (Color) ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_BLACK_TRANSPARENT));

    /**
     * Holds the heading at NORTH and the parameter grid at CENTER; the whole panel sits inside a
     * themed scroll pane.
     */
    private final JPanel contentPanel;

    /**
     * The panel containing the parameters.
     */
    private final JPanel parameterPanel;

    /**
     * Gets an entry only when a parameter's value is pushed through updateParameter, so untouched
     * parameters have no entry; cleared on every initForm.
     */
    private final Map<String, Boolean> validityByParameterIdentfier = new HashMap<>();

    /**
     * Insertion order follows the parameter list, which lets setInitialFocus treat the first value
     * as the first parameter's input.
     */
    private final Map<String, JComponent> parameterComponents = new LinkedHashMap<>();

    /**
     * Creates this swing proxy.
     *
     * @param display
     *            the parent display of this swing proxy
     */
    public SwingSuiteParameterWidgetImpl(final Display display) {
        super(display);
        reassureUIThread();

        // Fifteen pixels of empty space above the widget and none on the other sides.
        this.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_15, BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_0));

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createLineBorder(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_SILVER)));
        panel.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
        this.setLayout(new BorderLayout());

        final JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_5, BORDER_WIDTH_5, BORDER_WIDTH_50, BORDER_WIDTH_5));
        innerPanel.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
        panel.add(innerPanel, BorderLayout.CENTER);
        // Placed at NORTH so the framed panel takes its preferred height instead of filling the
        // widget.
        this.add(panel, BorderLayout.NORTH);

        this.contentPanel = new JPanel(new BorderLayout());
        final String caption = "<html><style>body{font-family:helvetica; font-size:14pt;}</style>" + "<body><h2>Konfiguration</h2></body></html>";
        final JLabel captionLbl = new JLabel(caption);
        captionLbl.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_0, BORDER_WIDTH_5, BORDER_WIDTH_0, BORDER_WIDTH_0));
        this.contentPanel.add(captionLbl, BorderLayout.NORTH);

        this.parameterPanel = new JPanel();
        // Two-column grid: column 0 holds each caption with its input, column 1 holds the
        // description.
        this.parameterPanel.setLayout(new MigLayout("", "[][]"));
        final JPanel parameterPanelWrapper = new JPanel(new BorderLayout());
        // At WEST the grid keeps its preferred width instead of stretching across the content
        // panel.
        parameterPanelWrapper.add(this.parameterPanel, BorderLayout.WEST);
        this.contentPanel.add(parameterPanelWrapper, BorderLayout.CENTER);

        final JScrollPane scrollPane = ThemeFactory.getInstance().getThemeManager().createMITALIOScrollPane(this.contentPanel);
        innerPanel.add(scrollPane, BorderLayout.CENTER);

    }

    /**
     * Casts newValue to T unchecked; the listener supplies a Boolean for ACTIVATE and a String for
     * TEXT and SELECTION. With no presenter set, nothing is recorded and no border changes.
     */
    @SuppressWarnings("unchecked")
    private <T> void updateParameter(final AbstractSuiteParameterInformation<T> parameter, final Object newValue) {
        reassureUIThread();
        LOGGER.trace("New value for {}: {}", parameter, newValue);
        if (getPresenter() != null) {
            // The input was registered in initForm before its listener was attached, so the lookup
            // finds the component whose edit fired the call.
            final JComponent component = this.parameterComponents.get(parameter.getIdentifier());

            final boolean valid = getPresenter().setParameterValue(parameter, (T) newValue);
            this.validityByParameterIdentfier.put(parameter.getIdentifier(), valid);

            // Silver border for a valid value, red for an invalid one; for text fields this
            // replaces TEXT_FIELD_BORDER after the first edit.
            if (valid) {
                component.setBorder(
                        BorderFactory.createLineBorder(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_SILVER)));
            } else {
                component
                        .setBorder(BorderFactory.createLineBorder(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_RED)));
            }
            // Called after the map is updated, so a presenter that calls isFormValid from here
            // sees the new answer.
            getPresenter().notfyValidityUpdate();
        }
    }

    @Override
    public void initForm(final List<AbstractSuiteParameterInformation<?>> parameters) {
        Preconditions.checkNotNull(parameters, "missing parameters to display");
        reassureUIThread();
        // Clears the grid and both maps so a repeated call rebuilds the form from scratch.
        this.parameterPanel.removeAll();
        this.validityByParameterIdentfier.clear();
        this.parameterComponents.clear();

        // One label instance shared by all checkbox rows; Swing moves a component that is added
        // again, so it ends up in the cell of the last ACTIVATE row.
        final JLabel emptylabel = new JLabel("<html><body><p style='padding-bottom:3px; font-weight:bold'></p></body></html>");

        // The heading takes row 0 and row 1 stays empty; each parameter uses captionRow for its
        // content and the next row for spacing, so the first parameter uses rows 2 and 3 and the
        // second uses rows 4 and 5.
        int captionRow = 2;
        int spacerRow = captionRow + 1;

        final String portsConfigCaption = "<html>" + "<body><h3>Port-Konfigurationen:</h3><p style='font-size:11px'>"
                + " Falls einer oder mehrere der folgenden Ports bei Ihnen bereits durch eine Applikation belegt sind, k&ouml;nnen Sie diese Ports jeweils auf "
                + " <br /> einen anderen Port umkonfigurieren." + " Geben Sie dazu in das entsprechende Textfeld einen freien Port ein."
                + "</p><br /><p style='font-size:11px'>"
                + "Die umkonfigurierten Ports werden solange verwendet, bis Sie diese in einem sp&auml;teren Update-Vorgang wieder neu konfigurieren."
                + " <br /></p></body></html>";
        final JLabel portsConfigCaptionLbl = new JLabel(portsConfigCaption);
        final JPanel portsConfigCaptionPanel = new JPanel(new BorderLayout());
        portsConfigCaptionPanel.add(portsConfigCaptionLbl, BorderLayout.NORTH);
        portsConfigCaptionPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_8));
        // span 2 lets the port heading cover both grid columns.
        this.parameterPanel.add(portsConfigCaptionPanel, "span 2");
        for (final AbstractSuiteParameterInformation<?> parameter : parameters) {
            final JTextPane description = new STextPane();
            // Description and caption are inserted into HTML as they are, so any markup they
            // contain is rendered.
            description.setText("<html><body><p style='font-size:11px'>" + parameter.getDescription() + "</p></body></html>");

            final JLabel label = new JLabel("<html><body>" + parameter.getCaption() + "</body></html>");
            final JPanel helperPanel = new JPanel(new BorderLayout());
            helperPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_8));
            helperPanel.add(label, BorderLayout.NORTH);
            this.parameterPanel.add(helperPanel, "cell 0 " + captionRow + ", aligny top, growx");

            final JPanel descPanel = new JPanel(new BorderLayout());
            descPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_0));

            final JLabel dummyLabel = new JLabel();
            // The empty label only adds three pixels above the description.
            dummyLabel.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_3, BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_0));

            descPanel.add(dummyLabel, BorderLayout.NORTH);
            descPanel.add(description, BorderLayout.SOUTH);
            this.parameterPanel.add(descPanel, "cell 1 " + captionRow + ", aligny top");

            switch (parameter.getType()) {
            case ACTIVATE: {
                final JCheckBox checkbox = new JCheckBox();
                // Registered before the listener is attached, so updateParameter can find the
                // component once events start.
                this.parameterComponents.put(parameter.getIdentifier(), checkbox);
                checkbox.setText(parameter.getLabel());
                checkbox.setFocusPainted(true);
                checkbox.setIconTextGap(ICON_TEXT_GAP);
                checkbox.setVerticalAlignment(SwingConstants.TOP);
                checkbox.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

                // The listener is attached before setSelected, so a checked initial value fires
                // itemStateChanged and pushes true to the presenter; an unchecked box fires
                // nothing.
                checkbox.addItemListener(new ParameterUIComponentListener(parameter));

                boolean checked = false;
                try {
                    // Converts through String.valueOf then Boolean.valueOf: "true" in any case
                    // gives true, while "yes", "1" or a null value give false.
                    checked = Optional.ofNullable(parameter.getCurrentValue()).map(String::valueOf).map(Boolean::valueOf).orElse(false).booleanValue();
                } catch (final ClassCastException cce) {
                    LOGGER.error("Invalid default value for {}: {}", parameter, parameter.getDefaultValue());
                }
                checkbox.setSelected(checked);
                this.parameterPanel.add(emptylabel, "cell 0 " + captionRow);
                helperPanel.add(checkbox, BorderLayout.SOUTH);
                break;
            }
            case SELECTION: {
                final boolean isSelectionParameter = (parameter instanceof SelectionSuiteParameterInformation);
                Preconditions.checkArgument(isSelectionParameter, "Expected %s to be instance of %s", parameter, SelectionSuiteParameterInformation.class);
                // Selection values map each key to the label shown for it.
                final SelectionSuiteParameterInformation castedParameter = (SelectionSuiteParameterInformation) parameter;
                final Map<String, String> selectionsMap = castedParameter.getSelectionValues();
                // The array is filled in the map's iteration order, which becomes the order of the
                // combo entries.
                final LabeledValue[] comboContent = new LabeledValue[selectionsMap.size()];
                int index = 0;
                LabeledValue initialValue = null;
                for (final String value : selectionsMap.keySet()) {
                    comboContent[index] = new LabeledValue();
                    comboContent[index].setValue(value);
                    comboContent[index].setLabel(selectionsMap.get(value));

                    // The entry whose key equals the current value becomes the initial choice; if
                    // no key matches, initialValue stays null and the first entry remains
                    // selected.
                    if (value.equals(castedParameter.getCurrentValue())) {
                        initialValue = comboContent[index];
                    }
                    index++;
                }
                final JComboBox<?> combo = new JComboBox<>(comboContent);
                this.parameterComponents.put(parameter.getIdentifier(), combo);
                // JComboBox already selects the first entry at construction, before this listener
                // exists; the later setSelectedItem fires SELECTED and pushes the value only when
                // the initial entry differs from the first one.
                combo.addItemListener(new ParameterUIComponentListener(parameter));
                if (initialValue != null) {
                    combo.setSelectedItem(initialValue);
                }
                helperPanel.add(combo, BorderLayout.SOUTH);

                break;
            }
            default: {
                // Starts with the current value as text, or an empty string for null; the listener
                // is added afterwards, so this initial text is not sent to the presenter.
                final JTextField textfield = new JTextField(Optional.ofNullable(parameter.getCurrentValue()).map(String::valueOf).orElse(""));
                this.parameterComponents.put(parameter.getIdentifier(), textfield);
                textfield.setBorder(TEXT_FIELD_BORDER);
                textfield.getDocument().addDocumentListener(new ParameterUIComponentListener(parameter));

                // Minimum and maximum are fixed to the preferred size computed from the initial
                // text, so the field width follows that text.
                textfield.setMaximumSize(textfield.getPreferredSize());
                textfield.setMinimumSize(textfield.getPreferredSize());

                helperPanel.add(textfield, BorderLayout.SOUTH);

            }
            }

            final Component verticalStrut = Box.createVerticalStrut(VERTICAL_STRUT_HIGHT);

            // The constraint places the strut at column 0 of spacerRow, spanning two columns and
            // one row, to separate parameter blocks vertically.
            this.parameterPanel.add(verticalStrut, "cell 0 " + spacerRow + " 2 1");

            // Advances by two rows per parameter, one for content and one for the spacer.
            captionRow += 2;
            spacerRow = captionRow + 1;

        }

        // With parameters, the form is repainted and the first input is focused; an empty list
        // hides the whole widget instead.
        if (parameters.size() > 0) {
            repaintEntirely();
            setInitialFocus();
        } else {
            LOGGER.info("Hide " + this + ", because there are no suite parameters");
            setVisible(false);
        }

    }


    /**
     * Disables every registered input and then moves focus to the widget itself, so focus does not
     * stay on a disabled field.
     */
    @Override
    public void lockForm() {
        reassureUIThread();
        for (final JComponent component2lock : parameterComponents.values()) {
            component2lock.setEnabled(false);
        }
        this.requestFocusInWindow();
    }

    /**
     * Focuses the input of the first parameter, relying on the insertion order of
     * parameterComponents; returns at once when the form has no inputs.
     */
    private void setInitialFocus() {
        reassureUIThread();
        if ((this.parameterComponents == null) || this.parameterComponents.isEmpty()) {
            return;
        }
        final JComponent component = this.parameterComponents.values().iterator().next();
        if (component != null) {
            component.requestFocusInWindow();
        }
    }

    /**
     * Returns false as soon as any recorded answer is false; with no recorded answers, such as
     * before any edit, the form counts as valid.
     */
    @Override
    public boolean isFormValid() {
        for (final Boolean b : this.validityByParameterIdentfier.values()) {
            boolean valid = b.booleanValue();
            if (!valid) {
                return false;
            }
        }
        return true;
    }

}
