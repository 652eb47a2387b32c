/*
 * Singleton factory; every DOI it returns is an ImmutableDOI, which copies and validates the
 * parts.
 */
package de.mitalio.updater.utils.dataobject.immutable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ObjectArrays;

import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataobject.DOIFactory;

import java.util.List;

public enum ImmutableDOIFactory implements DOIFactory
{
    INSTANCE;

    @Override
    public DOI newDOI(final String firstPart, final String... furtherParts)
    {
        Preconditions.checkNotNull(firstPart, "missing firstPart");
        Preconditions.checkNotNull(furtherParts, "missing furtherParts");

        // The separate firstPart guarantees at least one part. For example, "a" with ["b", "c"]
        // becomes [a, b, c].
        return new ImmutableDOI(ObjectArrays.concat(firstPart, furtherParts));
    }

    @Override
    public DOI newDOI(final List<String> parts)
    {
        Preconditions.checkNotNull(parts, "missing parts");
        // Rejects an empty list before construction with a message naming DOI creation. The
        // constructor repeats this check.
        Preconditions.checkArgument(parts.size() > 0, "invalid number of parts for doi creation: %s", parts.size());

        return new ImmutableDOI(parts);
    }
}
