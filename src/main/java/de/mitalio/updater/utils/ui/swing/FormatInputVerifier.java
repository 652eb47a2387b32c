/*
 * Swing input verifier that accepts a text component when its text parses with a given Format.
 * verify can first strip pattern matches from the text and write the result back, then parses it.
 * On success it enables the dependent components and applies the valid border. On failure it
 * disables them and applies the invalid border.
 */
package de.mitalio.updater.utils.ui.swing;

import com.google.common.base.Preconditions;

import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Verifies inputs for given formats.
 */
public class FormatInputVerifier extends InputVerifier {

	private static final Logger LOGGER = LoggerFactory.getLogger(FormatInputVerifier.class);

	private final Format format;
	private final Pattern regexpr2strip;
	private final Border invalidBorder;
	private final Border validBorder;

	/**
	 * Copied from the constructor argument, so later changes to the caller's list have no effect;
	 * a null list leaves it empty.
	 */
	private final List<JComponent> components2deactivateIfInvalid = new ArrayList<>();

	public FormatInputVerifier(final Format format, final Pattern regexpr2strip, final Border validBorder, final Border invalidBorder, final List<JComponent> components2deactivateIfInvalid) {
		super();

		Preconditions.checkNotNull(format, "Missing format.");

		this.format = format;
		this.regexpr2strip = regexpr2strip;
		this.validBorder = validBorder;
		this.invalidBorder = invalidBorder;
		if (components2deactivateIfInvalid != null) {
			this.components2deactivateIfInvalid.addAll(components2deactivateIfInvalid);
		}
	}

	private void setComponentsEnabled(final boolean enabled) {
		for (final JComponent component : components2deactivateIfInvalid) {
			component.setEnabled(enabled);
		}
	}

	@Override
	public boolean verify(final JComponent input) {
		String text;
		Object parseResult;

		if (input instanceof JTextComponent) {
			final JTextComponent source = (JTextComponent) input;

			if (regexpr2strip != null) {
				// Stripping changes the field's text even when the input then fails to parse.
				text = source.getText().replaceAll(regexpr2strip.pattern(), "");
				LOGGER.trace("Stripped " + source.getText() + " to " + text + " using " + regexpr2strip);
				source.setText(text);
			}

			text = source.getText();

			// Format.parseObject(String) fails only when nothing at the start of the text parses,
			// so with a NumberFormat "12abc" yields 12 and passes.
			try {
				// parse input
				parseResult = format.parseObject(text);
				LOGGER.trace(text + " has been parsed to " + parseResult);

				// activate components
				setComponentsEnabled(true);

				// set border
				if (validBorder != null) {
					// A null border leaves the current border unchanged.
					input.setBorder(validBorder);
				}

				LOGGER.trace("Valid input for " + input + ": " + text);
				return true;
			} catch (final ParseException e) {
				// deactivate components
				setComponentsEnabled(false);

				// set border
				if (invalidBorder != null) {
					input.setBorder(invalidBorder);
				}

				LOGGER.trace("Invalid input for " + input + ": " + text);
				return false;
			}
		}
		// Non-text components are rejected without touching borders or dependent components.
		LOGGER.error("Unsupported input element: " + input.getClass().getSimpleName());
		return false;
	}
}
