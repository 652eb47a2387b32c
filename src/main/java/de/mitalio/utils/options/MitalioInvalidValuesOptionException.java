/*
 * Reports value words that converted successfully but were rejected by their option's validator,
 * grouped by option with the raw words kept.
 */
package de.mitalio.utils.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

public final class MitalioInvalidValuesOptionException extends MitalioOptionException
{
    private static final long serialVersionUID = -8845079289382067117L;

    private Map<MitalioOption<?>, List<String>> invalidValuesByOptions;

    MitalioInvalidValuesOptionException(Map<MitalioOption<?>, List<String>> invalidValuesByOptions)
    {
        super("Invalid option values: " + Preconditions.checkNotNull(invalidValuesByOptions, "missing invalid values by options"));
        // Only the constructor assigns this field, and the getter hands out this immutable copy.
        this.invalidValuesByOptions = ImmutableMap.copyOf(invalidValuesByOptions);
    }

    public Map<MitalioOption<?>, List<String>> getInvalidValuesByOptions()
    {
        return this.invalidValuesByOptions;
    }

    @Override
    public String toString()
    {
        return toStringHelper().add("invalidValues", this.invalidValuesByOptions).toString();
    }
}
