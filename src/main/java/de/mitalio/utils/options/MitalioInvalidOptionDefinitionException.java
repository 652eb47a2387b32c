/*
 * Signals that an option definition lacks a field needed to build an option and carries the
 * offending definition; as an IllegalArgumentException it is unchecked.
 */
package de.mitalio.utils.options;

import com.google.common.base.Preconditions;

public final class MitalioInvalidOptionDefinitionException extends IllegalArgumentException
{
    private static final long serialVersionUID = -6441070814365223387L;

    private final MitalioOptionDefinition invalidDefinition;

    /**
     * Package-private, so only code in this package raises it; a null definition is rejected with
     * NullPointerException.
     */
    MitalioInvalidOptionDefinitionException(String message, MitalioOptionDefinition definition)
    {
        super(message);
        this.invalidDefinition = Preconditions.checkNotNull(definition, "missing invalid definition");
    }

    public MitalioOptionDefinition getInvalidDefinition()
    {
        return this.invalidDefinition;
    }
}
