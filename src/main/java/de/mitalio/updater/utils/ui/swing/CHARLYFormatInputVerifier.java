/*
 * Format verifier preset with theme borders: a one-pixel translucent black border for valid input
 * and a one-pixel red one for invalid input.
 */
package de.mitalio.updater.utils.ui.swing;

import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.Color;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class CHARLYFormatInputVerifier extends FormatInputVerifier {

	public CHARLYFormatInputVerifier(final ThemeManager theme, final Format format) {
		// No strip pattern, and an empty list of components to disable.
		this(theme, format, null, new ArrayList<>());
	}

	public CHARLYFormatInputVerifier(final ThemeManager theme, final Format format, final Pattern regexpr2strip) {
		this(theme, format, regexpr2strip, new ArrayList<>());
	}

	public CHARLYFormatInputVerifier(final ThemeManager theme, final Format format, final Pattern regexpr2strip, final List<JComponent> components2deactivateIfInvalid) {
		// The black border goes in the valid slot and the red one in the invalid slot.
		super(format, regexpr2strip,
				BorderFactory.createMatteBorder(1, 1, 1, 1, theme.<Color> getColor(ThemeManager.CHARLY_BLACK_TRANSPARENT)),
				BorderFactory.createMatteBorder(1, 1, 1, 1, theme.<Color> getColor(ThemeManager.CHARLY_RED)),
				components2deactivateIfInvalid);
	}
}
