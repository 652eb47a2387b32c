/*
 * Builds the Swing panel where the user picks which update content to install and may decline data
 * transmission, and keeps that panel in step with a presenter. The constructor stacks two
 * sub-panels made by the create methods, which also fill the combo, description and icon fields
 * that later calls rely on. displayParameters sets the checkbox, fills the combo from the bundle's
 * non-passive elements and applies the first one. Each later combo selection goes through
 * selectSuiteBundleElement, which updates description, border, icon and agreement panel and
 * reports the choice to the presenter, while checkbox toggles reach the presenter through an item
 * listener.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import de.mitalio.updater.application.main.suitebundles.SuiteBundle;
import de.mitalio.updater.application.main.suitebundles.SuiteBundleElement;
import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.UpdaterParameterWidget;
import de.mitalio.updater.utils.HTMLUtils;
import de.mitalio.updater.utils.ui.ThemeManager;
import de.mitalio.utils.OSType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

final class SwingUpdaterParameterWidgetImpl extends AbstractSwingWidget<UpdaterParameterWidget.Presenter> implements UpdaterParameterWidget {

	/** The serial version UID. */
	private static final long serialVersionUID = -5318120307295879673L;

	/**
	 * One-pixel frame drawn around the description area while the selected element is enabled; the
	 * error variant below replaces it for elements that are not enabled.
	 */
	private static final Border TEXT_FIELD_BORDER = BorderFactory.createMatteBorder(1, 1, 1, 1,
			(Color) ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_BLACK_TRANSPARENT));
	private static final Border TEXT_FIELD_ERROR_BORDER = BorderFactory.createMatteBorder(1, 1, 1, 1,
			(Color) ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_RED));

	/**
	 * Upper size of the suite combo in pixels; with its 5-pixel left and right gaps the 310 adds
	 * up to the fixed 320-pixel left column it sits in.
	 */
	private static final int MAX_COMBOBOX_WIDTH = 310;
	private static final int MAX_COMBOBOX_HEIGHT = 32;

	/**
	 * Loaded from the classpath once per instance and shown beside the combo only while the
	 * selected element is not enabled.
	 */
	private final ImageIcon disabledIcon = new ImageIcon(getClass().getResource("/icons/dialog-error.png"));

	@VisibleForTesting
	final JCheckBox uploadAgreementDecline = new JCheckBox();
	private final JPanel sendbackAgreementPanel;
	private final JPanel suiteBundlePanel;
	private JLabel suiteDescription;
	private JComboBox<String> suiteCombo;
	private JPanel descriptionBorderPanel;
	private JLabel disableLabelIcon;

	/**
	 * Instantiates a new swing parameter widget impl.
	 * 
	 */
	public SwingUpdaterParameterWidgetImpl(final Display display, final OSType currentOs) {
		super(Preconditions.checkNotNull(display, "missing display"));
		Preconditions.checkNotNull(currentOs, "missing current os information");

		this.reassureUIThread();
		this.setOpaque(true);
		this.setLayout(new MigLayout("wrap 1, insets 0", "", ""));
		this.setBorder(BorderFactory.createLineBorder(
				ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.CHARLY_SILVER)));
		this.setBackground(
				ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));

		// The create methods also assign suiteCombo, suiteDescription, descriptionBorderPanel and
		// disableLabelIcon, so they must run here before displayParameters can use those fields.
		this.suiteBundlePanel = this.createSuiteBundlePanel();
		this.add(this.suiteBundlePanel, "growx");
		this.sendbackAgreementPanel = this.createSendbackAgreementPanel();
		this.add(this.sendbackAgreementPanel, "growx, gapbottom 20");
	}

	final JPanel createSuiteBundlePanel() {
		this.reassureUIThread();

		// Two columns: a fixed 320-pixel column for combo and warning icon, and a filling column
		// for the description; wrap 2 starts a new row after every second cell.
		final JPanel contentPanel = new JPanel(
				new MigLayout("insets 0 10 10 10, wrap 2, fill", "[320:320:320][fill]", "[top]"));
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setOpaque(true);

		final JLabel introduction = new JLabel(HTMLUtils
				.renderTextInValidHtml("<h2>Update-Inhalte</h2>" + "<p>Wir haben bereits das aktuelle Update für Sie ausgewählt. "
						+ "Bei Bedarf können Sie diese Auswahl ändern.</p>"));
		// Spanning both columns puts the left panel and the description panel side by side on the
		// next row.
		contentPanel.add(introduction, new CC().spanX(2).grow());

		final JPanel leftPanel = new JPanel(new MigLayout(new LC().insets("0").wrapAfter(1).fill(),
				new AC().grow().align("center"), new AC().align("top", 0, 1)));
		leftPanel.setBackground(Color.WHITE);
		leftPanel.setOpaque(true);

		this.suiteCombo = new JComboBox<String>();
		this.suiteCombo.setMaximumSize(new Dimension(MAX_COMBOBOX_WIDTH, MAX_COMBOBOX_HEIGHT));
		leftPanel.add(this.suiteCombo, new CC().growX().gapTop("5").gapLeft("5").gapRight("5"));

		this.disableLabelIcon = new JLabel();
		leftPanel.add(this.disableLabelIcon, new CC().alignX("center"));

		this.descriptionBorderPanel = new JPanel(new MigLayout("insets 5, fill", "[fill]", "[fill]"));
		this.descriptionBorderPanel.setOpaque(true);
		this.descriptionBorderPanel.setBackground(
				ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
		this.suiteDescription = new JLabel("");
		this.suiteDescription.setOpaque(true);
		this.suiteDescription.setBackground(
				ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));
		this.suiteDescription.setVerticalTextPosition(SwingConstants.TOP);
		this.suiteDescription.setVerticalAlignment(SwingConstants.TOP);

		// A fixed 110-pixel height keeps the layout steady when descriptions differ in length, and
		// a zero minimum width lets the label shrink instead of widening the panel.
		this.descriptionBorderPanel.add(this.suiteDescription, new CC().height("110").grow().minWidth("0"));

		contentPanel.add(leftPanel, new CC().grow());
		contentPanel.add(this.descriptionBorderPanel, new CC().grow().gapTop("5"));

		return contentPanel;
	}

	final JPanel createSendbackAgreementPanel() {
		this.reassureUIThread();

		this.uploadAgreementDecline.setText("Ich stimme der Übermittlung von Daten nicht zu.");
		this.uploadAgreementDecline.setBorder(new EmptyBorder(5, 5, 5, 7));
		// Fires whenever the selected state flips, including through the setSelected calls in
		// displayParameters, so the presenter also hears about programmatic changes.
		this.uploadAgreementDecline.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				SwingUpdaterParameterWidgetImpl.this.getPresenter()
						.changeUploadAgreementDecline(e.getStateChange() == ItemEvent.SELECTED);
			}
		});

		final JPanel contentPanel = new JPanel(
				new MigLayout("insets 10 10 10 10, wrap 2, fill", "[::320][fill]", "[top]"));
		// Transparent, so the widget's own background shows through.
		contentPanel.setOpaque(false);

		contentPanel.add(
				new JLabel(
						HTMLUtils.renderTextInValidHtml("<h2>Hinweis zur Datenübermittlung "
								+ "(setzt eine Internetverbindung voraus)</h2>"
								+ "<p>Wir wollen unseren Kundenservice stetig verbessern – auch in Bezug auf unsere Updates. "
								+ "Daher übermittelt der charly-Updater während des Update-Vorgangs Ihre charly-Seriennummer "
								+ "zusammen mit technischen Informationen "
								+ "(verwendeter Server und Betriebssystem, Ihre Version von charly und des charly-Java-Servers, "
								+ "Status des Update-Verlaufs) verschlüsselt an die Exemplar AG. "
								+ "Auf diese Weise können wir bei Bedarf schneller reagieren und auf Ihre Fragen "
								+ "zum Update eingehen.<br />Falls Sie keine Übermittlung von Daten wünschen, "
								+ "setzen Sie bitte den Haken bei \"Ich stimme der Übermittlung von Daten nicht zu\"."
								+ "</p>", false)),
				"gapbottom 5, span 2, wrap");

		contentPanel.add(this.uploadAgreementDecline, "wrap");

		return contentPanel;
	}

	@Override
	public final void displayParameters(final boolean uploadAgreementDecline, final SuiteBundle suiteBundle) {

		Preconditions.checkNotNull(suiteBundle, "missing suite bundle");
		// An empty bundle is rejected up front; a bundle whose elements are all passive still
		// passes, leaving the combo empty and nothing applied.
		Preconditions.checkArgument(suiteBundle.getElements().size() > 0, "size of suite bundle must be > 0");
		this.reassureUIThread();

		// Send back agreement
		if (uploadAgreementDecline) {
			this.uploadAgreementDecline.setSelected(true);
		} else {
			this.uploadAgreementDecline.setSelected(false);
		}
		this.uploadAgreementDecline.requestFocusInWindow();

		// handle potential listing actions
		if (this.suiteCombo.getItemCount() > 0) {
			this.suiteCombo.removeAllItems();
		}

		// Maps combo positions to elements because passive elements are skipped and combo indices
		// no longer match bundle positions; elements [passive A, B, C] give 0 to B and 1 to C.
		final Map<Integer, SuiteBundleElement> elementByIndexInDropDown = Maps.newHashMap();
		for (final SuiteBundleElement elem : suiteBundle.getElements()) {
			if (!elem.isPassive()) {
				// Using the current map size as key numbers entries 0, 1, 2 in the same order as
				// the combo items are added.
				elementByIndexInDropDown.put(elementByIndexInDropDown.size(), elem);
				this.suiteCombo.addItem(elem.getLabel());
			}
		}

		// Resolves the newly selected combo index through the map and applies that element, then
		// repaints the whole widget.
		this.suiteCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (e.getSource() instanceof JComboBox) {
					final JComboBox<?> combo = (JComboBox<?>) e.getSource();
					final int index = combo.getSelectedIndex();
					SwingUpdaterParameterWidgetImpl.this.selectSuiteBundleElement(suiteBundle, elementByIndexInDropDown.get(index));
				}
				SwingUpdaterParameterWidgetImpl.this.repaintEntirely();
			}
		});

		// The listener was attached after the items were added, so the initial entry at index 0 is
		// applied explicitly here.
		if (elementByIndexInDropDown.size() > 0) {
			this.selectSuiteBundleElement(suiteBundle, elementByIndexInDropDown.get(0));
		}
	}

	private void selectSuiteBundleElement(final SuiteBundle suiteBundle, final SuiteBundleElement sbe) {
		Preconditions.checkNotNull(suiteBundle, "missing suiteBundle");
		Preconditions.checkNotNull(sbe, "missing sbe");
		// Ensures only an element of the displayed bundle reaches the labels and the presenter.
		Preconditions.checkState(suiteBundle.getElements().contains(sbe), "%s is not contained in %s", sbe, suiteBundle);
		
		// change the label element
		this.suiteDescription.setText(sbe.isDisabled() ? sbe.getDisableDescription() : sbe.getDescription());

		// When the element is not enabled, both moving on and changing the data-transmission
		// choice are blocked.
		this.getPresenter().setContinueButtonEnabled(sbe.isEnabled());
		this.uploadAgreementDecline.setEnabled(sbe.isEnabled());
		this.getPresenter().selectSuiteBundleElement(sbe);

		if (sbe.isEnabled()) {
			this.descriptionBorderPanel.setBorder(TEXT_FIELD_BORDER);
			this.disableLabelIcon.setIcon(null);
		} else {
			this.descriptionBorderPanel.setBorder(TEXT_FIELD_ERROR_BORDER);
			this.disableLabelIcon.setIcon(this.disabledIcon);
		}
		
		// The agreement panel appears only for elements whose isSendBack is true.
		this.sendbackAgreementPanel.setVisible(sbe.isSendBack());
	}
}
