/*
 * Boolean suite parameter of type ACTIVATE, stored in preferences as the text String.valueOf gives
 * for the Boolean.
 */
package de.mitalio.updater.utils;

/**
 * "off" or "on"
 */
public class ActiveSuiteParameterInformation extends AbstractSuiteParameterInformation<Boolean> {
    public ActiveSuiteParameterInformation( //
            final String identifier, //
            final String label, //
            final String caption, //
            final String description, //
            final boolean defaultValue //
            ) {
        super(identifier, SuiteParameterType.ACTIVATE, label, caption, description, Boolean.valueOf(defaultValue));
    }

    @Override
    public final String getHumanReadableValue() {
        // A null current value reads as inactive, the same as false.
        return getCurrentValue() != null && getCurrentValue().booleanValue() ? "aktiv" : "inaktiv";
    }
    
    @Override
    protected String valueAsString(Boolean v) {
        return String.valueOf(v);
    }
    
    @Override
    protected Boolean stringAsValue(String s) {
        // Boolean.valueOf yields true only for "true" in any letter case. Null and any other text,
        // such as "yes", become false.
        return Boolean.valueOf(s);
    }
}
