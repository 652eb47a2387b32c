/*
 * A free-text suite parameter whose value can be limited by regular expressions: with patterns
 * present, a value is valid when it fully matches at least one of them.
 */
package de.mitalio.updater.utils;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

final class TextSuiteParameterInformation extends AbstractSuiteParameterInformation<String> implements Validator<String> {

	private final Collection<Pattern> patterns;

	TextSuiteParameterInformation(final String identifier, final String label, final String caption, final String description, final String defaultValue, Collection<Pattern> patterns) {
		super(identifier, SuiteParameterType.TEXT, label, caption, description, defaultValue);
		// Copies the patterns into an immutable list, so later changes to the caller's collection
		// have no effect; a null collection or a null element throws.
		this.patterns = ImmutableList.copyOf(Preconditions.checkNotNull(patterns, "missing patterns"));
		// With no patterns this constructor registers no validator, so the text is not restricted
		// here; with patterns, null is never valid.
		if (!patterns.isEmpty()) {
			setValidator(this);
		}
	}

	@Override
	public final String getHumanReadableValue() {
		return getCurrentValue();
	}

	@Override
	public final boolean validate(@Nullable final String o) {
		if (o == null) {
			return false;
		}
		for (Pattern pattern : patterns) {
			// matches needs the whole string to match: the pattern "[0-9]+" accepts "42" but not
			// "a42"; the first matching pattern ends the search.
			if (pattern.matcher(o).matches()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected MoreObjects.ToStringHelper toStringHelper() {
		return super.toStringHelper().add("patterns", patterns);
	}

	@Override
	protected String valueAsString(final String v) {
		return v;
	}

	@Override
	protected String stringAsValue(final String s) {
		return s;
	}
}
