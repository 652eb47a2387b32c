/*
 * Reports words that the parser's invalid-option pattern flagged as keys but that no registered
 * option accepted, in the order they were seen.
 */
package de.mitalio.utils.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public final class MitalioInvalidOptionKeyException extends MitalioOptionException
{
    private static final long serialVersionUID = 2213237503207906537L;

    private final List<String> invalidOptionsKeys;

    MitalioInvalidOptionKeyException(Iterable<String> invalidOptionsKeys)
    {
        // The message embeds the iterable's own toString, taken before the copy below.
        super("Invalid option-keys: " + Preconditions.checkNotNull(invalidOptionsKeys, "missing invalid option keys"));
        // Copied into an immutable list, so later changes to the caller's collection do not alter
        // the exception.
        this.invalidOptionsKeys = ImmutableList.copyOf(invalidOptionsKeys);
    }

    public List<String> getInvalidOptionKey()
    {
        return this.invalidOptionsKeys;
    }

    @Override
    public String toString()
    {
        return toStringHelper().add("invalidOptionKeys", this.invalidOptionsKeys).toString();
    }
}
