/*
 * An immutable DOI whose parts are a non-empty list of non-empty strings, copied into an
 * ImmutableList. Caching, equality and toString come from AbstractDOI, which reads the parts
 * through getParts.
 */
package de.mitalio.updater.utils.dataobject.immutable;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
final class ImmutableDOI extends AbstractDOI
{
    private static final long serialVersionUID = -5842585028957988408L;

    private final List<String> parts;

    /**
     * Parts stay null here, so getParts returns null for instances made this way.
     */
    protected ImmutableDOI()
    {
        super();
        this.parts = null;
    }

    public ImmutableDOI(final String... parts)
    {
        this(ImmutableList.copyOf(Preconditions.checkNotNull(parts, "Missing parts.")));
    }

    public ImmutableDOI(final List<String> parts)
    {
        super();

        Preconditions.checkNotNull(parts, "missing parts.");
        Preconditions.checkArgument(parts.size() > 0, "invalid number of parts: %s", parts.size());
        // ImmutableList.copyOf fails with a NullPointerException on null elements before the
        // emptiness check below runs.
        this.parts = ImmutableList.copyOf(parts);
        // This checks the copy, so later changes to the caller's list cannot affect the validated
        // parts.
        for (final String part : this.parts)
        {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(part), "invalid part in %s for %s: '%s'", parts, this,
                    part);
        }
    }

    @Override
    public List<String> getParts()
    {
        return this.parts;
    }
}
