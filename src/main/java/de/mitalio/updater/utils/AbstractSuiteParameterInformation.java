/*
 * Describes one suite parameter with fixed metadata, a default value and a current value. The
 * current value is kept in java.util.prefs under the parameter's identifier, and subclasses supply
 * the conversion between the value type and its stored string. One preferences node is shared by
 * every instance and is chosen once, when the class loads: the system node if it can be flushed,
 * otherwise the user node. setValidator installs an optional validator and then reads the stored
 * value through load. setCurrentValue validates a value, stores it and flushes.
 */
package de.mitalio.updater.utils;

import com.google.common.base.MoreObjects;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSuiteParameterInformation<ValueType> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSuiteParameterInformation.class);
    
    /**
     * Static initializers run in textual order, so this node already exists when the static block
     * below tries to flush it and perhaps replaces it.
     */
    private static Preferences preferences = Preferences.systemNodeForPackage(AbstractSuiteParameterInformation.class);

    protected static final Preferences getPreferences() {
        return preferences;
    }
    
    static {
      // Flushing forces a write to the backing store, which tests whether this process can write
      // the system node. If the user node also fails, it is kept anyway and only the error is
      // logged.
      try {
        preferences.flush();
      } catch (BackingStoreException e) {
        LOGGER.warn("unable to write to system preferences. falling back to user preferences.", e);
        preferences = Preferences.userNodeForPackage(AbstractSuiteParameterInformation.class);
        try {
          preferences.flush();
        } catch (BackingStoreException e2) {
          LOGGER.error("unable to write to system and user preferences. no parameters will be persisted / loaded.", e2);
        }
      }
    }

    private final String identifier;
    private final SuiteParameterType type;
    private final String label;
    private final String caption;
    private final String description;
    private final ValueType defaultValue;
    /**
     * Starts as the default and changes only through setCurrentValue or through a load whose value
     * the validator accepts.
     */
    private ValueType currentValue;

    /**
     * Produces the string written to preferences. stringAsValue must undo it for a stored value to
     * read back unchanged.
     */
    @Nullable
    protected abstract String valueAsString(@Nullable ValueType value);
    @Nullable
    protected abstract ValueType stringAsValue(@Nullable String s);

    public AbstractSuiteParameterInformation(//
            final String identifier, //
            final SuiteParameterType type, //
            final String label, //
            final String caption, //
            final String description, //
            final ValueType defaultValue) {
        this.identifier = identifier;
        this.type = type;
        this.label = label;
        this.caption = caption;
        this.description = description;
        this.defaultValue = defaultValue;
        this.currentValue = this.defaultValue;
    }
    
    /**
     * Reads the stored string for the identifier, falls back to the default's string form, and
     * converts the result. A value the validator rejects is deleted from preferences and
     * currentValue is left as it was. With no validator, every loaded value is taken. Within this
     * class load runs only from setValidator, so a new instance keeps its default until
     * setValidator is called, even with null.
     */
    protected final void load() {
      final ValueType loaded = stringAsValue(getPreferences().get(getIdentifier(), valueAsString(defaultValue)));
      if (validator != null && !validator.validate(loaded)) {
        // loaded value is invalid:
        LOGGER.debug("unable to load invalid value for {}. removed it from preferences: {}", this, getPreferences());
        getPreferences().remove(getIdentifier());
        try {
          getPreferences().flush();
        } catch (BackingStoreException e) {
          LOGGER.warn("failed to remove value for {} from {}", this, getPreferences(), e);
        }
      } else {
        currentValue = loaded;
        LOGGER.debug("loaded value for {}", this);
      }
    }
    
    public Validator<ValueType> getValidator() {
        return validator;
    }

    public final String getDescription() {
        return description;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getLabel() {
        return label;
    }
    
    public final String getCaption() {
        return caption;
    }

    public final ValueType getDefaultValue() {
        return defaultValue;
    }

    public final SuiteParameterType getType() {
        return type;
    }

    /**
     * @return The current value (or null, if the current value is not set).
     */
    public final ValueType getCurrentValue() {
        return currentValue;
    }

    /**
     * Set the current value and persist it to the preferences, if it is accepted by the validator.
     * @param currentValue The current value to set.
     * @return false if the validator rejects the value, true otherwise.
     */
    public final boolean setCurrentValue(ValueType currentValue) {
        // A null validator accepts anything, including null.
        if(getValidator() != null && !getValidator().validate(currentValue)) {
            return false;
        }
        
        this.currentValue = currentValue;
        
        // store to prefs
        getPreferences().put(identifier, valueAsString(currentValue));
        // A failed flush is only logged: the in-memory value stays set and true is still returned.
        try {
          getPreferences().flush();
          LOGGER.debug("persisted value for {}.", this, getPreferences());
        } catch (BackingStoreException e) {
          LOGGER.warn("failed to persist value for {} to {}", this, getPreferences(), e);
        }
        
        return true;
    }

    /**
     * Null means no check. Both load and setCurrentValue then skip validation.
     */
    private Validator<ValueType> validator = null;
    
    /**
     * NOTE: A stored value that is invalid according to the given validator is removed from the preferences.
     * @param validator The new validator.
     * @throws IllegalStateException if the default value is not valid according to the given validator.
     */
    public void setValidator(final Validator<ValueType> validator) {
        // A default is checked only when both it and the validator are non-null. A null default
        // lets any validator be installed. On failure the throw happens before the validator is
        // stored or load runs.
        if(getDefaultValue() != null && validator != null) {
            if(!validator.validate(getDefaultValue())) {
                throw new IllegalStateException(validator + " does not contain default value " + getDefaultValue());
            }
        }
        this.validator = validator;
        
        // load from preferences
        load();
    }

    public abstract String getHumanReadableValue();

    /**
     * Subclasses can add their own fields to this helper. toString is final and always goes
     * through it.
     */
    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this)
                .add("identifier", identifier)
                .add("type", type)
                .add("label", label)
                .add("caption", caption)
                .add("defaultValue", defaultValue)
                .add("currentValue", currentValue);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }
}
