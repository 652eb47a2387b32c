/*
 * A string suite parameter restricted to fixed choices: the map's keys are the valid values and
 * its values the text shown for them.
 */
package de.mitalio.updater.utils;

import java.util.Collections;
import java.util.Map;

public final class SelectionSuiteParameterInformation extends AbstractSuiteParameterInformation<String> implements Validator<String> {

	private final Map<String, String> selectionValues;

	SelectionSuiteParameterInformation(final String identifier, final String label, final String caption, final String description, final String defaultValue, final Map<String, String> selectionValues) {
		super(identifier, SuiteParameterType.SELECTION, label, caption, description, defaultValue);
		// A read-only view over the caller's map, so later changes to that map still show through.
		this.selectionValues = Collections.unmodifiableMap(selectionValues);
		// Registers itself as validator, so a value is valid only if it is a key of the map.
		setValidator(this);
	}

	@Override
	public final String getHumanReadableValue() {
		// Gives null when the current value is not a key of the map.
		return selectionValues.get(getCurrentValue());
	}

	@Override
	public final boolean validate(final String o) {
		return selectionValues.containsKey(o);
	}

	public final Map<String, String> getSelectionValues(){
		return selectionValues;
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
