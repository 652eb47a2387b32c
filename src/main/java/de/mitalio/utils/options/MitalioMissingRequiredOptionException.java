/*
 * Reports required options whose keys never appeared among the parsed words, held as a set.
 */
package de.mitalio.utils.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Set;

public final class MitalioMissingRequiredOptionException extends MitalioOptionException
{
    private static final long serialVersionUID = 2071370522313202430L;

    private Set<MitalioOption<?>> missingOptions;

    MitalioMissingRequiredOptionException(Iterable<MitalioOption<?>> missingOptions)
    {
        // Iterables.toString renders the options as a bracketed list; the set copy below collapses
        // duplicates.
        super("Missing required options: " + Iterables.toString(Preconditions.checkNotNull(missingOptions)));
        this.missingOptions = ImmutableSet.copyOf(missingOptions);
    }

    public Set<MitalioOption<?>> getMissingOptions()
    {
        return this.missingOptions;
    }

    @Override
    public String toString()
    {
        return toStringHelper().add("missingOptions", this.missingOptions).toString();
    }
}
