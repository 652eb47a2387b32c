/*
 * Reports options whose number of value words fell outside their valid count range, mapping each
 * option to the count actually given.
 */
package de.mitalio.utils.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public final class MitalioInvalidValueCountOptionException extends MitalioOptionException
{
    private static final long serialVersionUID = -3074918654902276900L;

    private final Map<MitalioOption<?>, Integer> valueCountsByOptions;

    MitalioInvalidValueCountOptionException(Map<MitalioOption<?>, Integer> valueCountsByOptions)
    {
        // The null check runs inside the message expression; the map is then copied into an
        // immutable one, so later changes by the caller are not seen.
        super("Invalid value counts: " + Preconditions.checkNotNull(valueCountsByOptions));
        this.valueCountsByOptions = ImmutableMap.copyOf(valueCountsByOptions);
    }

    public Map<MitalioOption<?>, Integer> getValueCountsByOption()
    {
        return this.valueCountsByOptions;
    }

    @Override
    public String toString()
    {
        return toStringHelper().add("valueCounts", this.valueCountsByOptions).toString();
    }
}
